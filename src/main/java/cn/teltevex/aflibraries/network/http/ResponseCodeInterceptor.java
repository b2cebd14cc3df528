/*
 * Interceptor that passes each request straight down the chain and returns the response exactly as
 * received.
 */
package cn.teltevex.aflibraries.network.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ResponseCodeInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        return response;
    }
}
