/*
 * Drives a login screen where the user signs in with a phone number and a six-character SMS code.
 * Text and focus watchers on the two input fields call judgePhone, which moves focus and turns the
 * send and login buttons on or off. Sending a code calls getVerificationCode, and only a confirmed
 * send starts the 60-second countdown held in timer; judgePhone will not re-enable the send button
 * while that timer exists. Logging in is two requests in a fixed order: validateCellphoneCode
 * checks the code, and only on success does insertUserInfo post the same phone and code, store the
 * returned token and login type, and call closeLogin(true).
 */
package cn.teltevex.abi.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.R;
import cn.teltevex.abi.register.RegisterNamePActivity;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.MyTextWatcher;
import cn.teltevex.abi.util.MyToastUtils;
import cn.teltevex.abi.util.MyVolleyRequestListener;
import cn.teltevex.abi.util.SharedPreferencesUtil;
import cn.teltevex.abi.view.ProtocolDialog;

import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpParamsEntity;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;

import org.json.JSONObject;

/**
 * 验证码登录
 * 手机号码登录
 */
public class LoginByCodePhoneActivity extends BaseLoginActivity {
    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.etMobile)
    EditText etMobile;
    @BindView(R.id.btnVerification)
    TextView btnVerification;      //验证码
    @BindView(R.id.etVerification)
    EditText etVerification;
    @BindView(R.id.imgError1)
    ImageView imgError1;
    @BindView(R.id.imgError2)
    ImageView imgError2;

    /**
     * Phone number taken from the launching intent's extras; it stays null without extras and is
     * later the fallback phone passed to the password login screen.
     */
    private String phone = null;
    /**
     * Non-null only while a countdown runs; onFinish and onDestroy reset it to null, and
     * judgePhone reads it to keep the send button off mid-countdown.
     */
    protected CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login_bg_phone);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            phone = bundle.getString("phone");
            // Prefills only a non-empty numeric value of at most 11 characters.
            if (phone != null && !phone.isEmpty() && CommonUtil.isNumeric(phone) && phone.length() <= 11) {
                try {
                    etMobile.setText(phone);
                    etMobile.setSelection(etMobile.getText().length());
                    etMobile.setFocusable(true);
                    etMobile.requestFocus();
                    // The field is filled before initView adds its text watcher, so the check is
                    // run here by hand; passing true means an invalid 11-digit number shows no
                    // error on launch.
                    judgePhone(phone, true);
                } catch (Exception e) {
                }
            }
        }
        initView();
    }

    private void initView() {
        CommonUtil.controlKeyboardLayout(llContent, etVerification);
        MyTextWatcher.addEditWatch(etMobile, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !"".equals(s.toString())) {
                    String phone = s.toString();
                    // Passes true so an invalid 11-digit number raises no error while typing; the
                    // error waits until focus leaves.
                    judgePhone(phone, true);
                } else {
                    btnVerification.setEnabled(false);
                    setLoginEnable(false);
                }
            }
        });
        etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // hasFocus is false here, so an invalid 11-character number now shows
                    // imgError1, a toast and hides the keyboard.
                    judgePhone(etMobile.getText().toString(), hasFocus);

                }
            }
        });

        //验证码
        MyTextWatcher.addEditWatch(etVerification, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Login turns on only for exactly six characters and a legal phone: "12345"
                // disables it, "123456" with a legal phone enables it.
                if (s != null && !"".equals(s.toString()) && s.toString().length() == 6 && CommonUtil.isPhoneLegal(etMobile.getText().toString())) {
                    setLoginEnable(true);
                } else {
                    setLoginEnable(false);
                }
                // Hides the code-error icon shown by validateCellphoneCode once the user edits the
                // code with a legal phone present.
                if (imgError2.getVisibility() == View.VISIBLE && CommonUtil.isPhoneLegal(etMobile.getText().toString()))
                    imgError2.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Picks one of three cases: a legal phone focuses the code field, hides imgError1 and sets
     * login from the code length; an illegal 11-character phone only reports an error when ifFocus
     * is false and leaves the button states as they were; any other length hides the error and
     * disables both buttons.
     */
    private void judgePhone(String phone, boolean ifFocus) {
        if (CommonUtil.isPhoneLegal(phone)) {
            etVerification.setFocusable(true);
            etVerification.setFocusableInTouchMode(true);
            etVerification.requestFocus();       //获取焦点
            etVerification.setSelection(etVerification.getText().toString().trim().length());
            imgError1.setVisibility(View.INVISIBLE);
            // A running countdown keeps the send button disabled; its onFinish decides when to
            // enable it again.
            if (timer == null) {
                btnVerification.setEnabled(true);
            }
            if (etVerification.getText().length() == 6) {
                setLoginEnable(true);
            } else {
                setLoginEnable(false);
            }
        } else if (phone.length() == 11) {
            if (ifFocus == false) {
                imgError1.setVisibility(View.VISIBLE);
                MyToastUtils.makeText(this, R.string.error_phone_num).show();
                CommonUtil.hideInputWindow(this, etMobile);
            }
        } else {
            imgError1.setVisibility(View.INVISIBLE);
            btnVerification.setEnabled(false);
            setLoginEnable(false);
        }
    }

    /**
     * One handler for all eight clickable views, wired up by the binding class.
     */
    @OnClick({R.id.imgBack, R.id.btnVerification, R.id.btnLogin, R.id.passwordLogin, R.id.txtNoPhone, R.id.imgQQ, R.id.imgWX, R.id.userProtocol})
    void viewClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btnVerification:
                String phone = etMobile.getText().toString().trim();
                // Re-checks the phone, so a click with an empty or illegal number sends nothing.
                if (phone.isEmpty() || !CommonUtil.isPhoneLegal(phone)) {
                    return;
                }
                getVerification(phone);
                break;
            case R.id.btnLogin:
                String phone2 = etMobile.getText().toString().trim();
                if (phone2.isEmpty() || !CommonUtil.isPhoneLegal(phone2)) {
                    return;
                } else {
                    // The result arrives asynchronously; hiding the keyboard does not wait for it.
                    validateCellphoneCode(phone2, etVerification.getText().toString().trim());
                    CommonUtil.hideInputWindow(this, etVerification);
                }
                break;
            case R.id.passwordLogin:
                Intent mIntent = new Intent(this, LoginByPwdPhoneActivity.class);
                String phone3 = etMobile.getText().toString().trim();
                // An empty field falls back to the phone from the launching extras, which may be
                // null.
                mIntent.putExtra("phone", phone3.isEmpty() ? this.phone : phone3);
                mIntent.putExtra("token", token);
                startActivity(mIntent);
                // This screen is closed when switching to password login, while the register path
                // at txtNoPhone leaves it on the back stack.
                finish();
                break;
            case R.id.txtNoPhone:
                Intent intent = new Intent(this, RegisterNamePActivity.class);
                intent.putExtra("token", token);
                startActivity(intent);
                break;
            case R.id.imgQQ:
                qqLogin();
                break;
            case R.id.imgWX:
                wxLogin();
                break;
            case R.id.userProtocol:
                ProtocolDialog dialog = new ProtocolDialog(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the views after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    //启动倒计时
    private void startCountdown() {
        // Runs 60,000 ms in 1,000 ms ticks; the label shows whole seconds by integer division, so
        // 59,400 ms remaining shows "59".
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnVerification.setEnabled(false);
                btnVerification.setText(getResources().getString(R.string.sms_count_down, "" + millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Cleared first so later judgePhone calls may enable the send button again.
                timer = null;
                String phone = etMobile.getText().toString().trim();
                // The button comes back only if the field still holds a legal phone.
                if (phone.isEmpty() || !CommonUtil.isPhoneLegal(phone)) {
                    btnVerification.setEnabled(false);
                } else btnVerification.setEnabled(true);
                btnVerification.setText(R.string.verification_get);
            }
        }.start();
    }

    private void getVerification(String phone) {
        getVerificationCode(phone);
        etVerification.setFocusable(true);
        etVerification.requestFocus();
    }

    //获取验证码
    private void getVerificationCode(String phone) {
        // Only phones that passed isPhoneLegal in viewClick reach this request.
        String url = ABIApplication.baseUrl + HttpURLUtil.sendCellphoneVcode + "?cellphone=" + phone + "&opt=02";
        VolleyHttpService.getInstance().sendGetRequest(url, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                try {
                    String strResult = result.getData().toString();
                    JSONObject object = new JSONObject(strResult);
                    // getString returns "true" for both a JSON boolean true and the string "true",
                    // so either form counts as success.
                    if ("true".equals(object.getString("isSuccess"))) {
                        MyToastUtils.makeText(LoginByCodePhoneActivity.this, R.string.sms_send_success).show();
                        // The countdown starts only after the server confirms the send; a failure
                        // leaves the button usable.
                        startCountdown();
                    } else {
                        MyToastUtils.makeText(LoginByCodePhoneActivity.this, R.string.sms_send_failed).show();
                    }
                } catch (Exception e) {
                    // A missing data object, bad JSON or a missing isSuccess key all end up as a
                    // send-failed toast.
                    MyToastUtils.makeText(LoginByCodePhoneActivity.this, R.string.sms_send_failed).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                MyToastUtils.makeText(LoginByCodePhoneActivity.this, R.string.sms_send_failed).show();
            }

        });
    }

    /**
     * First half of login: success hands off to insertUserInfo without hiding the loading
     * indicator, so it stays up until the second request answers.
     */
    private void validateCellphoneCode(final String phone, final String vCode) {
        String url = ABIApplication.baseUrl + HttpURLUtil.validateCellphoneCode + "?cellphone=" + phone + "&cellphonecode=" + vCode;
        VolleyHttpService.getInstance().sendGetRequest(url, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading("正在登录");
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                try {
                    String response = result.getData().toString();
                    JSONObject object = new JSONObject(response);
                    if ("true".equals(object.getString("isSuccess"))) {
                        insertUserInfo(phone, vCode);
                    } else {
                        hideLoading();
                        String msgCode = object.getString("msgCode");
                        // Codes "2" and "5" show the wrong-code toast, "3" and "4" the
                        // expired-code toast; any other code hides the error icon and shows no
                        // toast.
                        if ("2".equals(msgCode) || "5".equals(msgCode)) {
                            imgError2.setVisibility(View.VISIBLE);
                            MyToastUtils.makeText(LoginByCodePhoneActivity.this, R.string.verification_error).show();
                        } else if ("3".equals(msgCode) || "4".equals(msgCode)) {
                            imgError2.setVisibility(View.VISIBLE);
                            MyToastUtils.makeText(LoginByCodePhoneActivity.this, R.string.verification_expire).show();
                        } else {
                            imgError2.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                    MyToastUtils.makeText(LoginByCodePhoneActivity.this, R.string.verify_code_failed).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                MyToastUtils.makeText(LoginByCodePhoneActivity.this, R.string.verify_code_failed).show();
            }
        });
    }

    /**
     * Second half of login: posts phone and code as form parameters and, on success, reads
     * rows.token from the reply.
     */
    private void insertUserInfo(String phone, String vCode) {
        VolleyHttpParamsEntity entity = new VolleyHttpParamsEntity();
        entity.addParam("cellphone", phone);
        entity.addParam("cellphonecode", vCode);
        VolleyHttpService.getInstance().sendPostRequest(ABIApplication.baseUrl + HttpURLUtil.saveUserPhone,
                entity, token, new MyVolleyRequestListener() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onResponse(VolleyHttpResult result) {
                        super.onResponse(result);
                        // Hides the indicator that validateCellphoneCode showed, whatever the
                        // outcome.
                        hideLoading();
                        try {
                            String strResult = result.getData().toString();
                            JSONObject object = new JSONObject(strResult);
                            if ("true".equals(object.getString("isSuccess"))) {
                                // This local token shadows the inherited token field; only the
                                // stored preference gets the new value, not the field.
                                String token = object.getJSONObject("rows").getString("token");

                                SharedPreferencesUtil.saveData(LoginByCodePhoneActivity.this, SharedPreferencesUtil.TOKEN_KEY, token);
                                SharedPreferencesUtil.saveData(LoginByCodePhoneActivity.this, SharedPreferencesUtil.LOGIN_TYPE, SharedPreferencesUtil.LOGIN_TYPE_CODE);
                                // The token and login type are saved before closeLogin runs.
                                closeLogin(true);
                            } else {
                                MyToastUtils.makeText(LoginByCodePhoneActivity.this, R.string.failed_create_user).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyToastUtils.makeText(LoginByCodePhoneActivity.this, R.string.failed_create_user).show();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        MyToastUtils.makeText(LoginByCodePhoneActivity.this, R.string.failed_create_user).show();
                    }
                });
    }
}
