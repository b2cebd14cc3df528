/*
 * Shows plain short toasts through one static Toast held on the application context; later calls
 * replace its text and show it again instead of stacking new toasts.
 */
package cn.teltevex.abi.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 吐丝的工具类
 */
public class ToastUtil  {

    // 避免内存泄露,使用application的Context
    private static Toast toast;

    /**
     * 显示toast
     *
     * @param msg 提示的信息
     */
    public static void show(Context context, String msg) {
        // A null context is ignored and nothing is shown.
        if (context == null) {
            return;
        }
        Context mContext = context.getApplicationContext();
        if (toast == null) {
            toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();

    }

    /**
     * 同上
     *
     * @param strId 指定string id
     */
    public static void show(Context context, int strId) {
        if (context == null) {
            return;
        }
        Context mContext = context.getApplicationContext();
        // The string is resolved from the application context's resources before the shared toast
        // is touched.
        String msg = mContext.getResources().getString(strId);
        if (toast == null) {
            toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

}
