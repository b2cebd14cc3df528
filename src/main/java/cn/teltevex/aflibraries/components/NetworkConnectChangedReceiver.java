/*
 * Tracks the active network type across connectivity broadcasts and tells registered listeners
 * about each transition. Listeners sit in a static copy-on-write list, so adding or removing one
 * while onReceive is iterating does not disturb the loop. currentType is static and shared by
 * every receiver instance.
 */
package cn.teltevex.aflibraries.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络状态改变接收器，由AFApplication注册；网络类型变化时通知已登记的AFNetworkRegister：
 * 先对原来的网络调用断开，再对新的网络调用连接
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    private static final List<AFNetworkRegister> registers = new CopyOnWriteArrayList<>();

    /** 当前连接的网络类型，-1为无网络 */
    private static int currentType = -1;

    public static void addRegisterNetwork(AFNetworkRegister register) {
        // The contains check keeps a listener from being called twice for one change.
        if (!registers.contains(register)) {
            registers.add(register);
        }
    }

    public static void removeRegisterNetwork(AFNetworkRegister register) {
        registers.remove(register);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is present but not connected counts as none (-1). Types other than Wi-Fi
        // and mobile still become currentType, but they trigger no listener call.
        int type = info != null && info.isConnected() ? info.getType() : -1;
        // Repeated broadcasts for the same type are dropped, so listeners see only real changes.
        if (type == currentType) {
            return;
        }
        for (AFNetworkRegister register : registers) {
            // Example: going from Wi-Fi to mobile calls wifiNetDisConnect and then
            // mobileNetConnect on each listener. Going from none to Wi-Fi calls only
            // wifiNetConnect.
            if (currentType == ConnectivityManager.TYPE_WIFI) {
                register.wifiNetDisConnect();
            } else if (currentType == ConnectivityManager.TYPE_MOBILE) {
                register.mobileNetDisConnect();
            }
            if (type == ConnectivityManager.TYPE_WIFI) {
                register.wifiNetConnect();
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                register.mobileNetConnect();
            }
        }
        // Updated after the loop so the loop still sees the old type.
        currentType = type;
    }
}
