/*
 * Gives one Activity access to the system Wi-Fi service so it can scan nearby networks, read the
 * connected SSID and report results to a hybrid web page. init binds the Activity and WifiManager
 * once. scanWifi stores the caller's callback, registers a receiver for scan-result broadcasts and
 * starts a scan. The receiver then sorts the results by signal, reduces them to a JSON array of
 * distinct SSIDs, answers the callback and unregisters itself. destroy clears the Activity and
 * WifiManager, so init must run again before further use, and the permission-result hook pushes
 * the current SSID to the page.
 */
package cn.teltevex.wificonfig;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.teltevex.abi.util.MyToastUtils;
import cn.teltevex.abi.view.ChangeUserDialog;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.hybrid.CallbackManager;
import cn.teltevex.hybrid.WebViewEngine;
import cn.teltevex.wificonfig.util.BleUtil;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class WifiManagerTool {
    private String TAG = WifiManagerTool.class.getSimpleName();

    private WifiManager wifiManager;
    private Activity context;
    private CallbackManager mCallbackManager;
    public static final int REQUEST_CODE_ASK_PERMISSIONS_WIFI = 110;

    /**
     * Holder idiom: the instance is created when SingleHolder is first initialized, which happens
     * on the first getInstance call. JVM class initialization makes that creation happen once,
     * even across threads.
     */
    private static class SingleHolder {
        private static final WifiManagerTool single = new WifiManagerTool(); //加载时不实例化
    }

    public static WifiManagerTool getInstance() {
        return WifiManagerTool.SingleHolder.single;
    }

    public void init(Activity activity) {
        Log.i(TAG, "init: ");
        // Only the first non-null Activity is kept, and later calls are ignored until destroy
        // clears context, so switching Activities needs destroy first.
        if (this.context == null && activity != null) {
            this.context = activity;
            this.wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
    }

    public void destroy() {
        // unregisterReceiver throws when the receiver is not registered, for example after
        // onReceive already unregistered it. A null context, when init never ran, also throws;
        // both cases are swallowed here.
        try {
            context.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            // 未注册或未初始化时忽略
        }
        this.context = null;
        this.wifiManager = null;
    }

    /**
     * A single receiver instance is reused across scans: scanWifi registers it and onReceive
     * unregisters it after one broadcast, so each registration handles one scan result.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This returns before the unregister call at the end, so on this path the receiver
            // remains registered.
            if (mCallbackManager == null) {
                Log.i(TAG, "onReceive mCallbackManager is null: ");
                return;
            }
            try {
                List<ScanResult> scanResults = wifiManager.getScanResults();
                if (scanResults != null && scanResults.size() > 0) {
                    Log.i(TAG, "onReceive scanResults size : " + scanResults.size());
                    // Sorts strongest first, because levels are negative dBm and closer to zero
                    // means stronger. With a at -70 and b at -40, compare gives -40 - (-70) = 30,
                    // which is positive, so b (-40) is placed before a.
                    Collections.sort(scanResults, new Comparator<ScanResult>() {
                        @Override
                        public int compare(ScanResult a, ScanResult b) {
                            return b.level - a.level;
                        }
                    });
                    // LinkedHashSet keeps insertion order and drops repeats, so each SSID appears
                    // once at the position of its strongest entry. Empty SSIDs are skipped, so two
                    // "Home" entries at -40 and -60 plus one "Lab" entry at -50 give
                    // ["Home","Lab"].
                    Set<String> tempResult = new LinkedHashSet<>();
                    for (ScanResult scanResult : scanResults) {
                        if (!scanResult.SSID.isEmpty()) {
                            tempResult.add(scanResult.SSID);
                        }
                    }
                    String json = JSON.toJSONString(tempResult);
                    Log.i(TAG, "onReceive json: " + json);
                    if (mCallbackManager == null) {
                        Log.i(TAG, "onReceive: mCallbackManager is null");
                    }
                    mCallbackManager.success(json);
                } else {
                    // In this branch the callback is never answered and the page only sees the
                    // toast.
                    Log.i(TAG, "onReceive scanResults null or 0: ");
                    // 未检测到wifi，请确认是否打开GPS
                    MyToastUtils.makeText(context, "未检测到wifi，请确认是否打开GPS").show();
                }
            } catch (Exception e) {
                // Exceptions are only logged and the callback gets no answer, but execution still
                // reaches the unregister below.
                Log.i(TAG, "onReceive error: " + e.getMessage());
            }
            // Unregisters after one broadcast so that later scan broadcasts, from this app or
            // others, do not answer the same callback again.
            context.unregisterReceiver(this);
        }
    };

    public void scanWifi(CallbackManager mCallbackManager) {
        Log.i(TAG, "scanWifi: " + Build.MANUFACTURER + " sdk_int:" + Build.VERSION.SDK_INT);
        // The manufacturer match is exact and case-sensitive. On matching devices with location
        // off, a dialog offering location settings replaces the scan, and the callback is neither
        // stored nor answered.
        if (Build.MANUFACTURER.equals("OPPO") && Build.VERSION.SDK_INT > Build.VERSION_CODES.M && !BleUtil.isGPSOpen(this.context)) {
            ChangeUserDialog changeUserDialog = new ChangeUserDialog(this.context);
            changeUserDialog.setBtnCommit("去设置");
            changeUserDialog.setMessage("GPS定位未开启，请进入系统【设置】中打开GPS定位功能。");
            changeUserDialog.setCallbackManager(new ChangeUserDialog.DialogCallback() {
                @Override
                public void success() {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        } else {
            // The callback is stored before registering so that onReceive can find it when the
            // broadcast arrives.
            this.mCallbackManager = mCallbackManager;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            // Registration comes before startScan so that the result broadcast cannot arrive
            // before anyone is listening.
            context.registerReceiver(mBroadcastReceiver, intentFilter);
            if (!wifiManager.isWifiEnabled())
                wifiManager.setWifiEnabled(true);
            wifiManager.startScan();
        }
    }

    public final void openGPS(Context context) {
        Log.i(TAG, "openGPS: ");
        Intent gpsIntent = new Intent();
        // Fires an explicit broadcast at the settings app's widget provider through a
        // PendingIntent. A CanceledException is only printed.
        gpsIntent.setClassName("com.android.settings",
                "com.android.settings.widget.SettingsAppWidgetProvider");
        gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
        gpsIntent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(context, 0, gpsIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when there is no connection info or the platform reports "<unknown ssid>".
     * Otherwise it returns the SSID with surrounding quotes removed: "\"Home\"" loses its first
     * quote through replaceFirst and its last through substring, giving Home.
     */
    public String getCurrentWifi() {
        String ssid = "";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            Logger.getLogger().d("getCurrentWifi ssid=" + wifiInfo.getSSID());
            ssid = wifiInfo.getSSID();
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                Logger.getLogger().d("SSID 存在双引号" + ssid);
                ssid = ssid.replaceFirst("\"", "");
                ssid = ssid.substring(0, ssid.length() - 1);
            }
            if (ssid.equals("<unknown ssid>")) {
                ssid = "";
            }
        }
        return ssid;
    }


    /**
     * Only request code 110 is handled. The current SSID is sent with status "10" only if every
     * entry in grantResults is granted; if any permission is denied, nothing is sent to the page.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, WebViewEngine engine) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_WIFI:
                boolean get_perressions = true;
                // Indexes grantResults by permissions.length, relying on the platform passing
                // arrays of equal length.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                        get_perressions = false;
                }
                if (get_perressions) {
                    wifiResultMsg(engine, "10", getCurrentWifi());
                    break;
                }
        }
    }

    private void wifiResultMsg(WebViewEngine engine, String status, String data) {
        // The page must define a global wifiResultMsg(status, data). Both arguments are escaped
        // because they sit inside single-quoted JavaScript literals.
        engine.loadUrl("javascript:wifiResultMsg('" + escapeJs(status) + "','" + escapeJs(data) + "')");
    }

    // 转义后再拼接进 JavaScript 字符串字面量
    private static String escapeJs(String value) {
        // A null value becomes the text null inside the quotes, so the page receives the string
        // 'null' rather than a JavaScript null.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first so the backslashes added by the later replaces are not
        // doubled again. For example, It's becomes It\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
