package cn.teltevex.aflibraries.network.http;

import cn.teltevex.aflibraries.utils.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {
    /**
     * Up to 3 extra attempts, so at most 4 calls in total.
     */
    int RetryCount = 3;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        int RetryCountTemp = 0;
        // A 401 is not retried, which leaves it to the authenticator and token-expiry handling.
        while (!response.isSuccessful() && !isSpecial(response.code()) && RetryCountTemp < RetryCount) {
            RetryCountTemp++;
            Logger.getLogger().d("请求失败，重试第" + RetryCountTemp + "次请求");
            // The earlier failed response is not closed before proceeding again.
            response = chain.proceed(request);
        }
        return response;
    }

    private boolean isSpecial(int code) {
        if (code == 401) {
            return true;
        }
        return false;
    }
}
