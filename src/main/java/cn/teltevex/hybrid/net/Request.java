package cn.teltevex.hybrid.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * @Project: 处理普通http请求
 */
public class Request {
    private InputStream inputStream;

    private String data;

    private String body;

    private String uri;

    public Request(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void parse() {
        StringBuilder builder = new StringBuilder(2048);
        // 获取请求信息
        try {
            byte[] buf = new byte[2048];

            inputStream.read(buf);
            builder.append(new String(buf, "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        data = builder.toString();
        body = parseBody(data);
        uri = parseUri(data);
        if (uri != null && uri.startsWith("/")) {
            uri = uri.substring(1); // 将根目录去掉
        }
    }

    private String parseUri(String data) {
        int index1, index2;
        index1 = data.indexOf(' ');
        if (index1 != -1) {
            index2 = data.indexOf(' ', index1 + 1);
            if (index2 > index1)
                return data.substring(index1 + 1, index2);
        }
        return null;
    }

    private String parseBody(String data) {
        int last = data.lastIndexOf("\r\n\r\n") + "\r\n\r\n".length();
        int end = data.length(); // 末尾
        return data.substring(last, end);
    }

    public String getUri() {
        return uri;
    }

    public String getData() {
        return data;
    }

    public String getBody() {
        return body;
    }
}
