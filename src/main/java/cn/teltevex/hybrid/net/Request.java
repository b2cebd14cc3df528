/*
 * Reads one HTTP request from a socket stream and splits out its raw text, request-target and
 * body. parse() must run before any getter, which otherwise return null.
 */
package cn.teltevex.hybrid.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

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
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(2048);
        // 获取请求信息：读到头部结束，再读满Content-Length个字节的body
        try {
            byte[] buf = new byte[2048];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                bytes.write(buf, 0, len);
                // The buffer is re-decoded as ISO-8859-1, where one byte is one char, so header
                // indexes equal byte offsets. Reading stops once the blank line is found and the
                // bytes after it reach Content-Length; e.g. a header ending at index 40 with
                // Content-Length 12 stops at 56 bytes (40+4+12), or at end of stream.
                String head = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
                int headEnd = head.indexOf("\r\n\r\n");
                if (headEnd != -1 && bytes.size() >= headEnd + 4 + contentLength(head.substring(0, headEnd))) {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The full buffer is decoded as UTF-8 for parsing; on an IOException whatever was read so
        // far is used.
        data = new String(bytes.toByteArray(), StandardCharsets.UTF_8);

        body = parseBody(data);
        uri = parseUri(data);
        if (uri != null && uri.startsWith("/")) {
            uri = uri.substring(1); // 将根目录去掉
        }
    }

    private static int contentLength(String head) {
        for (String line : head.split("\r\n")) {
            String value = line.substring(line.indexOf(':') + 1).trim();
            // Names match case-insensitively, and the value must be 1 to 9 digits, which keeps
            // parseInt within int range; a missing or malformed header counts as 0, so only the
            // headers are awaited.
            if (line.toLowerCase().startsWith("content-length:") && value.matches("\\d{1,9}")) {
                return Integer.parseInt(value);
            }
        }
        return 0;
    }

    private String parseUri(String data) {
        int index1, index2;
        // Takes the text between the first two spaces, e.g. "POST /exec HTTP/1.1" gives "/exec",
        // later stripped to "exec"; null without a second space.
        index1 = data.indexOf(' ');
        if (index1 != -1) {
            index2 = data.indexOf(' ', index1 + 1);
            if (index2 > index1)
                return data.substring(index1 + 1, index2);
        }
        return null;
    }

    private String parseBody(String data) {
        // The body is everything after the last blank-line separator.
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
