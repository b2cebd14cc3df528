/*
 * Runs a password reset by SMS code for a phone number passed in the launching intent's extras
 * under "phone". Opening the screen requests a code at once. When the code is sent, a 60-second
 * countdown keeps the resend button disabled. Saving checks the code and both password fields
 * locally, then calls the code-validation endpoint. Only if that reports success does it post the
 * new password, and the activity finishes when the server accepts it. The phone number and the
 * token loaded in onCreate are shared by all three requests, and failures appear either as toasts
 * or in the errorOfSettingPassword label.
 */
package cn.teltevex.abi.login;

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
import cn.teltevex.abi.util.SharedPreferencesUtil;

import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpParamsEntity;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;

import org.json.JSONException;
import org.json.JSONObject;

public class AmendPwdActivity extends CustomSizeActivity {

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
    @BindView(R.id.txtSave)
    TextView txtSave;
    @BindView(R.id.errorOfSettingPassword)
    TextView errorOfSettingPassword;

    /**
     * Stays empty when the intent carries no extras; bundle.getString can also set it to null,
     * which onCreate checks for.
     */
    private String phoneNum = "";
    /**
     * Read from shared preferences only when extras exist, and passed with every request; without
     * extras the empty default is sent.
     */
    private String token = "";
    /**
     * Set by startCountdown and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amend_pwd);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            token = SharedPreferencesUtil.getData(this, SharedPreferencesUtil.TOKEN_KEY, "").toString();
            Log.i(TAG, "onCreate: token loaded");
            phoneNum = bundle.getString("phone");
        }
        // With no phone number no code is requested and only a toast is shown; the view is still
        // initialised below.
        if (phoneNum == null || phoneNum.isEmpty()) {
            MyToastUtils.makeText(AmendPwdActivity.this, "手机号为空").show();
        } else {
            getVerificationCode(phoneNum);
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep updating
        // btnVerification after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
    private void initView() {
        CommonUtil.controlKeyboardLayout(llContent, etRePassword);
        // The helper watches the three inputs and reports through this listener: onShowButton
        // enables or disables Save, and onShowError(false) hides the error label, while true
        // leaves the label as it is.
        LoginForgetPwdHelper.setInputStatusListener(etCode, etPassword, etRePassword, txtSave, new LoginForgetPwdHelper.ResetPwdShowListener() {
            @Override
            public void onShowButton(boolean isStart) {
                txtSave.setEnabled(isStart);
            }

            @Override
            public void onShowError(boolean isStart) {
                if (!isStart) {
                    errorOfSettingPassword.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    @OnClick({R.id.imgBack, R.id.btnVerification, R.id.imgPwdShow, R.id.txtSave})
    void viewClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                // When the keyboard is open, it is hidden first and finish runs 200 ms later;
                // otherwise the activity finishes at once.
                if (CommonUtil.isInputWindowShow(this, etCode)) {
                    CommonUtil.hideInputWindow(this, etCode);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                           AmendPwdActivity.this.finish();
                        }
                    }, 200);
                } else {
                    this.finish();
                }
                break;
            case R.id.btnVerification:
                // Resends to the same phone number; the button is disabled while a send request or
                // countdown is running, so this only fires when neither is active.
                getVerificationCode(phoneNum);
                break;
            case R.id.imgPwdShow:
                // The visible-password type is compared with TYPE_CLASS_TEXT, matching how it is
                // set in the else branch.
                if (etPassword.getInputType() == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
                    imgPwdShow.setImageResource(R.drawable.a_password_no);
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    etRePassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    imgPwdShow.setImageResource(R.drawable.a_password_off);
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    etRePassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // Moves the cursor to the end of each field after its input type changes.
                etPassword.setSelection(etPassword.getText().length());
                etRePassword.setSelection(etRePassword.getText().length());
                break;
            case R.id.txtSave:
                CommonUtil.hideInputWindow(this, etRePassword);
                returnAccountLogin();
            default:
                break;
        }
    }
    /**
     * Disables the button and shows the remaining seconds once per second for 60 seconds, then
     * re-enables it with its normal label. Only called after a code was sent successfully.
     */
    private void startCountdown() {//定义60秒倒计时
        countDownTimer = new CountDownTimer(60*1000, 1000){
            @Override
            public void onTick(long l) {
                btnVerification.setEnabled(false);
                // l is the remaining time in milliseconds, so 45500 is shown as 45.
                btnVerification.setText(getResources().getString(R.string.sms_count_down, l / 1000 + ""));
            }

            @Override
            public void onFinish() {
                btnVerification.setEnabled(true);
                btnVerification.setText(R.string.verification_get);
            }
        }.start();
    }

