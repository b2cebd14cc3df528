/*
 * Gives the web page native UI actions: a short toast, an OK-only alert dialog, toggling or hiding
 * the soft keyboard, and starting an activity by class name. execute and executeSync dispatch the
 * same function names. execute also answers through the callback: success with "true" after any
 * branch, or an error with the exception message. Unknown names do nothing and still count as
 * success.
 */
package cn.teltevex.hybrid.plugins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.teltevex.afframework.component.notify.AFNotify;
import cn.teltevex.aflibraries.components.AFApplication;
import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.CallbackManager;
import cn.teltevex.hybrid.R;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述原生层用户界面相关插件
 */
public class NativeUI extends AFPlugin{
    @Override
    public String execute(String functionName, String params, CallbackManager callbackManager) {
        try {
            switch (functionName){
                case "toast":
                    this.toast(params);
                    break;
                case "alert":
                    this.alert(params);
                    break;
                case "keyboard":
                    this.keyboard(params);
                    break;
                case "hideKeyboard":
                    this.hideKeyboard();
                    break;
                case "openActivity":
                    // openActivity takes a JSON array with the fully qualified class name at
                    // position 0 and an optional JSON object of extras at position 1.
                    JSONArray output = new JSONArray(params);
                    this.openActivity(output.optString(0),output.optString(1));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackManager.error(e.getMessage());
            return "false";
        }

        callbackManager.success("true");
        return "true";
    }

    @Override
    public String executeSync(String functionName, String params) {
        // Only the return value reports the outcome here; any exception turns it into "false".
        String result = "true";
        try {
            switch (functionName){
                case "toast":
                    this.toast(params);
                    break;
                case "alert":
                    this.alert(params);
                    break;
                case "keyboard":
                    this.keyboard(params);
                    break;
                case "hideKeyboard":
                    this.hideKeyboard();
                    break;
                case "openActivity":
                    JSONArray output = new JSONArray(params);
                    this.openActivity(output.optString(0),output.optString(1));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "false";
        }
        return result;
    }

    private void toast(String message){
        // The whole params string is shown as the message; it is not parsed as JSON.
        AFNotify.Toast(engine.getActivity(), message, Toast.LENGTH_SHORT);
    }

    private void alert(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(engine.getActivity());
        builder.setTitle(R.string.hybrid_prompt);
        // As with toast, the raw params string becomes the dialog text.
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void keyboard(String params){
        InputMethodManager imm = (InputMethodManager) AFApplication.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null){
            // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) AFApplication.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null){
            // Uses the WebView's window token, so the keyboard is hidden for the window that hosts
            // the page.
            imm.hideSoftInputFromWindow(engine.getWebView().getWindowToken(), 0);
        }
    }

    private void openActivity(String className, String extras) throws ClassNotFoundException, JSONException {

        // Class.forName throws ClassNotFoundException for an unknown name, and execute reports it
        // as an error.
        Intent intent = new Intent(engine.getActivity(), Class.forName(className));

        if(!TextUtils.isEmpty(extras)) {
            JSONObject jsonObject = new JSONObject(extras);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                // Every extra is stored as a String; for example {"id":5} arrives as extra "id"
                // with value "5".
                intent.putExtra(key, jsonObject.optString(key));
            }
        }

        engine.startActivityForResult(this, intent, 0);
    }


}
