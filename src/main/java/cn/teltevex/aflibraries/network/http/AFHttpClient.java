/*
 * Lazily builds one OkHttpClient and returns that same instance to every caller. The getter is
 * synchronized so two threads cannot each build a client.
 */
package cn.teltevex.aflibraries.network.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 框架共用的OkHttpClient：带Wd-Token（WdOauth）、请求日志（AFHttpLogger）、失败重试（RetryInterceptor），
 * 401时发出Token过期事件（OauthExpiredTokenAuthenticator）
 */
public class AFHttpClient {

    private static OkHttpClient httpClient;

    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            // Application interceptors run in the order they are added: token first, then logging,
            // retry and response-code handling. OkHttp consults the authenticator only when a
            // response demands authentication.
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new WdOauth())
                    .addInterceptor(AFHttpLogger.getInstance())
                    .addInterceptor(new RetryInterceptor())
                    .addInterceptor(new ResponseCodeInterceptor())
                    .authenticator(new OauthExpiredTokenAuthenticator())
                    .build();
        }
        return httpClient;
    }
}
