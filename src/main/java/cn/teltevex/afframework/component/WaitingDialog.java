/*
 * Progress dialog built on the TransparentDialog style that shows the dialog_waiting layout and is
 * not closed by touching outside it.
 */
package cn.teltevex.afframework.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import cn.teltevex.afframework.R;

/**
 * 等待对话框
 */
public class WaitingDialog extends ProgressDialog {

    /**
     * 默认构造函数
     */
    public WaitingDialog(Context context) {
        super(context, R.style.TransparentDialog);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.dialog_waiting);
            // An empty ColorDrawable is transparent, so only the inflated layout shows; failures
            // in this block are printed, not rethrown.
            getWindow().setBackgroundDrawable(new ColorDrawable());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
