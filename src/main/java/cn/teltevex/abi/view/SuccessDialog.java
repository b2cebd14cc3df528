/*
 * Shows a cancelable message dialog as soon as it is constructed, sized to a third of the app
 * window width, such as 360 px for a width of 1080. A dismiss listener restarts AutoSize, so
 * closing by the back key or by dismiss() both restore scaling. setMessage fills the content text
 * view and can be called at any time after construction.
 */
package cn.teltevex.abi.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.R;
import cn.teltevex.abi.home.HomeActivity;

import me.jessyan.autosize.AutoSizeConfig;

/**
 * title:成功对话框
 */
public class SuccessDialog {
    private AlertDialog alertDialog;

    //提示语
    private TextView txtMessage;
    private Context mContext;

    /**
     * The context must be a HomeActivity; AutoSize is stopped here until the dialog is dismissed.
     */
    public SuccessDialog(Context context) {
        AutoSizeConfig.getInstance().stop((HomeActivity) context);
        mContext = context;
        this.alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        // setLayout is applied after show(), so the size applies to the window that show()
        // created.
        alertDialog.getWindow().setLayout((ABIApplication.getInstance().getWindowWidth() / 3), ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.setCancelable(true);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AutoSizeConfig.getInstance().restart();
            }
        });
        final Window window = alertDialog.getWindow();
        // The custom layout replaces the dialog's default content, so the content view must be
        // found after this call.
        window.setContentView(R.layout.popup_dialog_success);
        window.setBackgroundDrawableResource(R.drawable.bg_def_dialog);
        txtMessage = (TextView) window.findViewById(R.id.content);
    }

    /**
     * 设置提示语
     */
    public void setMessage(int resId) {
        txtMessage.setText(resId);
    }

    /**
     * 设置提示语
     */
    public void setMessage(String message) {
        txtMessage.setText(message);
    }


    /**
     * Exceptions raised while dismissing, for example when the window is already gone, are
     * ignored.
     */
    public void dismiss() {
        if (alertDialog != null) {
            try {
                alertDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

}
