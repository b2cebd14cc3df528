/*
 * An OkHttp interceptor that builds a readable text dump of each request and response and fills a
 * RequestInfo record alongside it. The request side covers method, URL, protocol, headers and a
 * body or placeholder, and is written before the call proceeds. The response side covers status,
 * headers and body, and is added once the call returns. The text is then written through Logger,
 * and the record is passed to every HttpLogRegisterBase added through addRegister, in the order
 * they were added. One shared instance holds that register list, so all registrations apply to
 * every client using it.
 */
package cn.teltevex.aflibraries.network.http;

import android.text.TextUtils;

import cn.teltevex.aflibraries.utils.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

public class AFHttpLogger implements Interceptor {
    /**
     * Fallback charset when a content type names none.
     */
    private final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Stamped into every RequestInfo so consumers can tell the record layout apart.
     */
    private final String logVersion = "100";

    /**
     * Shared instance created lazily by getInstance.
     */
    private static AFHttpLogger instance;

    /**
     * log register
     */
    private ArrayList<HttpLogRegisterBase> registers = new ArrayList<>();

    /**
     * Private, so instances come only from getInstance.
     */
    private AFHttpLogger() {
    }

    /**
     * Returns the stored instance, creating and storing one when none exists yet.
     */
    public static AFHttpLogger getInstance() {
        if (instance == null) {
            synchronized (AFHttpLogger.class) {
                instance = new AFHttpLogger();
            }
        }
        return instance;
    }

