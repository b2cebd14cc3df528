/*
 * Screen for changing a password: the user enters the old password and the new one twice, and a
 * save tap checks them and posts them with the login name passed in through the intent. Editing
 * any field hides the shared error line, and leaving the old-password field empty shows it again.
 * On a success reply the screen shows a toast and closes. Otherwise it shows the server's message
 * or a generic failure toast and stays open.
 */
package cn.teltevex.abi.register;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.CustomSizeActivity;
import cn.teltevex.abi.R;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.MyTextWatcher;
import cn.teltevex.abi.util.MyToastUtils;
import cn.teltevex.abi.util.MyVolleyRequestListener;

import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpParamsEntity;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;

import org.json.JSONObject;

public class AmendPwd2Activity extends CustomSizeActivity {

    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.etOldPwd)
    EditText etOldPwd;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.imgPwdShow)
    ImageView imgPwdShow;
    @BindView(R.id.etRePassword)
    EditText etRePassword;
    @BindView(R.id.txtError)
    TextView txtError;
    @BindView(R.id.imgPwdShow1)
    ImageView imgPwdShow1;

    /**
     * Filled from the "loginname" intent extra; it stays null when the intent has no extras.
     */
    private String loginName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amend_pwd2);
        // Views are set up before extras are read; initView does not use loginName, which is
        // needed only at save time.
        initView();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loginName = extras.getString("loginname");
        }
    }

    private void initView() {
        // The first keyboard layout call keeps the error line in sight; on phones the focus
        // listeners below pass the focused field or the error line instead.
        CommonUtil.controlKeyboardLayout(llContent, txtError);

        // Each of the three watchers hides the error as soon as its field changes, so a shown
        // message goes away once the user edits any field.
        MyTextWatcher.addEditWatch(etOldPwd, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                txtError.setVisibility(View.INVISIBLE);
            }
        });
        etOldPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On blur the only check is for an empty old password after trimming; its length
                // is checked at save time.
                if (!hasFocus) {
                    //输入框失去焦点
                    String pwd = etOldPwd.getText().toString().trim();
                    if (pwd.isEmpty()) {
                        txtError.setVisibility(View.VISIBLE);
                        txtError.setText(R.string.input_old_password);
                    }
                } else {
                    if (CommonUtil.isPhone(AmendPwd2Activity.this)) {
                        //控制键盘布局，使编辑框总是显示
                        CommonUtil.controlKeyboardLayout(llContent, etOldPwd);
                    }
                }
            }
        });
        MyTextWatcher.addEditWatch(etPassword, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                txtError.setVisibility(View.INVISIBLE);
            }
        });
        MyTextWatcher.addEditWatch(etRePassword, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                txtError.setVisibility(View.INVISIBLE);
            }
        });

        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && CommonUtil.isPhone(AmendPwd2Activity.this)) {
                    //控制键盘布局，使编辑框总是显示
                    CommonUtil.controlKeyboardLayout(llContent, etPassword);
                }
            }
        });

        etRePassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // For the confirm field, the error line rather than the field itself is the view
                // passed to keep visible.
                if (hasFocus && CommonUtil.isPhone(AmendPwd2Activity.this)) {
                    //控制键盘布局，使编辑框总是显示
                    CommonUtil.controlKeyboardLayout(llContent, txtError);
                }
            }
        });
    }

    @OnClick({R.id.imgBack, R.id.imgPwdShow, R.id.imgPwdShow1, R.id.txtSave})
    void viewClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgPwdShow:
                // This icon toggles by reading etPassword's current input type. If it is visible
                // text, both new-password fields become hidden; otherwise both become visible, so
                // the pair always share one state.
                if (etPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    imgPwdShow.setImageResource(R.drawable.a_password_no);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etRePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    imgPwdShow.setImageResource(R.drawable.a_password_off);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    etRePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Moves each cursor to the end of its text after the input type changes.
                etPassword.setSelection(etPassword.getText().length());
                etRePassword.setSelection(etRePassword.getText().length());
                break;
            case R.id.imgPwdShow1:
                if (etOldPwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    imgPwdShow1.setImageResource(R.drawable.a_password_no);
                    etOldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    imgPwdShow1.setImageResource(R.drawable.a_password_off);
                    etOldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                etOldPwd.setSelection(etOldPwd.getText().length());
                break;
            case R.id.txtSave:
                // All three values are trimmed before checking, so surrounding spaces neither
                // count toward the length nor reach the server.
                String pwd1 = etOldPwd.getText().toString().trim();
                String pwd2 = etPassword.getText().toString().trim();
                String pwd3 = etRePassword.getText().toString().trim();
                // The old and new passwords each need at least 6 characters after trimming; for
                // example, "abc12" (5) shows the matching error and stops. The checks run in
                // order, so only the first failing one is shown.
                if (pwd1.isEmpty() || pwd1.length() < 6) {
                    txtError.setVisibility(View.VISIBLE);
                    txtError.setText(R.string.input_old_password);
                    return;
                }
                if (pwd2.isEmpty() || pwd2.length() < 6) {
                    txtError.setVisibility(View.VISIBLE);
                    txtError.setText(R.string.input_new_password);
                    return;
                }
                // The confirm value is compared only after the new password passes, and it must
                // match exactly.
                if (!pwd2.equals(pwd3)) {
                    txtError.setVisibility(View.VISIBLE);
                    txtError.setText(R.string.pssword_inconformity);
                    return;
                }

                amendPassword(pwd1, pwd2);
                break;
        }
    }

    private void amendPassword(String pwd1, String pwd2) {
        // Posts loginname, oldpwd and newpwd to the server's base URL joined with the
        // change-password path.
        VolleyHttpParamsEntity params = new VolleyHttpParamsEntity();
        params.addParam("loginname", loginName);
        params.addParam("oldpwd", pwd1);
        params.addParam("newpwd", pwd2);

        String splitUrl = HttpURLUtil.amendPasswordByLoginName;
        VolleyHttpService.getInstance().sendPostRequest(ABIApplication.baseUrl + splitUrl, params,
                new MyVolleyRequestListener() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onResponse(VolleyHttpResult result) {
                        super.onResponse(result);
                        try {
                            String jsonData = result.getData().toString();
                            JSONObject jsonObject = new JSONObject(jsonData);
                            // getString returns the value as text, so either a true boolean or the
                            // string "true" counts as success; anything else shows the server's
                            // message.
                            if ("true".equals(jsonObject.getString("isSuccess"))) {
                                MyToastUtils.makeSuccessText(AmendPwd2Activity.this, R.string.amend_password_success).show();
                                finish();
                            } else {
                                MyToastUtils.makeText(AmendPwd2Activity.this, jsonObject.getString("message")).show();
                            }
                        } catch (Exception e) {
                            MyToastUtils.makeText(AmendPwd2Activity.this, R.string.amend_password_failed).show();
                        }
                    }

                    // Network errors get only the base listener's handling, and this screen shows
                    // no message of its own.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                });
    }
}
