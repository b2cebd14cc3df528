package cn.teltevex.abi.home.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * Messages shown around QQ sign-in.
 */
public class QQUtil {
    private static final String TAG = "QQUtil";

    /**
     * Shows msg on the UI thread; a non-empty logLevel ("d", "e", ...) also writes it to the log.
     */
    public static void toastMessage(final Activity activity, final String msg, String logLevel) {
        if ("e".equals(logLevel)) {
            Log.e(TAG, msg);
        } else if (logLevel != null && !logLevel.isEmpty()) {
            Log.d(TAG, msg);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toastMessage(Activity activity, String msg) {
        toastMessage(activity, msg, null);
    }

    /**
     * No screen shows a progress dialog around QQ sign-in, so there is nothing to close.
     */
    public static void dismissDialog() {
    }
}
