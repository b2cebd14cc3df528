/*
 * Sends a framework API request. post looks up the MobileServer URL in ServerConfig, serializes
 * the parameter object to JSON with Gson, copies its headers onto the request, and enqueues the
 * request on the client from AFHttpClient. Each handled outcome ends in one deliver call: a
 * missing server, a network failure, a non-success status, an empty result, a parse error, or a
 * parsed result. deliver logs failures and calls the listener on the main thread.
 */
package cn.teltevex.afframework.network.http;

import cn.teltevex.afframework.config.server.ServerConfig;
import cn.teltevex.aflibraries.network.http.AFHttpClient;
import cn.teltevex.aflibraries.utils.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 框架接口的HTTP请求：入参以JSON发送到config_server.xml中MobileServer的地址加接口路径，
 * 返回的JSON转为出参类型，结果在主线程回调
 */
public class HttpMethod {

    /** 接口服务在config_server.xml中的名称 */
    public static final String SERVER_NAME = "MobileServer";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One Gson instance serves both request serialization and response parsing.
     */
    private static final Gson gson = new Gson();

    public static <T> void post(String path, ParamBase in, final Class<T> out, final HttpResultListener<T> listener) {
        // Null means ServerConfig has no server under this name; the listener still gets an error,
        // and no request is built.
        String server = ServerConfig.getInstance().getServerUrl(SERVER_NAME);
        if (server == null) {
            deliver(listener, null, "未配置" + SERVER_NAME + "服务地址");
            return;
        }
        // The server URL and path are joined with no separator added, so any slash between them
        // must come from one of the two.
        Request.Builder builder = new Request.Builder().url(server + path).post(RequestBody.create(JSON, gson.toJson(in)));
        // These go out only as HTTP headers; the transient field keeps them out of the JSON body.
        for (Map.Entry<String, String> header : in.headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        AFHttpClient.getHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, null, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // The body is read before the status check so that the error for a failed
                    // status can include what the server returned.
                    body = response.body().string();
                } catch (IOException e) {
                    deliver(listener, null, e.toString());
                    return;
                }
                if (!response.isSuccessful()) {
                    deliver(listener, null, "HTTP " + response.code() + "：" + body);
                    return;
                }
                try {
                    T result = gson.fromJson(body, out);
                    // Gson returns null for an empty body or a literal null. That case is reported
                    // through onError instead of passing null to onSuccess.
                    deliver(listener, result, result == null ? "返回数据为空" : null);
                } catch (JsonParseException e) {
                    deliver(listener, null, "返回数据解析失败：" + e.getMessage());
                }
            }
        });
    }

    private static <T> void deliver(final HttpResultListener<T> listener, final T result, final String error) {
        if (error != null) {
            Logger.getLogger().e("接口请求失败：" + error);
        }
        // observeOn moves the callback to the main thread. A null error selects onSuccess; any
        // message selects onError.
        Observable.just(error).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String error) {
                if (error == null) {
                    listener.onSuccess(result);
                } else {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * 接口入参基类，addHeader添加的是HTTP请求头，不进入JSON
     */
    public static class ParamBase {
        /**
         * transient keeps Gson from writing this map into the request body. It is created here so
         * addHeader and post can use it without a null check.
         */
        private transient Map<String, String> headers = new LinkedHashMap<>();

        public void addHeader(String name, String value) {
            headers.put(name, value);
        }
    }

    /**
     * Receives a post's outcome on the main thread: onSuccess with a non-null parsed result, or
     * onError with a message.
     */
    public interface HttpResultListener<T> {
        void onSuccess(T result);

        void onError(String error);
    }
}
