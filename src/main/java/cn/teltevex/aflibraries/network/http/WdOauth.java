/*
 * Interceptor that reads a JSON string stored under "OAuth" through SPStoreUtil and parses it with
 * Gson into AuthResponse. When parsing yields an object whose isSuccess is true, it adds
 * access_token as a Wd-Token header. Otherwise it logs an info hint and sends the request
 * unchanged.
 */
package cn.teltevex.aflibraries.network.http;

import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.aflibraries.utils.storage.SPStoreUtil;

import com.google.gson.GsonBuilder;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class WdOauth implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        String oauthJson = SPStoreUtil.getString("OAuth");
        // Gson returns null for a null input string, which the null check below covers.
        AuthResponse authResponse = new GsonBuilder().create().fromJson(oauthJson, AuthResponse.class);
        if (authResponse != null && authResponse.isSuccess()) {
            // addHeader appends, so any Wd-Token header already on the request is kept alongside
            // this one.
            builder.addHeader("Wd-Token", authResponse.access_token);
        } else {
            Logger.getLogger().i("请确认是否需要oauth认证，如需要则：SPStoreUtil.setString(\"OAuth\", \"Oauth\")");
        }
        return chain.proceed(builder.build());
    }
}
