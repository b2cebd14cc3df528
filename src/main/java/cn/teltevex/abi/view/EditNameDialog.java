/*
 * Shows a modal dialog as soon as it is constructed, with one name field and Cancel and Commit
 * buttons, using a phone or a tablet layout. setCallbackManager then fills the field from a
 * "type|hint|text" string and stores the callback. Commit sends the trimmed text to that callback
 * and also to the page script through HomeActivity.callJSFunc, as "type|name". AutoSize scaling
 * for the host is stopped in the constructor and restarted whenever a button dismisses the dialog.
 * The context must be a HomeActivity, because it is cast to one in the constructor and on Commit.
 */
package cn.teltevex.abi.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltevex.abi.R;
import cn.teltevex.abi.home.HomeActivity;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.hybrid.CallbackManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.jessyan.autosize.AutoSizeConfig;

/**
 * 编辑用户信息对话框
 */

public class EditNameDialog implements View.OnClickListener {
    private LinearLayout popup_anima;

    private ContainsEmojiEditText edtName;
    private Button btnCancel;
    private Button btnCommit;
    private TextView txtMessage;
    private Context mContext;
    private AlertDialog alertDialog;
    /**
     * Holds the first segment of pageData and is sent ahead of the name on Commit. It stays empty
     * if setCallbackManager never parses a string.
     */
    private String inputType = "";
    private CallbackManager callbackManager;

    public EditNameDialog(final Context context) {
        this.mContext = context;
        AutoSizeConfig.getInstance().stop((HomeActivity) context);
        alertDialog = new AlertDialog.Builder(context).create();
        // An AlertDialog whose view has no text-input field blocks the soft keyboard. This
        // throwaway EditText keeps the input method usable after the real layout replaces the
        // content.
        alertDialog.setView(new EditText(context));
        // The window content is replaced only after show(), so the layout set below takes the
        // place of the default AlertDialog content.
        alertDialog.show();
        // The back key cannot close the dialog. Only the two buttons dismiss it, and they are also
        // where AutoSize is restarted.
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        if (CommonUtil.isPhone(context)) {
            window.setContentView(R.layout.popup_dialog_edit_p);
        } else {
            window.setContentView(R.layout.popup_dialog_edit);
        }
        window.setBackgroundDrawableResource(R.drawable.bg_def_dialog);
        // A touch anywhere on the dialog window hides the keyboard. Returning false lets the touch
        // continue on to the views.
        window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtil.hideInputWindow(context, edtName);
                return false;
            }
        });
        // Views are looked up in the dialog window, so these lookups must follow setContentView.
        popup_anima = (LinearLayout) window.findViewById(R.id.popup_anima);
        edtName = (ContainsEmojiEditText) window.findViewById(R.id.edtName);
        btnCancel = (Button) window.findViewById(R.id.btnCancel);
        btnCommit = (Button) window.findViewById(R.id.btnCommit);

        btnCancel.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        // showKeyboard needs edtName to be assigned, so it runs last.
        showKeyboard();
    }

    /**
     * Splits pageData on '|'. For example, "nick|Your name|Tom" gives inputType "nick", hint "Your
     * name", text "Tom" with the cursor after it at 3, and a 20-character limit. With fewer than
     * three parts the index throws inside the try and work stops there. So "nick|Your name|",
     * where split drops the trailing empty part, sets the type, limit and hint but leaves the text
     * unchanged. The callback is stored even when pageData is null, and this must run after the
     * constructor has assigned edtName.
     */
    public void setCallbackManager(String pageData, CallbackManager callbackManager) {
        if (pageData != null) {
            try {
                String[] value = pageData.split("\\|");
                inputType = value[0];
                InputFilter[] filters = {new InputFilter.LengthFilter(20)};
                edtName.setFilters(filters);
                edtName.setHint(value[1]);
                edtName.setText(value[2]);
                edtName.setSelection(value[2].length());
            } catch (Exception e) {
            }
        }
        this.callbackManager = callbackManager;
    }

    /**
     * 特殊的Emoji字符进行过滤
     */
    InputFilter emojiFilter = new InputFilter() {
        // Matches any character from U+1F000 to U+1F7FF, written here as surrogate pairs, or from
        // U+2600 to U+27FF.
        Pattern emoji = Pattern.compile(
                ("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]"),
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // If any matched character is in the inserted chunk, the whole chunk is replaced by
            // nothing. Returning null keeps the insert as typed.
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击取消
            case R.id.btnCancel:
                // Dismissing and restarting AutoSize together undo the stop made in the
                // constructor.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    AutoSizeConfig.getInstance().restart();
                }
                break;
            case R.id.btnCommit:
                // Example: "  Tom " becomes "Tom", and the page receives "nick|Tom" when inputType
                // is "nick".
                String name = edtName.getText().toString().trim();
                // The callback is optional; the script call below runs either way.
                if (callbackManager != null) {
                    callbackManager.success(name);
                }
                ((HomeActivity) mContext).callJSFunc("setUserInfo", inputType + "|" + name);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    AutoSizeConfig.getInstance().restart();
                }
                break;
            default:
                break;
        }
    }

    public void showKeyboard() {
        if (edtName != null) {
            // The 100 ms delay lets the newly shown dialog window settle before the field requests
            // focus and the keyboard is asked for. Handler() posts to the looper of the calling
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    edtName.setFocusable(true);
                    edtName.setFocusableInTouchMode(true);
                    edtName.requestFocus();
                    CommonUtil.controlKeyboardLayout(popup_anima, edtName);
                    InputMethodManager m = (InputMethodManager) edtName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.showSoftInput(edtName, 0);
                }
            }, 100);
        }
    }

}
