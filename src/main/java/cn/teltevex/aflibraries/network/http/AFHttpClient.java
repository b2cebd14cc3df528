package cn.teltevex.aflibraries.network.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 框架共用的OkHttp客户端
 */
public class AFHttpClient {

    private static OkHttpClient httpClient;

    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new RetryInterceptor())
                    .addInterceptor(new ResponseCodeInterceptor())
                    .authenticator(new OauthExpiredTokenAuthenticator())
                    .build();
        }
        return httpClient;
    }
}
