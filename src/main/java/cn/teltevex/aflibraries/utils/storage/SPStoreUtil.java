/*
 * Thin static wrappers over SharedPreferences: calls without a store name use the app's default
 * preferences, calls with one open a private preferences file of that name, both through the
 * application context. Every write goes through apply(), which updates the in-memory values at
 * once and saves to disk in the background.
 */
package cn.teltevex.aflibraries.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.teltevex.aflibraries.components.AFApplication;

import java.util.Collection;

/**
 * 框架的SharedPreferences存取：不带store的方法用应用默认的存储，带store的方法用名为store的存储。
 * 注意getString(String, String)是(store, key)，putString(String, String)是(key, value)
 */
public class SPStoreUtil {

    private static SharedPreferences store() {
        return PreferenceManager.getDefaultSharedPreferences(AFApplication.applicationContext);
    }

    private static SharedPreferences store(String name) {
        return AFApplication.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** 不存在时为null */
    public static String getString(String key) {
        return store().getString(key, null);
    }

    /**
     * The default-store counterpart of getString(storeName, key, defValue), named differently
     * because the two-string getString overload already means (store, key).
     */
    public static String getStringWithDefault(String key, String defValue) {
        return store().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply returns before the disk write, yet a read right after already sees the new value.
        store().edit().putString(key, value).apply();
    }

    /** 不存在时为null */
    public static String getString(String storeName, String key) {
        return store(storeName).getString(key, null);
    }

    public static String getString(String storeName, String key, String defValue) {
        return store(storeName).getString(key, defValue);
    }

    public static void putString(String storeName, String key, String value) {
        store(storeName).edit().putString(key, value).apply();
    }

    /**
     * Reading a key that was stored with a different type throws ClassCastException.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return store().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        store().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return store().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        store().edit().putInt(key, value).apply();
    }

    public static void remove(String storeName, String key) {
        store(storeName).edit().remove(key).apply();
    }

    /**
     * Removes every key in the named store.
     */
    public static void clearStoreName(String storeName) {
        store(storeName).edit().clear().apply();
    }

    public static Collection<String> getAllKey(String storeName) {
        // Keys come from getAll() and reflect the store at the moment of the call.
        return store(storeName).getAll().keySet();
    }
}
