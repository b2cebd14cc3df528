/*
 * Answers one local HTTP connection on a thread started by the constructor. The body must be a
 * JSON array whose first three elements go as strings to PluginManager.execSync, and the returned
 * string is sent back as a 200 response. A body that fails JSON parsing gets a fixed error text,
 * also under status 200. Streams and the socket are closed in finally whatever happens.
 */
package cn.teltevex.hybrid.net;

import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.hybrid.PluginManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @Project: 响应本地http请求，同步调用插件
 */
public class Response implements Runnable {
    private Socket socket = null;
    /**
     * Ends each header line and forms the blank line that closes the header block.
     */
    private static final byte[] CRLF = {(byte) '\r', (byte) '\n'};

    public Response(Socket socket) {
        this.socket = socket;
        new Thread(this).start();
    }

    @Override
    public void run() {

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = socket.getInputStream();

            Request request = new Request(inputStream);
            request.parse();
            String data = request.getData();
            String uri = request.getUri();

            outputStream = socket.getOutputStream();

            try {
                Logger.getLogger().d("body：" + request.getBody());
                JSONArray jsonArray = new JSONArray(request.getBody());
                String result=PluginManager.getInstance().execSync(jsonArray.getString(0), jsonArray.getString(1), jsonArray.getString(2));
                // Content-Length is the byte count of the encoded result, not its char count, so
                // multi-byte characters are counted correctly; headers are flushed before the
                // body.
                addResponseHead(result.getBytes().length,outputStream);
                outputStream.write(result.getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
                byte[] message = "body解析错误".getBytes();
                addResponseHead(message.length, outputStream);
                outputStream.write(message);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                close(inputStream);
                close(outputStream);
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void addResponseHead(long contentLength,OutputStream ps) throws IOException {
        writeHeader(ps, "HTTP/1.1 200 OK");
        // These CORS headers let scripts from any origin read the response and send any request
        // headers.
        writeHeader(ps, "Access-Control-Allow-Origin: *");
        writeHeader(ps, "Access-Control-Allow-Headers: *");
        writeHeader(ps, "Content-Length: "+contentLength);
        // 头部结束的空行
        ps.write(CRLF);
        ps.flush();
    }

    private void writeHeader(OutputStream ps, String str) throws IOException {
        write(ps, str);
        ps.write(CRLF);
    }


    private void write(OutputStream ps, String str) throws IOException {
        byte[] bytes;
        // Uses the platform default charset, the same encoding used for the lengths in run.
        bytes = str.getBytes();
        ps.write(bytes);
    }


    private void close(InputStream input) {
        if (input != null) try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void close(OutputStream output) {
        if (output != null) try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
