package cn.teltevex.abi.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts of the share panel, in the app's own failure toast.
 */
public class ShareToastUtils {

    public static Toast makeText(Context context, String message, int duration) {
        Toast toast = MyToastUtils.makeText(context, message);
        toast.setDuration(duration);
        return toast;
    }
}
