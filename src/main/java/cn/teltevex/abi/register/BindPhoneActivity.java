/*
 * Lets a user attach a mobile number to the account through an SMS code: the number is first
 * checked with the server, a code is requested, then number and code are posted together. Watchers
 * on the two fields enable the code button and the Bind button from isPhoneLegal and a code length
 * of exactly six, and they share the timer field so the code button stays off during the
 * sixty-second countdown. The code button calls cellphoneExist, whose success calls
 * getVerificationCode, whose success calls startCountdown. A successful bind posts an EventLogin
 * and closes; back, close and the unbind button refresh user info through HomeActivity and close.
 */
package cn.teltevex.abi.register;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.CustomSizeActivity;
import cn.teltevex.abi.R;
import cn.teltevex.abi.home.HomeActivity;
import cn.teltevex.abi.login.EventLogin;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.MyTextWatcher;
import cn.teltevex.abi.util.MyToastUtils;
import cn.teltevex.abi.util.MyVolleyRequestListener;
import cn.teltevex.abi.util.SharedPreferencesUtil;

import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpParamsEntity;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/*
 * 绑定手机号
 */

public class BindPhoneActivity extends CustomSizeActivity {

    @BindView(R.id.btnVerification)
    Button btnVerification;
    @BindView(R.id.btnBind)
    Button btnBind;
    @BindView(R.id.etMobile)
    EditText etMobile;
    @BindView(R.id.etVerification)
    EditText etVerification;
    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.txtError)
    TextView txtError;
    @BindView(R.id.txtBindDes)
    TextView txtBindDes;

    /**
     * Non-null only while a countdown runs; the mobile watcher checks it so a valid number does
     * not re-enable the code button mid-countdown, and onFinish and onDestroy reset it.
     */
    protected CountDownTimer timer;
    /**
     * Intent token sent with all three requests; the back and close path reads the saved token
     * from SharedPreferences instead.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            token = extra.getString("token");
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls after the screen is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private void initView() {
        // Unlike the answer screen, the keyboard adjustment applies on every device, against the
        // Bind button.
        CommonUtil.controlKeyboardLayout(llContent, btnBind);
        MyTextWatcher.addEditWatch(etMobile, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // An empty or illegal number disables both buttons. A legal number re-enables the
                // code button only when no countdown runs, and enables Bind only if the code
                // already has six characters; for example a legal number with a five-character
                // code leaves Bind off.
                if (editable != null && !"".equals(editable.toString())) {
                    if (CommonUtil.isPhoneLegal(editable.toString())) {
                        if (timer == null) {
                            btnVerification.setEnabled(true);
                        }
                        if (etVerification.getText().length() == 6) {
                            setBindEnable(true);
                        } else {
                            setBindEnable(false);
                        }
                    } else {
                        btnVerification.setEnabled(false);
                        setBindEnable(false);
                    }
                } else {
                    btnVerification.setEnabled(false);
                    setBindEnable(false);
                }

            }
        });

        MyTextWatcher.addEditWatch(etVerification, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null && !"".equals(editable.toString())) {
                    // Bind needs exactly six code characters of any kind plus a legal trimmed
                    // number; the code is not trimmed here, so " 12345" also counts as six.
                    if (editable.toString().length() == 6
                            && CommonUtil.isPhoneLegal(etMobile.getText().toString().trim())) {
                        setBindEnable(true);
                    } else {
                        setBindEnable(false);
                    }

                } else {
                    setBindEnable(false);
                }
                // Any edit to the code hides the server error left by a failed bind.
                if (txtError.getVisibility() == View.VISIBLE) {
                    txtError.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Text color and enabled state are set together so the button's look matches whether it can be
     * pressed.
     */
    public void setBindEnable(boolean isEnable) {
        if (isEnable) {
            btnBind.setTextColor(getResources().getColor(R.color.txt_login));
        } else {
            btnBind.setTextColor(getResources().getColor(R.color.txt_unlogin));
        }
        btnBind.setEnabled(isEnable);
    }

    @OnClick(value = {R.id.imgBack, R.id.imgClose, R.id.btnBind , R.id.btnUnBind, R.id.btnVerification})
    void viewClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
            case R.id.imgClose:
            case R.id.btnUnBind:
                // Uses the saved token, not the intent token, to refresh HomeActivity's user info
                // before closing.
                String token = SharedPreferencesUtil.getData(this, SharedPreferencesUtil.TOKEN_KEY, "").toString();
                HomeActivity.getInstance().userInfoCallback(token);
                finish();
                break;
            case R.id.btnBind:
                // No local check here; the watchers decide when Bind can be pressed, and the
                // server's msgCode decides which error is shown.
                String verifyCode = etVerification.getText().toString().trim();
                bindUserPhone(etMobile.getText().toString().trim(), verifyCode);
                break;
            case R.id.btnVerification:
                String mobile = etMobile.getText().toString().trim();
                // An empty or illegal number does nothing; otherwise focus moves to the code field
                // at once, before the existence check has answered.
                if (!mobile.isEmpty()) {
                    if (CommonUtil.isPhoneLegal(mobile)) {
                        cellphoneExist(mobile);
                        etVerification.setFocusable(true);
                        etVerification.requestFocus();
                    }
                }
                break;
        }
    }


   /*
   * 获取验证码
   */

    private void getVerificationCode(String phone) {
        // Requests an SMS code for the number; success toasts and starts the countdown, while an
        // isSuccess other than "true", a parse failure or a network error all show the same
        // send-failed toast.
        String url = ABIApplication.baseUrl
                + HttpURLUtil.sendCellphoneVcode
                + "?cellphone=" + phone
                +"&opt=02";
        VolleyHttpService.getInstance().sendGetRequest(url, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult jsonObjectResult) {
                super.onResponse(jsonObjectResult);
                try {
                    String result = jsonObjectResult.getData().toString();
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("isSuccess"))) {
                        MyToastUtils.makeSuccessText(BindPhoneActivity.this, R.string.sms_send_success).show();
                        startCountdown();
                    } else {
                        MyToastUtils.makeText(BindPhoneActivity.this, R.string.sms_send_failed).show();
                    }
                } catch (Exception e) {
                    MyToastUtils.makeText(BindPhoneActivity.this, R.string.sms_send_failed).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                MyToastUtils.makeText(BindPhoneActivity.this, R.string.sms_send_failed).show();
            }
        });
    }

    /*
     * 开启倒计时
     */
    private void startCountdown() {
        // Counts sixty seconds in one-second ticks; the label shows whole seconds by integer
        // division, so 59500 ms left shows 59.
        timer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Keeps the code button disabled for the whole countdown.
                btnVerification.setEnabled(false);
                btnVerification.setText(getResources().getString(
                        R.string.sms_count_down, "" + millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Clearing timer lets the mobile watcher enable the code button again on later
                // edits.
                timer = null;
                btnVerification.setEnabled(true);
                btnVerification.setText(R.string.verification_get);
            }

        }.start();
    }

    /*
    * 判断该手机号是否存在
    */

    private void cellphoneExist(String cellphone) {
        // When isSuccess is "true" this goes straight on to request the code; otherwise the
        // phone-exists toast is shown. Network errors are left to the base listener, with no toast
        // here.
        String url = ABIApplication.baseUrl +
                HttpURLUtil.cellphoneExist + "?cellphone=" + cellphone;
        VolleyHttpService.getInstance().sendGetRequest(url,token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult jsonObjectResult) {
                super.onResponse(jsonObjectResult);
                try {
                    String result = jsonObjectResult.getData().toString();
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("isSuccess"))) {
                        getVerificationCode(cellphone);
                    } else {
                        MyToastUtils.makeText(BindPhoneActivity.this, R.string.toast_phone_exist).show();
                    }
                } catch (Exception e) {
                    MyToastUtils.makeText(BindPhoneActivity.this, "网络请求失败").show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);

            }
        });
    }

    /*
     * 绑定手机号
     */
    private void bindUserPhone(final String phone, String cellphonecode) {
        // Posts number and code as parameters with the token; Bind is disabled while the request
        // runs and re-enabled on any response or error.
        String url = ABIApplication.baseUrl + HttpURLUtil.changeUserPhone;
        VolleyHttpParamsEntity bodyEntity = new VolleyHttpParamsEntity();
        bodyEntity.addParam("cellphone", phone);
        bodyEntity.addParam("cellphonecode", cellphonecode);
        VolleyHttpService.getInstance().sendPostRequest(url, bodyEntity,token,new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
                setBindEnable(false);
            }

            @Override
            public void onResponse(VolleyHttpResult jsonObjectResult) {
                super.onResponse(jsonObjectResult);
                // Re-enabled even on success, just before the screen closes.
                setBindEnable(true);
                try {
                    String result = jsonObjectResult.getData().toString();
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("isSuccess"))) {
                        MyToastUtils.makeSuccessText(BindPhoneActivity.this, "绑定手机号成功").show();
                        // Notifies EventBus subscribers with an EventLogin built from 2 and an
                        // empty string before closing.
                        EventBus.getDefault().post(new EventLogin(2,""));
                        finish();
                    } else {
                        txtError.setVisibility(View.VISIBLE);
                        // msgCode picks the message: 2 or 5 shows the code-error text, 3 or 4 the
                        // expired text, and any other value leaves the error line visible but
                        // empty.
                        String error_code = jsonObject.getString("msgCode");
                        if ("2".equals(error_code) || "5".equals(error_code)) {
                            txtError.setText(R.string.verification_error);
                        } else if ("3".equals(error_code) || "4".equals(error_code)) {
                            txtError.setText(R.string.verification_expire);
                        } else {
                            txtError.setText("");
                        }
                    }
                } catch (Exception e) {
                    MyToastUtils.makeText(BindPhoneActivity.this, "网络请求失败").show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // On a network error only Bind is restored; nothing is shown here beyond what the
                // base listener does.
                setBindEnable(true);
            }
        });
    }
}
