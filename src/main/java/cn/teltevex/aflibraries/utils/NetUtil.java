/*
 * Answers connectivity questions from the ConnectivityManager's active network info, treating a
 * missing service or no active network as disconnected.
 */
package cn.teltevex.aflibraries.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetUtil {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager yields null, which both public checks read as not connected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** 是否连接了网络 */
    public static boolean isConnectNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /** 当前是否为手机流量（2G/3G/4G）连接 */
    public static boolean check2G3G4G(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Wi-Fi and every other non-mobile type return false even when connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
