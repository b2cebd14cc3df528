/*
 * Builds a dialog around a WebView loading the asset path that HttpURLUtil.protocol names, and
 * shows it from the constructor, so creating the object is enough. Confirm has no listener, so it
 * only dismisses.
 */
package cn.teltevex.abi.view;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;

import cn.teltevex.abi.R;
import cn.teltevex.abi.util.HttpURLUtil;

/**
 * Shows the user agreement (assets/static/userAgreement.html) as soon as it is made.
 */
public class ProtocolDialog {
    private AlertDialog alertDialog;

    public ProtocolDialog(Context context) {
        WebView webView = new WebView(context);
        webView.loadUrl("file:///android_asset/" + HttpURLUtil.protocol);
        alertDialog = new AlertDialog.Builder(context)
                .setView(webView)
                .setPositiveButton(R.string.confirm, null)
                .create();
        alertDialog.show();
    }
}
