/*
 * Process-wide singleton that keeps at most one WaitingDialog open: show() first dismisses and
 * drops any current dialog, then opens a new one, and dismiss() closes it and clears the
 * reference.
 */
package cn.teltevex.afframework.component;

import android.app.Activity;
import android.content.Context;

/**
 * 等待对话框
 */
public class WaitingViewManager {

    private static WaitingViewManager instance = new WaitingViewManager();

    public static WaitingViewManager getInstance() {
        return instance;
    }

    private WaitingDialog dialog = null;

    public void show(Context context) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            dialog = null;
        }

        try {
            // The context must be an Activity; any other context throws ClassCastException here,
            // which is caught, so no dialog is shown. A finishing Activity also gets none.
            if (!((Activity) context).isFinishing()) {
                dialog = new WaitingDialog(context);
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            dialog = null;
        }
    }
}
