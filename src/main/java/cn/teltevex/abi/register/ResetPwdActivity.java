/*
 * Lets a user type a new password twice and submit it for the userId received from the launching
 * screen. Watchers on both fields hide the shared error text and enable btnSubmit once both hold
 * at least six characters. The submit click repeats that check, requires the two values to match,
 * and then posts userId and password with the token. Success shows a toast and calls clearActivity
 * on the application; failures show a failure toast and leave the screen open. The activity
 * registers itself with the application in onCreate, and imgClose also calls clearActivity instead
 * of finish.
 */
package cn.teltevex.abi.register;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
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

/**
 * 修改密码
 */
public class ResetPwdActivity extends CustomSizeActivity {
    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.txtError)
    TextView txtError;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.etRePassword)
    EditText etRePassword;
    @BindView(R.id.imgPwdShow)
    ImageView imgPwdShow;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;
    /**
     * Read from the "token" and "userId" extras. Both stay null without extras, and resetPassword
     * sends them as they are.
     */
    private String userId, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        ABIApplication.getInstance().pushActivity(this);
        initView();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            token = bundle.getString("token");
            userId = bundle.getString("userId");
        }
    }

    private void initView() {
        // Called here with btnSubmit, and called again from the focus listeners on phones: with
        // etPassword when the first field gains focus, and with btnSubmit for the second.
        CommonUtil.controlKeyboardLayout(llContent, btnSubmit);
        MyTextWatcher.addEditWatch(etPassword, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                txtError.setVisibility(View.INVISIBLE);
                judgeInput();
            }
        });
        MyTextWatcher.addEditWatch(etRePassword, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                txtError.setVisibility(View.INVISIBLE);
                judgeInput();
            }
        });
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && CommonUtil.isPhone(ResetPwdActivity.this)) {
                    CommonUtil.controlKeyboardLayout(llContent, etPassword);
                }
            }
        });
        etRePassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && CommonUtil.isPhone(ResetPwdActivity.this)) {
                    CommonUtil.controlKeyboardLayout(llContent, btnSubmit);
                }
            }
        });
    }

    private void enableBtnSubmit(boolean enable) {
        if (enable) {
            btnSubmit.setTextColor(getResources().getColor(R.color.txt_login));
        } else {
            btnSubmit.setTextColor(getResources().getColor(R.color.txt_unlogin));
        }
        btnSubmit.setEnabled(enable);
    }

    /**
     * Both trimmed values need six or more characters, so "abc12" (5) paired with "abcdef" leaves
     * the button disabled. Matching is not checked here.
     */
    private void judgeInput() {
        String pwd = etPassword.getText().toString().trim();
        String rePwd = etRePassword.getText().toString().trim();
        if (pwd.length() >= 6 && rePwd.length() >= 6) {
            enableBtnSubmit(true);
        } else {
            enableBtnSubmit(false);
        }
    }

    /**
     * Re-evaluates the button whenever the base class reports a keyboard change, so its state is
     * refreshed even without a text edit.
     */
    @Override
    protected void onSoftKeyboardChange() {
        super.onSoftKeyboardChange();
        judgeInput();
    }

    @OnClick({R.id.imgBack, R.id.imgClose, R.id.imgPwdShow, R.id.btnSubmit})
    void onViewClick(View view) {
        switch (view.getId()) {
            // Back closes only this screen, while close calls clearActivity on the application.
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgClose:
                ABIApplication.getInstance().clearActivity();
                break;
            case R.id.imgPwdShow:
                // Both fields are switched together, and the cursor is moved to the end
                // afterwards because changing the type resets it.
                if (etPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    imgPwdShow.setImageResource(R.drawable.a_password_no);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etRePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    imgPwdShow.setImageResource(R.drawable.a_password_off);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    etRePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                etPassword.setSelection(etPassword.getText().length());
                etRePassword.setSelection(etRePassword.getText().length());
                break;
            case R.id.btnSubmit:
                String pwd = etPassword.getText().toString().trim();
                String rePwd = etRePassword.getText().toString().trim();
                // Repeats judgeInput's six-character rule before sending. "abcdef" and "abcdeg"
                // pass it, but they fail the equality check below and show pssword_inconformity.
                if (pwd.length() < 6 || rePwd.length() < 6) {
                    txtError.setText(R.string.password_inconformity);
                    txtError.setVisibility(View.VISIBLE);
                    return;
                }
                if (!pwd.equals(rePwd)) {
                    txtError.setText(R.string.pssword_inconformity);
                    txtError.setVisibility(View.VISIBLE);
                    return;
                }
                resetPassword(pwd);
                break;
        }
    }

    /**
     * The listener adds no work in onStart or onErrorResponse beyond the superclass. btnSubmit
     * stays enabled during the request, and a network error shows nothing from this class.
     */
    private void resetPassword(String pwd) {
        VolleyHttpParamsEntity requestEntity = new VolleyHttpParamsEntity();
        requestEntity.addParam("userId", userId);
        requestEntity.addParam("password", pwd);
        VolleyHttpService.getInstance().sendPostRequest(ABIApplication.baseUrl + HttpURLUtil.resetPasswordByUserId, requestEntity, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                try {
                    String data = result.getData().toString();
                    JSONObject object = new JSONObject(data);
                    // isSuccess is compared as text, so a JSON boolean true and the string "true"
                    // both count. clearActivity follows the success toast.
                    if ("true".equals(object.getString("isSuccess"))) {
                        MyToastUtils.makeSuccessText(ResetPwdActivity.this, R.string.reset_password_success).show();
                        ABIApplication.getInstance().clearActivity();
                    } else {
                        MyToastUtils.makeText(ResetPwdActivity.this, R.string.reset_password_failed).show();
                    }
                } catch (Exception e) {
                    MyToastUtils.makeText(ResetPwdActivity.this, R.string.reset_password_failed).show();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
    }
}
