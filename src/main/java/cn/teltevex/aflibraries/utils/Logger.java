/*
 * Lazily created singleton that writes debug, info and error messages to logcat under one fixed
 * tag.
 */
package cn.teltevex.aflibraries.utils;

import android.util.Log;

/**
 * 框架日志输出，写入logcat，TAG为AFLogger
 */
public class Logger {

    private static final String TAG = "AFLogger";

    private static Logger instance;

    public static Logger getLogger() {
        // The outer check skips the lock once an instance exists, and the inner check stops two
        // racing threads from both creating one.
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }
        return instance;
    }

    public void d(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
