package cn.teltevex.aflibraries.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

import cn.teltevex.aflibraries.components.AFApplication;

/**
 * 框架的键值存储（SharedPreferences）
 */
public class SPStoreUtil {

    private static final String STORE_NAME = "AFStore";

    private static SharedPreferences store() {
        return AFApplication.applicationContext.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        store().edit().putString(key, value).apply();
    }

    public static String getStringWithDefault(String key, String defValue) {
        return store().getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        store().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return store().getBoolean(key, defValue);
    }
}
