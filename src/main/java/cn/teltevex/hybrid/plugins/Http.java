/*
 * Performs HTTP GET and POST requests for the web page and returns the response body through the
 * callback. execute parses the argument array. send reads type, url, body, contentType and a list
 * of name/value headers from the array's first object. The request runs on the RxJava io scheduler
 * through the client from AFHttpClient, and the result or error is delivered on the main thread. A
 * type other than GET or POST sends nothing and reports an empty string as success.
 */
package cn.teltevex.hybrid.plugins;

import cn.teltevex.aflibraries.network.http.AFHttpClient;
import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.CallbackManager;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 描述原生网络请求插件
 */
public class Http extends AFPlugin {

    /**
     * Overwritten on every execute call; send copies it into a local so an in-flight request
     * answers the caller that started it.
     */
    private CallbackManager callbackManager;

    @Override
    public String execute(String functionName, String params, CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
        try {
            JSONArray args = new JSONArray(params);
            switch (functionName){
                case "send":
                    send(args);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackManager.error(e.getMessage());
            return "false";
        }
        return "true";
    }

    private void send(JSONArray params) throws Exception {
        // Captured now because a later execute may replace the field before the background request
        // finishes.
        final CallbackManager callbackManager = this.callbackManager;

        JSONObject object = params.getJSONObject(0);

        final String type = object.optString("type");
        final String url = object.optString("url");
        final String body = object.optString("body");
        String contentType = object.optString("contentType");
        JSONArray headerJSONArray = object.optJSONArray("headers");
        Headers.Builder builder = new Headers.Builder();
        // A missing "headers" array leaves the builder empty and non-object entries are skipped;
        // for example [{"name":"Accept","value":"text/plain"}] adds one header.
        for (int i = 0; headerJSONArray != null && i < headerJSONArray.length(); i++) {
            JSONObject keyValueObject = headerJSONArray.optJSONObject(i);
            if(keyValueObject != null){
                builder.add(keyValueObject.optString("name"), keyValueObject.optString("value"));
            }
        }
        final Headers headers = builder.build();

        // The work is deferred until subscribe and then runs on an io thread, keeping the blocking
        // OkHttp execute calls off the main thread.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String result = "";
                try {
                    switch (type){
                        case "GET":
                            result = httpGet(url, headers);
                            break;
                        case "POST":
                            result = httpPost(url, headers, body, contentType);
                            break;
                    }
                    // Exceptions from httpGet or httpPost skip onNext and go to onError instead.
                    subscriber.onNext(result);
                } catch (Exception e) {
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Network failures, non-2xx GET responses and unsupported content types reach the
                // page as the exception message.
                callbackManager.error(e.getMessage());
            }

            @Override
            public void onNext(String s) {
                // The raw response body text is passed on unchanged as the success payload.
                callbackManager.successByJson(s);
            }
        });
    }

    private String httpGet(String url, Headers headers) throws Exception {
        // headers(headers) sets the builder's header set to the page-supplied headers.
        Request request = new Request.Builder().get().tag(this).url(url).headers(headers).build();
        Response response = AFHttpClient.getHttpClient().newCall(request).execute();
        // Only 2xx codes return the body; other codes close the body and throw, and send turns
        // that into an error callback.
        if (response.isSuccessful()) {
            return response.body().string();
        } else {
            response.body().close();
            throw new IOException("Unexpected code " + response);
        }
    }

    private static final String JSON_CONTENT_TYPE = "application/json; charset=UTF-8";

    private String httpPost(String url, Headers headers, String content, String contentType) throws Exception {

        //请求体
        RequestBody body = null;

        // contentType must be "FORM" or "JSON"; any other value, including an empty one, throws
        // and is reported as an error.
        switch (contentType){

            case "FORM":
                // For FORM the body must be a JSON object, and each key becomes a form field with
                // its value as a string; for example {"a":1} sends a=1.
                JSONObject jsonObject = new JSONObject(content);
                FormBody.Builder builder = new FormBody.Builder();
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    builder.add(key, jsonObject.optString(key));
                }
                body = builder.build();
                break;
            case "JSON":
                // For JSON the body string is sent unchanged with a UTF-8 JSON media type.
                body = RequestBody.create(MediaType.parse(JSON_CONTENT_TYPE), content);
                break;
            default:
                throw new IllegalArgumentException("不支持的contentType："+contentType);
        }

        Request request = new Request.Builder().url(url).post(body).headers(headers).build();
        OkHttpClient okHttpClient = AFHttpClient.getHttpClient();
        Response response = okHttpClient.newCall(request).execute();
        // The POST response body is returned without checking the status code.
        return response.body().string();
    }
}
