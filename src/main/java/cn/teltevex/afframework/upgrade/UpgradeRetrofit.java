/*
 * Lazily builds one shared Retrofit instance aimed at the configured "UpgradeService" address,
 * using Gson and RxJava adapters, and hands out AppUpgradeService proxies from it.
 */
package cn.teltevex.afframework.upgrade;

import cn.teltevex.afframework.config.server.ServerConfig;
import cn.teltevex.aflibraries.network.http.AFHttpClient;

import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class UpgradeRetrofit {
    /**
     * Volatile, so the double-checked locking in getInstance never sees a partly built instance.
     */
    private static volatile UpgradeRetrofit instance;
    private Retrofit upgradeRetrofit = null;

    private UpgradeRetrofit() {
        resetApp();
    }

    public static UpgradeRetrofit getInstance() {
        if (instance == null) {
            synchronized (UpgradeRetrofit.class){
                if (instance == null) {
                    instance = new UpgradeRetrofit();
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds Retrofit from the current server configuration; a changed upgrade address takes
     * effect only once this runs.
     */
    public void resetApp() {
        upgradeRetrofit = new Retrofit.Builder().baseUrl(ServerConfig.getInstance().getServerUrl("UpgradeService"))
                .client(AFHttpClient.getHttpClient())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
    }

    /**
     * 获取升级的retrofit接口对象
     *
     * @return
     */
    public AppUpgradeService getUpgradeService() {
        // Creates a new proxy on each call from whichever Retrofit instance resetApp last built.
        return upgradeRetrofit.create(AppUpgradeService.class);
    }

}