    /**
     * Returns the response from chain.proceed to the caller. The response body may already be
     * buffered in memory by the logging below.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        RequestInfo log = new RequestInfo();
        log.setVersion(logVersion);
        Request request = chain.request();
        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        // The connection is null when this runs as an application interceptor, so HTTP/1.1 is
        // reported in that case.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;

        String requestStartMessage = "Request: \n" +
                "  " + request.method() + ' ' + request.url() + "\n";
        log.setRequestUrl(request.url().toString());
        log.setRequestMethod(request.method());
        requestStartMessage += "  " + "protocol: " + protocol + "\n";
        if (hasRequestBody) {
            requestStartMessage += "Request Headers:\n";
            if (requestBody.contentType() != null) {
                requestStartMessage += "  Content-Type: " + requestBody.contentType() + "\n";
            }
            // A length of -1 means unknown, so no Content-Length line is written.
            if (requestBody.contentLength() != -1) {
                requestStartMessage += "  Content-Length: " + requestBody.contentLength() + "\n";
            }
        }

        Headers headers = request.headers();
        String uploadLogType = "";
        // A header named exactly "type" (case-sensitive) is captured here and later controls
        // truncation of the body dump. Content-Type and Content-Length are left out of both the
        // text and the RequestInfo headers.
        for (int i = 0, count = headers.size(); i < count; i++) {
            String name = headers.name(i);
            if (name.equals("type")) {
                uploadLogType = headers.value(i);
            }
            // Skip headers from the request body as they are explicitly logged above.
            if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                requestStartMessage += "  " + name + ": " + headers.value(i) + "\n";
                log.addHeader("request", name, headers.value(i));
            }
        }

        // Three cases: no body records 0 bytes; any non-identity Content-Encoding only marks the
        // body as omitted; otherwise the media type decides.
        if (!hasRequestBody) {
            requestStartMessage += "Request Body: (0-byte body) \n\n";
            log.setRequestBody("0-byte body");
            log.setRequestContentLength(String.valueOf(0));
        } else if (bodyEncoded(request.headers())) {
            requestStartMessage += "Request Body: (encoded body omitted)\n\n";
            log.setRequestBody("encoded body omitted");
        } else {
            MediaType contentTypeObj = requestBody.contentType();
            if (contentTypeObj != null) {
                // Only json and x-www-form-urlencoded bodies are read. writeTo copies the body
                // into a temporary Buffer, so the request itself is sent unchanged.
                if (contentTypeObj.subtype().equals("json") || contentTypeObj.subtype().equals("x-www-form-urlencoded")) {
                    Buffer buffer = new Buffer();
                    requestBody.writeTo(buffer);

                    // Uses the charset named in the content type, or UTF-8 when it names none.
                    Charset charset = contentTypeObj.charset(this.UTF8);
                    if (isPlaintext(buffer)) {
                        String bodyString = buffer.readString(charset);
                        requestStartMessage += "Request Body: (" + requestBody.contentLength() + "-byte body) \n";
                        // For "uploadLog" requests the text dump shows only the first 200
                        // characters plus "......", so a 500-character body shows 200. The
                        // RequestInfo still receives the full bodyString.
                        if (!TextUtils.isEmpty(uploadLogType) && uploadLogType.equals("uploadLog")) {
                            try {
                                if (bodyString.length() > 200) {
                                    requestStartMessage += "  " + bodyString.substring(0, 200) + "......\n\n";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            requestStartMessage += "  " + bodyString + "\n\n";
                        }
                        log.setRequestBody(bodyString);
                        log.setRequestContentLength(String.valueOf(requestBody.contentLength()));
                    } else {
                        requestStartMessage += "Request Body: (binary " + requestBody.contentLength() + "-byte body omitted)\n\n";
                        log.setRequestBody("binary " + requestBody.contentLength() + "-byte body omitted");
                    }

                } else {
                    requestStartMessage += "Request Body: (encoded body omitted)\n\n";
                    log.setRequestBody("encoded body omitted");
                }
            } else {
                requestStartMessage += "Request Body: (contentType is null)\n\n";
                log.setRequestBody("contentType is null");
            }
        }

        // Timing starts after the request dump is built, so tookMs measures only the proceed call
        // and the steps below it.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            String httpFailedMessage = requestStartMessage + "Response: \n" +
                    "  HTTP FAILED: " + e + "\n";
            Logger.getLogger().e(httpFailedMessage);
            throw e;
        }

        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        // These times come from OkHttp's own send and receive stamps. For example, sent at 1000
        // and received at 1250 gives a period of "250". That differs from tookMs, which is
        // measured around proceed here.
        log.setRequestTime(String.valueOf(response.sentRequestAtMillis()));
        log.setResponseTime(String.valueOf(response.receivedResponseAtMillis()));
        log.setPeriod(String.valueOf(response.receivedResponseAtMillis() - response.sentRequestAtMillis()));

        ResponseBody responseBody = response.body();
        // -1 means the length is unknown, which is logged as chunked below.
        long contentLength = responseBody.contentLength();

        String responseStartMessage = requestStartMessage +
                "Response: (" + tookMs + "ms)\n" +
                "  " + response.code() + ' ' + response.message() + "\n";

        log.setResponseStatus(String.valueOf(response.code()));
        log.setResponseMessage(response.message());

        responseStartMessage += "Response Headers:\n";
        Headers responseHeaders = response.headers();
        for (int i = 0, count = responseHeaders.size(); i < count; i++) {
            String name = responseHeaders.name(i);
            responseStartMessage += "  " + name + ": " + responseHeaders.value(i) + "\n";
            log.addHeader("response", name, responseHeaders.value(i));
        }

        String responseMessage = responseStartMessage;

        // HttpHeaders.hasBody is false for cases such as HEAD responses or 204/304 statuses.
        if (!HttpHeaders.hasBody(response)) {
            responseMessage += "Response Body: (0-byte body)";
            log.setResponseBody("0-byte body");

        } else if (bodyEncoded(response.headers())) {
            responseMessage += "Response Body: (encoded body omitted)";
            log.setResponseBody("encoded body omitted");

        } else {

            // For a chunked body (length -1) the RequestInfo body is set to "chunked". For a known
            // length, the length is stored instead.
            responseMessage += "Response Body: " + (contentLength == -1 ? "(chunked)\n" : "(" + contentLength + "-byte body)\n");
            if (contentLength == -1) {
                log.setResponseBody("chunked");
            } else {
                log.setResponseContentLength(String.valueOf(contentLength));
            }
            Charset charset = this.UTF8;
            MediaType contentType1 = responseBody.contentType();
            if (contentType1 != null) {
                // Only json and plain bodies are printed. request(Long.MAX_VALUE) loads the whole
                // body into the source's buffer without consuming it, so the caller can still read
                // the body afterwards.
                if (contentType1.subtype().equals("json") || contentType1.subtype().equals("plain")) {
                    BufferedSource source = responseBody.source();
                    source.request(Long.MAX_VALUE);
                    Buffer buffer = source.buffer();
                    // Binary content takes an early exit. It logs, notifies the registers and
                    // returns without printing the body.
                    if (!isPlaintext(buffer)) {

                        responseMessage += "\n";
                        responseMessage += "  (binary " + buffer.size() + "-byte body omitted)";

                        log.setResponseBody("binary " + buffer.size() + "-byte body omitted");

                        Logger.getLogger().d(responseMessage);

                        for (int i = 0; i < registers.size(); i++) {
                            registers.get(i).requestInfo(log);
                        }

                        return response;
                    }
                    // A declared length of 0 skips printing, while -1 still prints. clone() reads
                    // a copy, so the buffered body stays intact for the caller.
                    if (contentLength != 0) {
                        responseMessage += buffer.clone().readString(charset);
                    }
                }
            }
        }

        Logger.getLogger().d(responseMessage);

        // Registers run on the calling thread, one after another, before the response is returned.
        for (int i = 0; i < registers.size(); i++) {
            registers.get(i).requestInfo(log);
        }
        return response;
    }

    /**
     * True when Content-Encoding is present and is not "identity" in any case. For example, "gzip"
     * gives true, while an absent header or "IDENTITY" gives false.
     */
    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    /**
     * Copies at most the first 64 bytes and decodes up to 16 code points from them, returning
     * false at the first ISO control character. An empty buffer counts as text. Tab and newline
     * are control characters, so a line break within the first 16 code points makes the body count
     * as binary.
     */
    private boolean isPlaintext(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            // Thrown when the 64-byte cut falls inside a multi-byte UTF-8 sequence.
            return false; // Truncated UTF-8 sequence.
        }
    }

    /**
     * Appends without checks, so a register added twice is called twice for each call.
     */
    public void addRegister(HttpLogRegisterBase register) {
        registers.add(register);
    }
}