    /**
     * Stops at the first failing rule and shows its message: empty code, code shorter than 6,
     * passwords that differ, then a password shorter than 6 or containing characters outside ASCII
     * letters and digits. For example, "abc12" typed twice passes the equality check but fails the
     * length check. Only input that passes every rule reaches validateCellphoneCode.
     */
    private void returnAccountLogin() {
        // Clears any earlier error before checking again.
        errorOfSettingPassword.setVisibility(View.INVISIBLE);
        String code = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            errorOfSettingPassword.setText(R.string.hint_verification);
            errorOfSettingPassword.setVisibility(View.VISIBLE);
            return;
        } else if (code.length() < 6) {
            errorOfSettingPassword.setText(R.string.input_verification);
            errorOfSettingPassword.setVisibility(View.VISIBLE);
            return;
        }
        String password = etPassword.getText().toString().trim();
        String rePasswoed = etRePassword.getText().toString().trim();
        if (!password.equals(rePasswoed)){
            errorOfSettingPassword.setText(R.string.pssword_inconformity);
            errorOfSettingPassword.setVisibility(View.VISIBLE);

        } else if (TextUtils.isEmpty(password) || TextUtils.isEmpty(rePasswoed) || password.length() < 6 || rePasswoed.length() < 6  || !password.matches("[0-9a-zA-Z]*") || !rePasswoed.matches("[0-9a-zA-Z]*") ){
            errorOfSettingPassword.setText(R.string.password_inconformity);
            errorOfSettingPassword.setVisibility(View.VISIBLE);
        } else {
            validateCellphoneCode(code, password);
        }
    }

    /**
     * 获取短信验证码
     */
    private void getVerificationCode(final String phoneNum) {
        // The phone number is appended to the query string as it is, and opt is fixed to 02.
        String url = ABIApplication.baseUrl + HttpURLUtil.sendCellphoneVcode + "?" + "cellphone=" + phoneNum + "&opt=02";
        // The button is disabled when the request starts and re-enabled on every failure path; on
        // success it stays disabled until the countdown finishes.
        VolleyHttpService.getInstance().sendGetRequest(url, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
                btnVerification.setEnabled(false);
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                try {
                    String response = result.getData().toString();
                    JSONObject responseObj = new JSONObject(response);
                    // isSuccess is read as a string and compared with "true"; a missing key throws
                    // JSONException and is handled as a failure.
                    if ("true".equals(responseObj.getString("isSuccess"))) {
                        MyToastUtils.makeText(AmendPwdActivity.this, R.string.sms_send_success).show();
                        startCountdown();
                    } else {
                        btnVerification.setEnabled(true);
                        MyToastUtils.makeText(AmendPwdActivity.this, R.string.sms_send_failed).show();
                    }
                } catch (JSONException e) {
                    btnVerification.setEnabled(true);
                    MyToastUtils.makeText(AmendPwdActivity.this, R.string.sms_send_failed).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                btnVerification.setEnabled(true);
                MyToastUtils.makeText(AmendPwdActivity.this, R.string.sms_send_failed).show();
            }
        });
    }

    /**
     * 校验短信验证码是否正确
     */
    private void validateCellphoneCode(final String cellphoneCode, final String password) {
        // Checks the typed code with the server before the password is changed; a successful reply
        // leads to updateUserPassword.
        String url = ABIApplication.baseUrl + HttpURLUtil.validateCellphoneCode + "?" + "cellphone=" + phoneNum + "&cellphonecode=" + cellphoneCode;
        VolleyHttpService.getInstance().sendGetRequest(url, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                try {
                    String response = result.getData().toString();
                    JSONObject responseObj = new JSONObject(response);
                    if ("true".equals(responseObj.getString("isSuccess"))) {
                        //验证码正确继续修改密码接口
                        updateUserPassword(password, cellphoneCode);
                    } else {
                        //不正确就提示
                        String msgCode = responseObj.getString("msgCode");
                        // Codes 2 and 5 share one message and 3 and 4 share another; any other
                        // code is formatted into the title_error string.
                        if ("2".equals(msgCode) || "5".equals(msgCode)) {
                            errorOfSettingPassword.setText(R.string.correct_verification_code);
                        } else if ("3".equals(msgCode) || "4".equals(msgCode)) {
                            errorOfSettingPassword.setText(R.string.verification_expire);
                        } else {
                            errorOfSettingPassword.setText(getResources().getString(R.string.title_error, msgCode));
                        }
                        errorOfSettingPassword.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Any parsing problem, including a missing msgCode, becomes a generic failure
                    // toast instead of a label message.
                    MyToastUtils.makeText(AmendPwdActivity.this, R.string.reset_password_failed).show();
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                MyToastUtils.makeText(AmendPwdActivity.this, R.string.reset_password_failed).show();
            }
        });
    }

    /**
     * 修改用户密码
     */
    private void updateUserPassword(String password, String cellphoneCode) {
        // Sends the phone number, the code already validated above and the new password as POST
        // parameters; only an isSuccess of "true" closes the screen.
        VolleyHttpParamsEntity entity = new VolleyHttpParamsEntity();
        entity.addParam("cellphone", phoneNum);
        entity.addParam("cellphonecode", cellphoneCode);
        entity.addParam("passwd", password);
        String url = ABIApplication.baseUrl + HttpURLUtil.resetpassword;
        VolleyHttpService.getInstance().sendPostRequest(url, entity, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                try {
                    String response = result.getData().toString();
                    JSONObject responseObj = new JSONObject(response);
                    if ("true".equals(responseObj.getString("isSuccess"))) {
                        MyToastUtils.makeSuccessText(AmendPwdActivity.this, R.string.reset_password_success).show();
                        AmendPwdActivity.this.finish();
                    } else {
                        MyToastUtils.makeText(AmendPwdActivity.this, R.string.reset_password_failed).show();
                    }
                } catch (Exception e) {
                    MyToastUtils.makeText(AmendPwdActivity.this, R.string.reset_password_failed).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                MyToastUtils.makeText(AmendPwdActivity.this, R.string.reset_password_failed).show();
            }
        });
    }
}
