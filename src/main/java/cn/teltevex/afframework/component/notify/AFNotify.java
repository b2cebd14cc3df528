/*
 * Shows a Toast from any thread by posting it to a Handler on the main looper. The posted task
 * captures only the application context, not the caller's context.
 */
package cn.teltevex.afframework.component.notify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 框架提示：Toast在主线程显示，可从任意线程调用
 */
public class AFNotify {

    public static void Toast(Context context, final String message, final int duration) {
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, message, duration).show();
            }
        });
    }
}
