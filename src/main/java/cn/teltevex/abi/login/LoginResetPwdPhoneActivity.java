/*
 * Runs the phone-based password reset screen. When it opens, it requests an SMS code for the phone
 * number passed in the extras, then lets the user enter that code and a new password twice. Text
 * watchers and focus listeners show or hide the two error icons as the user types and leaves
 * fields, while LoginForgetPwdHelper decides when submit is enabled. Submit checks the input
 * locally, then chains two requests: the code is validated first, and only on success is the reset
 * POSTed, followed by ABIApplication.clearActivity. The token and phone number read in onCreate
 * are used by all three requests, and a 60-second timer keeps the resend button disabled after
 * each successful send.
 */
package cn.teltevex.abi.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.CustomSizeActivity;
import cn.teltevex.abi.R;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.MyToastUtils;
import cn.teltevex.abi.util.MyVolleyRequestListener;

import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpParamsEntity;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResetPwdPhoneActivity extends CustomSizeActivity {
    @BindView(R.id.llResetPwd)
    LinearLayout llResetPwd;
    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.btnVerification)
    Button btnVerification;
    @BindView(R.id.etCode)
    EditText etCode;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.imgPwdShow)
    ImageView imgPwdShow;
    @BindView(R.id.etRePassword)
    EditText etRePassword;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;
    @BindView(R.id.imgError1)
    ImageView imgError1;
    @BindView(R.id.imgError2)
    ImageView imgError2;
    /**
     * Both start empty so the requests have a value when the extras bundle is absent;
     * Bundle.getString sets null if a key is missing.
     */
    private String token = "";
    private String phoneNum = "";
    /**
     * Set by startCountdown after each successful SMS send and cancelled in onDestroy; it stays
     * null until the first send succeeds.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_reset_pwd_phone);
        // Adds this screen to the application's activity list, the same list that clearActivity
        // acts on after a successful reset.
        ABIApplication.getInstance().pushActivity(this);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            token = bundle.getString("token");
            Log.i(TAG, "onCreate");
            phoneNum = bundle.getString("phone");
        }
        // The first SMS code is requested as soon as the screen opens, before the listeners are
        // wired; a null or empty number skips the request.
        if (phoneNum != null && !phoneNum.isEmpty()) {
            getVerificationCode(phoneNum);
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks no longer update btnVerification once the activity
        // is being destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Wires the live feedback. The helper decides when submit is enabled, text watchers hide an
     * error icon as soon as its field changes, and focus listeners re-check a field when the user
     * leaves it and hand llContent and the field to CommonUtil when it gains focus.
     */
    private void initView() {
        // 设置输入验证码、密码状态监听
        LoginForgetPwdHelper.setInputStatusListener(etCode, etPassword, etRePassword, btnSubmit, new LoginForgetPwdHelper.ResetPwdShowListener() {
            @Override
            public void onShowButton(boolean isShow) {
                // Enabled state and text colour change together, so a disabled submit button
                // always shows the txt_unlogin colour.
                btnSubmit.setEnabled(isShow);
                if (isShow) {
                    btnSubmit.setTextColor(getResources().getColor(R.color.txt_login));
                } else {
                    btnSubmit.setTextColor(getResources().getColor(R.color.txt_unlogin));
                }
            }

            @Override
            public void onShowError(boolean isShow) {
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit to the code hides imgError1; it reappears only on focus loss or on
                // submit.
                imgError1.setVisibility(View.INVISIBLE);
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both password fields share imgError2, so editing either one clears the mismatch
                // icon until judgePassword or submit runs again.
                imgError2.setVisibility(View.INVISIBLE);
            }
        });

        etRePassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                imgError2.setVisibility(View.INVISIBLE);
            }
        });

        // 输入验证码状态监听
        etCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // When the field loses focus, the code is flagged unless its trimmed length is
                // exactly 6, so "12345" and "1234567" both show imgError1; hiding the icon is left
                // to the text watcher and to submit.
                if (!b) {
                    String code = etCode.getText().toString().trim();
                    if (code.isEmpty() || code.length() != 6) {
                        imgError1.setVisibility(View.VISIBLE);
                    }
                } else {
                    CommonUtil.controlKeyboardLayout(llContent, etCode);
                }
            }
        });
        // 输入密码状态监听
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Leaving either password field compares both, so leaving the first while the
                    // second is still empty already shows the mismatch icon.
                    judgePassword();
                } else {
                    CommonUtil.controlKeyboardLayout(llContent, etPassword);
                }
            }
        });
        // 再次输入密码状态监听
        etRePassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    judgePassword();
                } else {
                    CommonUtil.controlKeyboardLayout(llContent, etRePassword);
                }
            }
        });
    }

    /**
     * 判断两个密码是否相同
     */
    private void judgePassword() {
        // Compares the trimmed texts, so two empty fields count as equal and trailing spaces are
        // ignored. The eye icon imgPwdShow is visible only while the texts match, and imgError2
        // takes its place when they differ.
        String pwd = etPassword.getText().toString().trim();
        String rPwd = etRePassword.getText().toString().trim();
        if (pwd.equals(rPwd)) {
            imgError2.setVisibility(View.INVISIBLE);
            imgPwdShow.setVisibility(View.VISIBLE);
        } else {
            imgError2.setVisibility(View.VISIBLE);
            imgPwdShow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One handler serves all five clickable views and branches on the view id.
     */
    @OnClick({R.id.imgBack, R.id.imgClose, R.id.btnVerification, R.id.imgPwdShow, R.id.btnSubmit})
    void viewClick(View view) {
        switch (view.getId()) {
            // 点击返回和关闭结束该页面
            case R.id.imgBack:
            case R.id.imgClose:
                // If the keyboard is showing, it is hidden first and finish runs 200 ms later on a
                // Handler; otherwise the screen finishes at once.
                if (CommonUtil.isInputWindowShow(LoginResetPwdPhoneActivity.this, etCode)) {
                    CommonUtil.hideInputWindow(LoginResetPwdPhoneActivity.this, etCode);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 200);
                } else {
                    finish();
                }
                break;
            // 点击重新获取验证码
            case R.id.btnVerification:
                // Resend uses the number from onCreate; after a successful send the button is
                // enabled again only by the countdown's onFinish.
                getVerificationCode(phoneNum);
                break;
            // 点击是否显示密码
            case R.id.imgPwdShow:
                // The type is compared with the class flag, as the else branch sets it.
                if (etPassword.getInputType() == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT)) { // 显示密码
                    // Both fields switch together so they always share one visibility, though only
                    // etPassword's type is read to decide the direction.
                    imgPwdShow.setImageResource(R.drawable.a_password_no);
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    etRePassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else { // 隐藏密码
                    imgPwdShow.setImageResource(R.drawable.a_password_off);
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    etRePassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // After the type change, the cursor is placed back at the end of the password
                // text; only etPassword's cursor is moved.
                etPassword.setSelection(etPassword.getText().length());
                break;
            // 点击提交重置密码
            case R.id.btnSubmit:
                returnAccountLogin();
                break;
        }
    }

    /**
     * 短信验证码倒计时
     */
    private void startCountdown() {
        // 60 000 ms in total with a tick every 1 000 ms. Each tick shows the whole seconds left,
        // so 45 300 ms left shows 45. onFinish restores the label and enables the button.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // 60秒倒数内获取按钮设置失效
                btnVerification.setEnabled(false);
                btnVerification.setText(getResources().getString(R.string.sms_count_down,
                        millisUntilFinished / 1000 + ""));
            }

            @Override
            public void onFinish() {
                // 可获取重新获取验证码
                btnVerification.setEnabled(true);
                btnVerification.setText(R.string.verification_get);
            }

        }.start();
    }

    /**
     * 校验输入并提交重置密码
     */
    private void returnAccountLogin() {
        // Hides both error icons and shows the eye icon before checking, so only the first failing
        // check below is flagged. Each failure shows its icon, hides the eye, shows a toast and
        // returns.
        String code = etCode.getText().toString().trim(); // 验证码
        String password = etPassword.getText().toString().trim(); // 密码
        String rePassword = etRePassword.getText().toString().trim(); // 重复密码
        imgError1.setVisibility(View.INVISIBLE);
        imgError2.setVisibility(View.INVISIBLE);
        imgPwdShow.setVisibility(View.VISIBLE);

        // 验证是否输入验证码
        if (TextUtils.isEmpty(code)) {
            imgError1.setVisibility(View.VISIBLE);
            imgPwdShow.setVisibility(View.INVISIBLE);
            MyToastUtils.makeText(this, R.string.hint_verification).show();
            return;
        }
        // 验证验证码位数
        if (code.length() < 6) {
            imgError1.setVisibility(View.VISIBLE);
            imgPwdShow.setVisibility(View.INVISIBLE);
            MyToastUtils.makeText(this, R.string.input_verification).show();
            return;
        }

        // 验证两次密码是否相同
        if (!password.equals(rePassword)) {
            imgError2.setVisibility(View.VISIBLE);
            imgPwdShow.setVisibility(View.INVISIBLE);
            MyToastUtils.makeText(this, R.string.pssword_inconformity).show();
            return;
        }

        // The password must be at least 6 characters and, because matches covers the whole string,
        // consist only of ASCII letters and digits. For example, "abc12" fails on length and
        // "abc-123" fails the pattern.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(rePassword) || password.length() < 6 ||
                rePassword.length() < 6 || !password.matches("[0-9a-zA-Z]*") || !rePassword.matches("[0-9a-zA-Z]*")) {
            imgError2.setVisibility(View.VISIBLE);
            imgPwdShow.setVisibility(View.INVISIBLE);
            MyToastUtils.makeText(this, R.string.password_inconformity).show();
            return;
        }
        // Nothing is reset yet; the server must first accept the code, and validateCellphoneCode
        // starts the reset from its success path.
        validateCellphoneCode(code, password);
    }

    /**
     * 获取短信验证码
     */
    private void getVerificationCode(String cellphone) {
        String url = ABIApplication.baseUrl + HttpURLUtil.sendCellphoneVcode + "?cellphone=" + cellphone + "&opt=02";//opt 02代表通过手机号找回密码的验证码
        VolleyHttpService.getInstance().sendGetRequest(url, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
                // The button is disabled when the request starts. Every failure path below enables
                // it again, while on success the countdown keeps it off.
                btnVerification.setEnabled(false);
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                try {
                    String ret = result.getData().toString();
                    JSONObject retJsonObject = new JSONObject(ret);
                    // isSuccess is compared as the string "true"; org.json's getString also turns
                    // a JSON boolean true into "true". A missing key throws JSONException and
                    // counts as a failed send.
                    if ("true".equals(retJsonObject.getString("isSuccess"))) {
                        MyToastUtils.makeSuccessText(LoginResetPwdPhoneActivity.this, R.string.sms_send_success).show();
                        startCountdown();
                    } else {
                        btnVerification.setEnabled(true);
                        MyToastUtils.makeText(LoginResetPwdPhoneActivity.this, R.string.sms_send_failed).show();
                    }
                } catch (JSONException e) {
                    btnVerification.setEnabled(true);
                    MyToastUtils.makeText(LoginResetPwdPhoneActivity.this, R.string.sms_send_failed).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                btnVerification.setEnabled(true);
                MyToastUtils.makeText(LoginResetPwdPhoneActivity.this, R.string.sms_send_failed).show();
            }
        });
    }

    /**
     * 验证输入的短信验证码是否正确
     */
    private void validateCellphoneCode(final String cellphonecode, final String password) {
        // The code is checked against phoneNum with a GET before any password is sent; the
        // password is kept in the final parameter for the follow-up call.
        String url = ABIApplication.baseUrl + HttpURLUtil.validateCellphoneCode + "?cellphone=" + phoneNum + "&cellphonecode=" + cellphonecode;
        VolleyHttpService.getInstance().sendGetRequest(url, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                try {
                    String ret = result.getData().toString();
                    JSONObject retJsonObject = new JSONObject(ret);
                    if ("true".equals(retJsonObject.getString("isSuccess"))) {
                        // The reset POST is issued only after the server accepts the code, and it
                        // sends the same code again.
                        updateUserPassword(password, cellphonecode);
                    } else {// "2"、"5"：验证码错误；"3"、"4"：验证码已过期
                        imgError1.setVisibility(View.VISIBLE);
                        String msgCode = retJsonObject.getString("msgCode");
                        if ("2".equals(msgCode) || "5".equals(msgCode)) {
                            MyToastUtils.makeText(LoginResetPwdPhoneActivity.this, R.string.correct_verification_code).show();
                        } else if ("3".equals(msgCode) || "4".equals(msgCode)) {
                            MyToastUtils.makeText(LoginResetPwdPhoneActivity.this, R.string.verification_expire).show();
                        } else {
                            // Any other msgCode is shown as-is through the title_error format
                            // string; for example, "7" is inserted into that message.
                            MyToastUtils.makeText(LoginResetPwdPhoneActivity.this, getResources().getString(R.string.title_error, msgCode)).show();
                        }
                    }
                } catch (Exception e) {
                    // Catching Exception also covers a missing msgCode or missing response data,
                    // all reported as a failed reset.
                    MyToastUtils.makeText(LoginResetPwdPhoneActivity.this, R.string.reset_password_failed).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MyToastUtils.makeText(LoginResetPwdPhoneActivity.this, R.string.reset_password_failed).show();
            }
        });
    }

    /**
     * 重置密码
     */
    private void updateUserPassword(String pwd, String cellphonecode) {
        // Unlike the two GET requests, phone number, code and new password go as POST parameters
        // rather than in the URL.
        VolleyHttpParamsEntity paramsEntity = new VolleyHttpParamsEntity();
        paramsEntity.addParam("cellphone", phoneNum);
        paramsEntity.addParam("cellphonecode", cellphonecode);
        paramsEntity.addParam("passwd", pwd);
        VolleyHttpService.getInstance().sendPostRequest(ABIApplication.baseUrl + HttpURLUtil.resetpassword, paramsEntity, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                try {
                    String ret = result.getData().toString();
                    JSONObject retJsonObject = new JSONObject(ret);
                    if ("true".equals(retJsonObject.getString("isSuccess"))) {
                        MyToastUtils.makeSuccessText(LoginResetPwdPhoneActivity.this, R.string.reset_password_success).show();
                        // Success calls clearActivity instead of finish, acting on the list this
                        // screen joined in onCreate.
                        ABIApplication.getInstance().clearActivity();
                    } else {
                        MyToastUtils.makeText(LoginResetPwdPhoneActivity.this, R.string.reset_password_failed).show();
                    }
                } catch (Exception e) {
                    MyToastUtils.makeText(LoginResetPwdPhoneActivity.this, R.string.reset_password_failed).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MyToastUtils.makeText(LoginResetPwdPhoneActivity.this, R.string.reset_password_failed).show();
            }
        });
    }
}
