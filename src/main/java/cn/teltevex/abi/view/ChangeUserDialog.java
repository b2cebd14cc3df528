/*
 * Shows a non-cancelable confirm dialog with cancel and commit buttons, choosing a phone layout or
 * another layout by device type. Building the dialog shows it at once; setMessage, setBtnCommit
 * and setCallbackManager then fill it in. Commit runs the callback before dismissing, and cancel
 * only dismisses. Each dismissal restarts the auto-sizing that the constructor stopped.
 */
package cn.teltevex.abi.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.teltevex.abi.R;
import cn.teltevex.abi.util.CommonUtil;

import me.jessyan.autosize.AutoSizeConfig;

public class ChangeUserDialog implements View.OnClickListener {
    private AlertDialog alertDialog;
    private Button btnCancel;
    private Button btnCommit;
    private DialogCallback callbackManager;


    private TextView txtMessage;

    /**
     * The context must be an Activity (the home page or a sign-in screen); auto-sizing is stopped
     * for it until the dialog is dismissed.
     */
    public ChangeUserDialog(Context context) {
        AutoSizeConfig.getInstance().stop((Activity) context);
        alertDialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window content is set, since AlertDialog installs its own
        // content when it is first shown and would replace a layout set earlier.
        alertDialog.show();
        // Back presses and outside touches don't close it, so the user closes it only with the two
        // buttons.
        alertDialog.setCancelable(false);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal path, pairing with the stop in the constructor.
                AutoSizeConfig.getInstance().restart();
            }
        });
        Window window = alertDialog.getWindow();
        if (CommonUtil.isPhone(context)) {
            window.setContentView(R.layout.popup_dialog_changeuser_p);
        } else {
            window.setContentView(R.layout.popup_dialog_changeuser);
        }
        btnCancel = window.findViewById(R.id.btnCancel);
        btnCommit = window.findViewById(R.id.btnCommit);
        // The message text goes into the layout's title view.
        txtMessage = window.findViewById(R.id.txtTitle);
        btnCancel.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }


    public void setMessage(int messageId) {
        txtMessage.setText(messageId);
    }


    public void setMessage(String message) {
        txtMessage.setText(message);
    }

    public void setBtnCommit(String s) {
        btnCommit.setText(s);
    }

    public void setCallbackManager(DialogCallback callbackManager) {
        this.callbackManager = callbackManager;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                break;
            case R.id.btnCommit:
                // The callback runs while the dialog is still showing; with no callback set,
                // commit acts like cancel.
                if (callbackManager != null) {
                    callbackManager.success();
                }
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                break;
        }
    }

    public interface DialogCallback {
        public void success();
    }
}
