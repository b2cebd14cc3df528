/*
 * Runs a reset-password screen for the phone number passed in the launching intent's "phone"
 * extra. On creation it requests an SMS code. The user then types the code and the new password
 * twice. Text watchers and focus listeners set up in initView show or clear the two error icons as
 * the user edits, and the save click runs local checks in returnAccountLogin. Once those pass,
 * validateCellphoneCode asks the server to confirm the code and, only on success, chains into
 * updateUserPassword, which posts the new password and closes the screen. All three requests read
 * the shared phoneNum and token fields, and onDestroy cancels the timer field that startCountdown
 * sets.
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

public class AmendPwdPhoneActivity extends CustomSizeActivity {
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

    @BindView(R.id.imgError1)
    ImageView imgError1;
    @BindView(R.id.imgError2)
    ImageView imgError2;

    /**
     * Starts as an empty string, but becomes null if the extras exist without a "phone" key,
     * because Bundle.getString returns null for a missing key; onCreate checks both cases.
     */
    private String phoneNum = "";
    private String token = "";
    /**
     * Stays null until a code request succeeds, and is replaced on each later success.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amend_pwd_p);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The token is loaded only when the intent carries extras; otherwise it keeps its
            // initial value for every request this screen sends.
            token = SharedPreferencesUtil.getData(this, SharedPreferencesUtil.TOKEN_KEY, "").toString();
            Log.i(TAG, "onCreate: token loaded");
            phoneNum = bundle.getString("phone");
        }
        // With no phone number, a toast is shown and no code request is sent, but initView still
        // runs, so the form is usable while every request carries an empty phone number.
        if (phoneNum == null || phoneNum.isEmpty()) {
            MyToastUtils.makeText(this, "手机号为空").show();
        } else {
            getVerificationCode(phoneNum);
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating btnVerification after the activity is gone;
        // the null check covers the case where no send ever succeeded.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        // The helper's callback is the only code here that enables or disables txtSave. Its error
        // callback is left empty because this class drives both error icons itself, from the
        // watchers, focus listeners and save checks below.
        LoginForgetPwdHelper.setInputStatusListener(etCode, etPassword, etRePassword, txtSave, new LoginForgetPwdHelper.ResetPwdShowListener() {
            @Override
            public void onShowButton(boolean enable) {
                txtSave.setEnabled(enable);
            }

            @Override
            public void onShowError(boolean isError) {
                //不用处理
            }
        });

        // Any edit to the code clears its error icon, so a rejection from an earlier save does not
        // linger while the user corrects it.
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                imgError1.setVisibility(View.INVISIBLE);
            }
        });

        // Throughout this class imgError2 and imgPwdShow are toggled as opposites: when the
        // mismatch icon shows the eye is hidden, and editing either password field restores the
        // eye.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                imgError2.setVisibility(View.INVISIBLE);
                imgPwdShow.setVisibility(View.VISIBLE);
            }
        });

        etRePassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                imgError2.setVisibility(View.INVISIBLE);
                imgPwdShow.setVisibility(View.VISIBLE);
            }
        });
        // Only gaining focus is handled here; the code field has no check on losing focus, unlike
        // the two password fields.
        etCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    CommonUtil.controlKeyboardLayout(llContent, etCode);
                }
            }
        });

        // Losing focus on either password field runs judgePassword, so a mismatch is flagged as
        // soon as the user moves on, not only when saving.
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    judgePassword();
                } else {
                    CommonUtil.controlKeyboardLayout(llContent, etPassword);
                }
            }
        });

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
     * Compares the two trimmed fields for equality and non-emptiness only, so "abc123" and "abc123
     * " count as matching. Length and character rules are left to returnAccountLogin. For example,
     * "ab" in both fields shows no error here but fails on save.
     */
    private void judgePassword() {
        String password = etPassword.getText().toString().trim();
        String newPwd = etRePassword.getText().toString().trim();
        if (password.equals(newPwd) && !password.isEmpty() && !newPwd.isEmpty()) {
            imgError2.setVisibility(View.INVISIBLE);
            imgPwdShow.setVisibility(View.VISIBLE);
        } else {
            imgError2.setVisibility(View.VISIBLE);
            imgPwdShow.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick({R.id.imgBack, R.id.btnVerification, R.id.imgPwdShow, R.id.txtSave})
    void viewClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                // If the keyboard is up, the hide request is sent first and finish is posted 200
                // ms later, so the keyboard is told to close before the screen goes away.
                if (CommonUtil.isInputWindowShow(this, etCode)) {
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
                // Resends to the same phoneNum. getVerificationCode disables this button as the
                // request starts.
                getVerificationCode(phoneNum);
                break;
            case R.id.imgPwdShow:
                // Tapping the eye also clears the mismatch icon, using GONE rather than the
                // INVISIBLE used elsewhere.
                imgError2.setVisibility(View.GONE);
                imgPwdShow.setVisibility(View.VISIBLE);
                // Only the first field's type is tested, and both fields are always set together,
                // so they stay in step.
                if (etPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {//密码可见
                    imgPwdShow.setImageResource(R.drawable.a_password_no);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etRePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    imgPwdShow.setImageResource(R.drawable.a_password_off);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    etRePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Moves the caret back to the end of each field after the input type change, so
                // typing continues where the text ends.
                etPassword.setSelection(etPassword.getText().length());
                etRePassword.setSelection(etRePassword.getText().length());
                break;
            case R.id.txtSave:
                // Hides the keyboard before the checks so that their toasts and icons are visible.
                CommonUtil.hideInputWindow(this, etRePassword);
                returnAccountLogin();
                break;
        }
    }

    //start Countdown
    private void startCountdown() {
        // This creates a new timer on every successful send and keeps it in a field, so it is
        // cancelled in onDestroy. The button stays disabled from the
        // first tick until onFinish, for example 59, 58 … 1 seconds.
        timer = new CountDownTimer(60 * 1000, 1000) {// 60秒倒计时

            @Override
            public void onTick(long millisUntilFinished) {
                btnVerification.setEnabled(false);
                btnVerification.setText(getResources().getString(R.string.sms_count_down, millisUntilFinished / 1000 + ""));
            }

            @Override
            public void onFinish() {
                btnVerification.setEnabled(true);
                btnVerification.setText(R.string.verification_get);
            }
        };
        timer.start();
    }

    /**
     * 返回登录页
     */
    private void returnAccountLogin() {
        // All indicators are reset first, so after a failed save only the icon for the first
        // failing check shows.
        imgError1.setVisibility(View.INVISIBLE);
        imgError2.setVisibility(View.INVISIBLE);
        imgPwdShow.setVisibility(View.VISIBLE);
        String verification = etCode.getText().toString().trim();
        // The empty code and the too-short code get different toasts; a 5-character "12345" fails
        // the second check, while codes of 6 or more characters pass with no upper limit.
        if (TextUtils.isEmpty(verification)) {
            imgError1.setVisibility(View.VISIBLE);
            MyToastUtils.makeText(this, R.string.hint_verification).show();
            return;
        } else if (verification.length() < 6) {
            imgError1.setVisibility(View.VISIBLE);
            MyToastUtils.makeText(this, R.string.input_verification).show();
            return;
        }
        String password = etPassword.getText().toString().trim();
        String newPwd = etRePassword.getText().toString().trim();
        // The mismatch check comes before the format rule, so "abc" against "abd" gets the
        // mismatch toast even though both are also too short.
        if (!password.equals(newPwd)) {
            imgError2.setVisibility(View.VISIBLE);
            imgPwdShow.setVisibility(View.INVISIBLE);
            MyToastUtils.makeText(this, R.string.pssword_inconformity).show();
            return;
        }
        //至少6位数字和字母
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(newPwd)
                || password.length() < 6 || newPwd.length() < 6
                || !password.matches("[0-9a-zA-Z]*")
                || !newPwd.matches("[0-9a-zA-Z]*")) {
            // Reached when either password is empty, under 6 characters, or holds anything but
            // ASCII letters and digits. matches() needs the whole string to fit the pattern, so
            // "abc12" fails on length, "abc_123" fails on the underscore, and "abc123" passes.
            imgError2.setVisibility(View.VISIBLE);
            imgPwdShow.setVisibility(View.INVISIBLE);
            MyToastUtils.makeText(this, R.string.password_inconformity).show();
            return;
        }
        // Reached only after every local check passes; the trimmed code and password go on to the
        // server check, which on success triggers the update.
        validateCellphoneCode(verification, password);
    }

    /**
     * 获取验证码
     *
     * @param cellphone 手机号
     */
    private void getVerificationCode(final String cellphone) {
        // The phone number and a fixed opt value are concatenated into the query string as they
        // are.
        String url = ABIApplication.baseUrl + HttpURLUtil.sendCellphoneVcode + "?cellphone=" + cellphone + "&opt=02";
        VolleyHttpService mInstance = VolleyHttpService.getInstance();
        mInstance.sendGetRequest(url, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
                // The button stays disabled while the request is in flight. Each failure path
                // below re-enables it. On success it is left disabled, because the countdown keeps
                // it off until onFinish.
                btnVerification.setEnabled(false);
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);

                try {
                    String resultString = result.getData().toString();
                    JSONObject jsonInfo = new JSONObject(resultString);
                    // getString throws JSONException when isSuccess is absent, and it turns a JSON
                    // boolean true into "true". A missing field or malformed body therefore falls
                    // into the catch and is reported as a send failure.
                    String isSuccess = jsonInfo.getString("isSuccess");
                    if ("true".equals(isSuccess)) {
                        MyToastUtils.makeText(AmendPwdPhoneActivity.this, R.string.sms_send_success).show();
                        startCountdown();
                    } else {
                        btnVerification.setEnabled(true);
                        MyToastUtils.makeText(AmendPwdPhoneActivity.this, R.string.sms_send_failed).show();
                    }
                } catch (JSONException e) {
                    btnVerification.setEnabled(true);
                    MyToastUtils.makeText(AmendPwdPhoneActivity.this, R.string.sms_send_failed).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                btnVerification.setEnabled(true);
                MyToastUtils.makeText(AmendPwdPhoneActivity.this, R.string.sms_send_failed).show();
            }
        });
    }

    /**
     * 校验验证码
     *
     * @param verification
     * @param password
     */
    private void validateCellphoneCode(final String verification, final String password) {
        final String url = ABIApplication.baseUrl + HttpURLUtil.validateCellphoneCode + "?cellphone=" + phoneNum + "&cellphonecode=" + verification;
        VolleyHttpService mInstance = VolleyHttpService.getInstance();
        mInstance.sendGetRequest(url, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);

                try {
                    String resultString = result.getData().toString();
                    JSONObject jsonInfo = new JSONObject(resultString);
                    String isSuccess = jsonInfo.getString("isSuccess");
                    // Only a confirmed code leads to the password update, and the same code is
                    // sent again with it.
                    if ("true".equals(isSuccess)) {
                        updateUserPassword(password, verification);
                    } else {
                        // A missing msgCode throws and falls into the generic catch below. "2" and
                        // "5" share one toast, "3" and "4" share another, and any other value is
                        // formatted into title_error; for example, "7" becomes the argument of
                        // that string.
                        String msgCode = jsonInfo.getString("msgCode");
                        if ("2".equals(msgCode) || "5".equals(msgCode)) {
                            MyToastUtils.makeText(AmendPwdPhoneActivity.this, R.string.correct_verification_code).show();
                        } else if ("3".equals(msgCode) || "4".equals(msgCode)) {
                            MyToastUtils.makeText(AmendPwdPhoneActivity.this, R.string.verification_expire).show();
                        } else {
                            MyToastUtils.makeText(AmendPwdPhoneActivity.this, getResources().getString(R.string.title_error, msgCode)).show();
                        }
                        // Every rejection marks the code field with an error icon, whichever toast
                        // was chosen.
                        imgError1.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    MyToastUtils.makeText(AmendPwdPhoneActivity.this, R.string.reset_password_failed).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                MyToastUtils.makeText(AmendPwdPhoneActivity.this, R.string.reset_password_failed).show();
            }
        });
    }

    /**
     * *保存新密码
     *
     * @param newPwd 新密码
     */
    private void updateUserPassword(String newPwd, String verification) {
        // A POST carries the phone number, the code and the new password as parameters.
        String url = ABIApplication.baseUrl + HttpURLUtil.resetpassword;
        VolleyHttpParamsEntity entity = new VolleyHttpParamsEntity();
        entity.addParam("cellphone", phoneNum);
        entity.addParam("cellphonecode", verification);
        entity.addParam("passwd", newPwd);
        VolleyHttpService mInstance = VolleyHttpService.getInstance();
        mInstance.sendPostRequest(url, entity, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);

                try {
                    String resultString = result.getData().toString();
                    JSONObject jsonInfo = new JSONObject(resultString);
                    String isSuccess = jsonInfo.getString("isSuccess");
                    if ("true".equals(isSuccess)) {
                        MyToastUtils.makeSuccessText(AmendPwdPhoneActivity.this, R.string.reset_password_success).show();
                        // The screen closes only on success; on failure the form stays filled in
                        // so the user can retry.
                        finish();
                    } else {
                        MyToastUtils.makeText(AmendPwdPhoneActivity.this, R.string.reset_password_failed).show();
                    }
                } catch (Exception e) {
                    MyToastUtils.makeText(AmendPwdPhoneActivity.this, R.string.reset_password_failed).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                MyToastUtils.makeText(AmendPwdPhoneActivity.this, R.string.reset_password_failed).show();
            }
        });
    }

}
