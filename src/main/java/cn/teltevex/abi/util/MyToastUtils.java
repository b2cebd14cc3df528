/*
 * Builds centred short toasts from a custom layout: a failure layout with a failure icon, or a
 * success layout with a success icon, plus the message text. One static Toast is created on first
 * use and shared by both kinds. Each call inflates a fresh view and swaps it into that Toast,
 * which is returned unshown, so the caller must call show(). The static view fields always hold
 * the most recently built view.
 */
package cn.teltevex.abi.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltevex.abi.R;

/**
 * Toast提示
 */
public class MyToastUtils {

    private static String TAG = "MyToastUtils";

    private static Toast toast;
    private static ImageView imgLF;
    private static TextView mTextView;
    private static View mView;

    /**
     * A missing string resource is logged and leaves the message empty, so the toast still appears
     * but with no text.
     */
    public static Toast makeText(Context context, int messageId) {
        String resString = "";
        try {
            resString = context.getResources().getString(messageId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return makeText(context, resString);
    }

    /**
     * 失败弹出框
     *
     * @param context
     * @param message
     * @return
     */

    public static Toast makeText(Context context, String message) {
        mView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.toast_my_layout_f, null);
        imgLF = mView.findViewById(R.id.imgLF);
        mTextView = mView.findViewById(R.id.mbMessage);
        imgLF.setBackgroundResource(R.drawable.icon_toast_failed);
        mTextView.setText(message);
        if (toast == null) {
            // The Toast is built from the application context on the first call; gravity and
            // duration are set only then, and later calls reuse it.
            toast = new Toast(context.getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        // The view is set on every call, so the shared Toast shows whichever view, failure or
        // success, was built last.
        toast.setView(mView);
        return toast;
    }


    /**
     * 成功弹出框
     *
     * @param context
     * @param messageId
     * @return
     */

    public static Toast makeSuccessText(Context context, int messageId) {
        String resString = "";
        try {
            resString = context.getResources().getString(messageId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return makeSuccessText(context, resString);
    }

    /**
     * Works like the failure variant except for the layout and icon; it creates the shared Toast
     * itself if no failure toast has been made yet.
     */
    public static Toast makeSuccessText(Context context, String message) {
        mView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.toast_my_layout, null);
        imgLF = mView.findViewById(R.id.imgLF);
        mTextView = mView.findViewById(R.id.mbMessage);
        imgLF.setBackgroundResource(R.drawable.icon_toast_success);
        mTextView.setText(message);
        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setView(mView);
        return toast;
    }

}
