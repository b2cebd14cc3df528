/*
 * Static helpers that read device properties: brand and model, OS release, a device identifier,
 * the subscriber id, external storage state, display metrics and the CPU ABI. getDeviceId falls
 * back from the telephony device id to the Wi-Fi MAC address and then to a fixed placeholder, so
 * it never returns null or an empty string. Several helpers use AFApplication's context or
 * application object, which must be initialized before they are called.
 */
package cn.teltevex.aflibraries.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.teltevex.aflibraries.components.AFApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @Package: cn.teltevex.aflibraries.utils
 * @Description: 用于获取设备属性
 */
public class DeviceInfoUtil {

    /**
     * Placeholder returned by getDeviceId and getImie when no identifier can be read.
     */
    private static String DEFAULT_STRING = "device.example";

    /**
     * 设备生产商 + 设备型号
     *
     * @return 设备生产商 + 设备型号
     */
    public static String getDeviceInfo() {
        return Build.BRAND + " " + Build.MODEL;
    }

    /**
     * 手机系统版本
     *
     * @return 手机系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取设备ID, 默认为imei
     *
     * @return deviceId
     */
    public static String getDeviceId() {
        //获取默认的IMEI
        TelephonyManager tm = (TelephonyManager) AFApplication.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        // A null or empty result switches to the MAC fallback below.
        String deviceId = tm.getDeviceId();
        if (deviceId != null && deviceId.length() > 0) {
            try {
                // Encoded as UTF-8 so the id can be placed in a URL; if encoding throws, the raw
                // id is kept.
                deviceId = URLEncoder.encode(deviceId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Uses AFApplication.application as the context here, unlike the telephony lookup
            // above.
            deviceId = getMacAddress(AFApplication.application);
            if (deviceId != null && deviceId.length() > 0) {
                // The prefix marks a MAC-derived id, e.g. aa:bb:cc:dd:ee:ff becomes
                // "macaabbccddeeff"; an empty MAC falls through to DEFAULT_STRING.
                deviceId = "mac" + deviceId;
            } else {
                deviceId = DEFAULT_STRING;
            }
        }
        return deviceId;
    }

    /**
     * 获取设备MAC地址
     *
     * @param context
     * @return 设备MAC地址
     */
    private static String getMacAddress(Context context) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Missing connection info or a null MAC both yield an empty string, which getDeviceId
        // treats as no MAC.
        if (null == wifiInfo || null == wifiInfo.getMacAddress()) {
            return "";
        }

        // Colons are removed so only the hex digits remain.
        return wifiInfo.getMacAddress().replaceAll(":", "");
    }


    /**
     * 获取手机IMSI码
     */
    public static String getImie(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null result maps to DEFAULT_STRING, but an empty string is encoded and returned as
        // empty.
        String imsi = tm.getSubscriberId();
        if (imsi != null) {
            try {
                imsi = URLEncoder.encode(imsi, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            imsi = DEFAULT_STRING;
        }
        return imsi;
    }

    /**
     * 判断当前设备是否有SDCard
     *
     * @return true：有SDCard， false：没有SDCard
     */
    public static boolean hasSDCard() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        return status.equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * 获取当前设备屏幕分辨率等属性
     *
     * @return 当前设备屏幕分辨率等属性
     */
    public static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) AFApplication.applicationContext.getSystemService(Context.WINDOW_SERVICE);
        // Fills dm in place with the default display's size and density.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * 获取默认显示屏
     *
     * @return 当前默认显示屏
     */
    public static Display getDisplay() {
        WindowManager wm = (WindowManager) AFApplication.applicationContext.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    /**
     * 获取设备的类型armeabi x86 arm64
     *
     * @return 设备的类型
     */
    public static String getCpuABI() {
        // Returns only the primary ABI name, such as arm64-v8a.
        return Build.CPU_ABI;
    }

}
