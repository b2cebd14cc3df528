/*
 * Static helpers for the device link: padding a JSON payload to whole 20-byte chunks followed by
 * an EOM marker, and checking or requesting the GPS location provider. The GPS check reports true
 * on devices with no GPS provider, so such a device is never reported as having GPS switched off.
 */
package cn.teltevex.wificonfig.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class BleUtil {
    public static final String ENCODE_UTF_8 = "utf-8";
    /**
     * Chunk size in bytes. The padding is counted in UTF-8 bytes, not in characters.
     */
    public static final int SPLIT_SIZE = 20;
    public static final String SPLIT_CHAR = "EOM";

    /**
     *
     * @param json
     * @return 按utf-8字节长度补空格到20的倍数，并加上分隔标识EOM
     */
    public static String toPacketString(String json) {
        int length = 0;
        try {
            // The byte length is used, so a character outside ASCII counts for more than one unit;
            // a Chinese character, for instance, counts as three.
            length = json.getBytes(ENCODE_UTF_8).length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder stringBuilder = new StringBuilder(json);
        // A payload of exactly 20 bytes already fills one chunk, so it gets no spaces before EOM.
        if (length == SPLIT_SIZE) {
        } else {
            // Example: 13 bytes gives 20 - 13 % 20 = 7 spaces, so 20 bytes then EOM; 25 bytes
            // gives 15 spaces, reaching 40.
            int padding = SPLIT_SIZE - length % SPLIT_SIZE;
            for (int i = 0; i < padding; i++) {
                stringBuilder.append(" ");
            }
        }
        stringBuilder.append(SPLIT_CHAR);
        return stringBuilder.toString();
    }


/***************************** GPS module ***********************************/

    public static final void openGPS(Context context) {
        Log.i("Ble", "openGPS: ");
        Intent gpsIntent = new Intent();
        // Builds a broadcast aimed at the system settings widget provider, sent through a
        // PendingIntent. Any failure is logged and swallowed, so the caller gets no error.
        gpsIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
        gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
        gpsIntent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, gpsIntent, 0);
            pendingIntent.send();
        } catch (Exception e) {
            Log.i("Ble", "openGPS: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 判断设备GPS是否开启
     *
     * @return true：已开启或者没有GPS
     */
    public static boolean isGPSOpen(Context context) {
        if (!hasGPSDevice(context)) {
            return true;
        }
        // This is reached only when hasGPSDevice found a GPS provider, which means the manager was
        // non-null there.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isOpen = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.i("Ble", "isGPSOpen: "+isOpen);
        return isOpen;
    }
    /***************************** GPS module ***********************************/

    private static boolean hasGPSDevice(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With no LocationManager or no provider list, the device counts as having no GPS, and
        // isGPSOpen then returns true.
        if (manager == null) {
            return false;
        }
        List<String> providers = manager.getAllProviders();
        if (providers == null) {
            return false;
        }
        return providers.contains(LocationManager.GPS_PROVIDER);
    }
}
