package cn.teltevex.aflibraries.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

import cn.teltevex.aflibraries.components.AFApplication;

/**
 * 框架的键值存储（SharedPreferences），未指定存储名时使用默认存储
 */
public class SPStoreUtil {

    /** 默认存储名 */
    private static final String DEFAULT_STORE = "AFStore";

    private static SharedPreferences getStore(String storeName) {
        return AFApplication.applicationContext.getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        getStore(DEFAULT_STORE).edit().putString(key, value).apply();
    }

    /** 没有该键时返回null */
    public static String getString(String key) {
        return getStore(DEFAULT_STORE).getString(key, null);
    }

    public static String getStringWithDefault(String key, String defaultValue) {
        return getStore(DEFAULT_STORE).getString(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        getStore(DEFAULT_STORE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getStore(DEFAULT_STORE).getBoolean(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        getStore(DEFAULT_STORE).edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return getStore(DEFAULT_STORE).getInt(key, defaultValue);
    }
}
