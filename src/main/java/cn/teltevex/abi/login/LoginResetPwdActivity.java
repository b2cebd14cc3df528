/*
 * Runs the second step of a password reset. It receives a phone number and a token through the
 * intent, requests an SMS code for that phone, and has the user enter the code and a new password
 * twice. On submit the input is checked locally, then the server validates the code; only if that
 * succeeds is the new password posted, and a successful reset clears the activities held by
 * ABIApplication. LoginForgetPwdHelper keeps the submit button enabled only while all three inputs
 * are non-empty. A 60-second countdown keeps the code button from sending again too soon.
 */
package cn.teltevex.abi.login;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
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
import cn.teltevex.abi.util.MyToastUtils;
import cn.teltevex.abi.util.MyVolleyRequestListener;

import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpParamsEntity;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;

import org.json.JSONException;
import org.json.JSONObject;

//重置密码页面
public class LoginResetPwdActivity extends CustomSizeActivity {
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
    @BindView(R.id.errorOfSettingPassword)
    TextView errorOfSettingPassword;

    /**
     * Both default to empty and are replaced from the intent extras. Every request sends token and
     * uses phoneNum, which becomes null when the extras lack the "phone" key.
     */
    private String phoneNum = "";
    private String token = "";

    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_reset_pwd);
        // Registered with the application so that clearActivity can close this page together with
        // the rest of the flow after a successful reset.
        ABIApplication.getInstance().pushActivity(this);
        //获取手机号
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            token = mBundle.getString("token");
            Log.i(TAG, "onCreate: ");
            phoneNum = mBundle.getString("phone");
        }

        // The first code is requested as soon as the page opens. Without a phone number nothing is
        // sent, and a later tap on btnVerification sends whatever phoneNum holds.
        if (phoneNum != null && !phoneNum.isEmpty()) {
            //获取验证码
            getVerificationCode(phoneNum);
        }

        initView();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        /** 屏幕自适应 */
        CommonUtil.controlKeyboardLayout(llContent, btnSubmit);

        //输入内容是否符合要求监听
        LoginForgetPwdHelper.setInputStatusListener(etCode, etPassword, etRePassword, btnSubmit, new LoginForgetPwdHelper.ResetPwdShowListener() {
            @Override
            public void onShowButton(boolean show) {
                // The helper passes true only when the code and both passwords are non-empty. The
                // text colour follows the same state, so the button looks disabled whenever it is.
                btnSubmit.setEnabled(show);
                if (show) {
                    btnSubmit.setTextColor(getResources().getColor(R.color.txt_login));
                } else {
                    btnSubmit.setTextColor(getResources().getColor(R.color.txt_unlogin));
                }
            }

            @Override
            public void onShowError(boolean show) {
                // Only hiding is handled here, and the helper always passes false on each edit.
                // The error is shown again only by returnAccountLogin or by the code-validation
                // response.
                if (!show) {
                    errorOfSettingPassword.setVisibility(View.GONE);
                }
            }
        });
    }

    @OnClick({R.id.btnVerification, R.id.imgPwdShow, R.id.btnSubmit, R.id.imgBack, R.id.imgClose})
    void viewClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
            case R.id.imgClose:
                // If the soft keyboard is open, it is hidden first and finish runs 200 ms later.
                // Otherwise the page finishes at once.
                if (CommonUtil.isInputWindowShow(this, etCode)) {
                    //隐藏输入法
                    CommonUtil.hideInputWindow(this, etCode);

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
            case R.id.btnVerification:
                //获取验证码
                getVerificationCode(phoneNum);
                break;
            case R.id.imgPwdShow:
                //show pwd
                if (etPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    imgPwdShow.setImageResource(R.drawable.a_password_no);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etRePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                } else {
                    imgPwdShow.setImageResource(R.drawable.a_password_off);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    etRePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Puts the cursor back at the end of etPassword after its input type changes.
                // etRePassword's cursor is left as it is.
                etPassword.setSelection(etPassword.getText().length());
                break;
            case R.id.btnSubmit:
                //重置密码按钮
                returnAccountLogin();
                break;
        }

    }

    /**
     * 倒计时，60s不可点击
     */
    private void startCountdown() {
        // Counts down 60 s in 1 s ticks, and each tick shows the whole seconds left: for example,
        // 45300 ms remaining shows 45. The button stays disabled until onFinish re-enables it and
        // restores the label.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long ml) {
                btnVerification.setEnabled(false);
                btnVerification.setText(getResources().getString(R.string.sms_count_down, "" + ml / 1000));
            }

            @Override
            public void onFinish() {
                btnVerification.setEnabled(true);
                btnVerification.setText(R.string.verification_get);
            }
        };
        countDownTimer.start();
    }

    //重置密码按钮，验证数据有效性
    private void returnAccountLogin() {
        // The checks run in order and stop at the first failure, each showing a single message in
        // errorOfSettingPassword: a missing code first, then the password rules, then a mismatch.
        String verificationCode = etCode.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String rePassword = etRePassword.getText().toString().trim();

        // Hides any earlier message, so only the result of this submit can be visible.
        errorOfSettingPassword.setVisibility(View.GONE);
        if (TextUtils.isEmpty(verificationCode)) {
            errorOfSettingPassword.setText(R.string.hint_verification);
            errorOfSettingPassword.setVisibility(View.VISIBLE);
            return;
        }
        // Both trimmed passwords need at least 6 characters, all ASCII letters or digits. For
        // example, "abc12" fails on length, and "abc 123" fails the pattern because trim keeps
        // inner spaces.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(rePassword) || password.length() < 6 || rePassword.length() < 6 || !password.matches("[0-9a-zA-Z]*") || !rePassword.matches("[0-9a-zA-Z]*")) {
            errorOfSettingPassword.setText(R.string.password_inconformity);
            errorOfSettingPassword.setVisibility(View.VISIBLE);
            return;
        }
        // The comparison is made after trimming, so passwords that differ only by surrounding
        // spaces count as equal.
        if (!password.equals(rePassword)) {
            errorOfSettingPassword.setText(R.string.pssword_inconformity);
            errorOfSettingPassword.setVisibility(View.VISIBLE);
            return;
        }

        //校验验证码
        validateCellphoneCode(verificationCode, password);
    }

    /**
     * 获取验证码
     *
     * @param phone 手机号
     */
    private void getVerificationCode(String phone) {
        String phoneCodeUrl = ABIApplication.baseUrl + HttpURLUtil.sendCellphoneVcode + "?cellphone=" + phone + "&opt=02";
        // Sends a GET with the token. The button is disabled on start and re-enabled on every
        // failure path; on success it stays disabled under the countdown instead.
        VolleyHttpService.getInstance().sendGetRequest(phoneCodeUrl, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
                btnVerification.setEnabled(false);
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                try {
                    String msg = result.getData().toString();
                    JSONObject jsonObject = new JSONObject(msg);
                    // A missing isSuccess key throws JSONException and is handled like a failed
                    // send. Only the exact string "true" counts as success.
                    String isOk = jsonObject.getString("isSuccess");
                    if ("true".equals(isOk)) {
                        MyToastUtils.makeSuccessText(LoginResetPwdActivity.this, R.string.sms_send_success).show();
                        //开始倒计时，60秒不可点击
                        startCountdown();
                    } else {
                        btnVerification.setEnabled(true);
                        MyToastUtils.makeText(LoginResetPwdActivity.this, R.string.sms_send_failed).show();
                    }
                } catch (JSONException e) {
                    btnVerification.setEnabled(true);
                    MyToastUtils.makeText(LoginResetPwdActivity.this, R.string.sms_send_failed).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                btnVerification.setEnabled(true);
                MyToastUtils.makeText(LoginResetPwdActivity.this, R.string.sms_send_failed).show();
            }
        });
    }


    private void validateCellphoneCode(String verificationCode, String password) {
        // The user's code is encoded with Uri.encode before it goes into the query string.
        String validateCellPhoneCodeUrl = ABIApplication.baseUrl + HttpURLUtil.validateCellphoneCode + "?cellphone=" + phoneNum + "&cellphonecode=" + Uri.encode(verificationCode);

        VolleyHttpService.getInstance().sendGetRequest(validateCellPhoneCodeUrl, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                try {
                    String msg = result.getData().toString();
                    JSONObject jsonObject = new JSONObject(msg);
                    String isOk = jsonObject.getString("isSuccess");
                    if ("true".equals(isOk)) {
                        // Only a confirmed code leads on to the POST in updateUserPassword, which
                        // sends the same code again along with the new password.
                        updateUserPassword(password, verificationCode);
                    } else {
                        String msgCode = jsonObject.getString("msgCode");
                        // Any msgCode outside the four handled values is shown through the
                        // title_error format with the code filled in. A response without msgCode
                        // throws and ends in the failure toast instead.
                        if ("2".equals(msgCode) || "5".equals(msgCode)) {
                            //验证码错误
                            errorOfSettingPassword.setText(R.string.correct_verification_code);
                        } else if ("3".equals(msgCode) || "4".equals(msgCode)) {
                            //验证码过期
                            errorOfSettingPassword.setText(R.string.verification_expire);
                        } else {
                            errorOfSettingPassword.setText(getResources().getString(R.string.title_error, msgCode));
                        }
                        errorOfSettingPassword.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Catches any exception, including JSONException from a missing key, and shows
                    // a toast rather than the inline error.
                    MyToastUtils.makeText(LoginResetPwdActivity.this, R.string.reset_password_failed).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                MyToastUtils.makeText(LoginResetPwdActivity.this, R.string.reset_password_failed).show();
            }
        });
    }

    private void updateUserPassword(String password, String cellphonecode) {
        // Unlike the two GET requests, this one posts cellphone, cellphonecode and passwd as
        // parameters, together with the token.
        String resetpasswordUrl = ABIApplication.baseUrl + HttpURLUtil.resetpassword;

        VolleyHttpParamsEntity params = new VolleyHttpParamsEntity();
        params.addParam("cellphone", phoneNum);
        params.addParam("cellphonecode", cellphonecode);
        params.addParam("passwd", password);

        VolleyHttpService.getInstance().sendPostRequest(resetpasswordUrl, params, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                try {
                    String msg = result.getData().toString();
                    JSONObject jsonObject = new JSONObject(msg);
                    String isOk = jsonObject.getString("isSuccess");
                    if ("true".equals(isOk)) {
                        MyToastUtils.makeSuccessText(LoginResetPwdActivity.this, R.string.reset_password_success).show();
                        // Clearing the registered activities also closes this page, which was
                        // pushed in onCreate.
                        ABIApplication.getInstance().clearActivity();
                    } else {
                        // Every failure leaves the page open with its input intact, so the user
                        // can submit again.
                        MyToastUtils.makeText(LoginResetPwdActivity.this, R.string.reset_password_failed).show();
                    }
                } catch (Exception e) {
                    MyToastUtils.makeText(LoginResetPwdActivity.this, R.string.reset_password_failed).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                MyToastUtils.makeText(LoginResetPwdActivity.this, R.string.reset_password_failed).show();
            }
        });
    }
}
