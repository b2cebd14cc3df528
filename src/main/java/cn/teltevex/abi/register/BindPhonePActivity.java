/*
 * Binds a phone number to the signed-in account. Typing a legal number in etMobile enables
 * btnVerification. A tap first checks the number with cellphoneExist, then getVerificationCode
 * asks for an SMS code, and a success starts a 60-second countdown held in timer. btnBind is
 * enabled only while the phone is legal and the code field holds exactly 6 characters;
 * bindUserPhone then posts both values with the intent's token, and on success posts EventLogin(2,
 * "") and closes. Back, close and cancel each refresh user info through HomeActivity with the
 * stored token before finishing.
 */
package cn.teltevex.abi.register;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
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

/**
 * 类描述：手机号绑定
 */

public class BindPhonePActivity extends CustomSizeActivity {

    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.etMobile)
    EditText etMobile;
    @BindView(R.id.etVerification)
    EditText etVerification;
    @BindView(R.id.btnVerification)
    Button btnVerification;
    @BindView(R.id.imgError1)
    ImageView imgError1;
    @BindView(R.id.imgError2)
    ImageView imgError2;
    @BindView(R.id.btnBind)
    Button btnBind;
    @BindView(R.id.txtBindDes)
    TextView txtBindDes;

    /**
     * Read from the "token" extra and sent with every request here; it stays null when the intent
     * carries no extras.
     */
    private String token;
    /**
     * Set while a code's countdown runs. judgePhone enables btnVerification only while it is
     * null; onFinish clears it.
     */
    protected CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_p);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            token = bundle.getString("token");
        }
        initView();
    }

    private void initView() {
        // Both the number watcher and the focus listener below call judgePhone; only the focus
        // path passes false, so the error icon and toast for a wrong 11-digit number appear only
        // when the user leaves the field.
        CommonUtil.controlKeyboardLayout(llContent, etVerification);
        /**
         * 手机号输入控制
         */
        MyTextWatcher.addEditWatch(etMobile, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field disables both buttons straight away, without calling judgePhone.
                if (s == null || "".equals(s.toString())) {
                    btnVerification.setEnabled(false);
                    setBindEnable(false);
                } else {
                    String phone = s.toString();
                    judgePhone(phone, true);
                }
            }
        });
        etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only on focus loss; hasFocus is then false, which judgePhone needs before
                // it shows the error icon and toast.
                if (!hasFocus) {
                    judgePhone(etMobile.getText().toString(), hasFocus);
                }
            }
        });
        /**
         * 验证码输入控制
         */
        MyTextWatcher.addEditWatch(etVerification, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Needs a 6-character code and a legal number at the same time; for example
                // "12345" with a legal number, or "123456" with an illegal one, both keep btnBind
                // disabled.
                if (null != s && !"".equals(s.toString()) && s.toString().length() == 6 &&
                        CommonUtil.isPhoneLegal(etMobile.getText().toString())) {
                    setBindEnable(true);
                } else {
                    setBindEnable(false);
                }
                // Any edit to the code hides the code-error icon shown by a failed bind, but only
                // while the number is still legal.
                if (imgError2.getVisibility() == View.VISIBLE && CommonUtil.isPhoneLegal(etMobile.getText().toString())) {
                    imgError2.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Three outcomes. A legal number moves focus to the code field, clears the number error and
     * re-checks btnBind. An illegal number of exactly 11 characters changes nothing while typing
     * and flags an error on focus loss. Any other length clears the error and disables both
     * buttons.
     */
    private void judgePhone(String phone, boolean hasFocus) {
        if (CommonUtil.isPhoneLegal(phone)) {
            //手机号输入正确，验证码输入框获取焦点
            etVerification.setFocusable(true);
            etVerification.setFocusableInTouchMode(true);
            etVerification.requestFocus();
            // Puts the cursor at the end of any code already typed.
            etVerification.setSelection(etVerification.getText().toString().trim().length());

            imgError1.setVisibility(View.INVISIBLE);
            // While a countdown runs, timer is non-null and the button stays disabled, so editing
            // the number cannot reopen sending early.
            if (null == timer) {
                btnVerification.setEnabled(true);
            }
            // Checks only the code length, because this branch has already found the number legal.
            if (etVerification.getText().length() == 6) {
                setBindEnable(true);
            } else {
                setBindEnable(false);
            }
        } else {
            // When this check is true but hasFocus is also true, the buttons keep whatever state
            // they already had.
            if (phone.length() == 11) {
                if (!hasFocus) {
                    imgError1.setVisibility(View.VISIBLE);
                    MyToastUtils.makeText(this, R.string.error_phone_num).show();
                    CommonUtil.hideInputWindow(this, etMobile);
                }
            } else {
                imgError1.setVisibility(View.INVISIBLE);
                btnVerification.setEnabled(false);
                setBindEnable(false);
            }
        }
    }

    /**
     *  设置Bind按钮是否可用
     */
    public void setBindEnable(boolean enable){
        // The text colour changes together with the enabled flag, so a disabled button also looks
        // disabled.
        if(enable){
            btnBind.setTextColor(getResources().getColor(R.color.txt_login));
        }else{
            btnBind.setTextColor(getResources().getColor(R.color.txt_unlogin));
        }
        btnBind.setEnabled(enable);
    }

    @OnClick({R.id.imgBack, R.id.btnBind, R.id.btnVerification, R.id.imgClose, R.id.btnUnBind})
    void viewClick(View view) {
        String mobile, mobilecode;
        switch (view.getId()) {
            // Back, close and cancel do the same thing. They read the token saved in
            // SharedPreferences (default ""), not the one from the intent, pass it to
            // HomeActivity's user-info callback, then finish.
            case R.id.imgBack://返回
                //点击返回按钮，调用用户信息接口
                String token = SharedPreferencesUtil.getData(BindPhonePActivity.this,
                        SharedPreferencesUtil.TOKEN_KEY, "").toString();
                HomeActivity.getInstance().userInfoCallback(token);
                finish();
                break;
            case R.id.imgClose://关闭
                //点击x按钮，调用用户信息接口
                String json = SharedPreferencesUtil.getData(this, SharedPreferencesUtil.TOKEN_KEY, "").toString();
                HomeActivity.getInstance().userInfoCallback(json);
                finish();
                break;
            case R.id.btnUnBind://取消
                //点击取消按钮，调用用户信息接口
                String t = SharedPreferencesUtil.getData(BindPhonePActivity.this,
                        SharedPreferencesUtil.TOKEN_KEY, "").toString();
                HomeActivity.getInstance().userInfoCallback(t);
                finish();
                break;
            case R.id.btnBind://立即绑定
                // Both values are trimmed; the button-enable rules have already required a
                // 6-character code.
                mobile = etMobile.getText().toString().trim();
                mobilecode = etVerification.getText().toString().trim();
                bindUserPhone(mobile, mobilecode);
                break;
            case R.id.btnVerification://获取验证码
                mobile = etMobile.getText().toString().trim();
                // Re-checks the number at tap time; returning here leaves the button state
                // unchanged.
                if (mobile.isEmpty() || !CommonUtil.isPhoneLegal(mobile)) {
                    return;
                }
                // Disabled before any request goes out. Each failure path in cellphoneExist and
                // getVerificationCode enables it again, and a success leaves it to the countdown.
                btnVerification.setEnabled(false);
                cellphoneExist(mobile);
                etVerification.setFocusable(true);
                etVerification.requestFocus();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode(String cellphone) {
        // The number goes straight into the query string; opt=02 is fixed for this screen.
        String url = ABIApplication.baseUrl + HttpURLUtil.sendCellphoneVcode + "?cellphone=" + cellphone + "&opt=02";

        VolleyHttpService.getInstance().sendGetRequest(url, this.token, new MyVolleyRequestListener() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                try {
                    String data = result.getData().toString();
                    JSONObject jsonObj = new JSONObject(data);
                    String isSuccess = jsonObj.getString("isSuccess");
                    // Success is the string "true" in isSuccess; any other value, or a parse
                    // error, lets the user retry with a failure toast.
                    if ("true".equals(isSuccess)) {
                        MyToastUtils.makeSuccessText(BindPhonePActivity.this, R.string.sms_send_success).show();
                        //开始倒计时
                        startCountdown();
                    } else {
                        btnVerification.setEnabled(true);
                        MyToastUtils.makeText(BindPhonePActivity.this, R.string.sms_send_failed).show();
                    }
                } catch (Exception e) {
                    btnVerification.setEnabled(true);
                    MyToastUtils.makeText(BindPhonePActivity.this, R.string.sms_send_failed).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                btnVerification.setEnabled(true);
                MyToastUtils.makeText(BindPhonePActivity.this, R.string.sms_send_failed).show();
            }
        });
    }

    /**
     * 获取验证码之后，开始倒计时
     */
    private void startCountdown() {
        // Runs for 60000 ms with a tick every 1000 ms; each tick shows whole seconds left, for
        // example 45000 ms / 1000 = 45.
        timer = new CountDownTimer(60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                btnVerification.setEnabled(false);
                btnVerification.setText(BindPhonePActivity.this.getResources().getString(R.string.sms_count_down, millisUntilFinished / 1000 + ""));
            }

            public void onFinish() {
                // Clearing timer is what lets judgePhone enable the button again later.
                timer = null;
                btnVerification.setEnabled(true);
                btnVerification.setText(R.string.verification_get);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelled so no tick or finish callback touches the views after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * 判断手机号是否存在
     */
    private void cellphoneExist(String cellphone) {
        // The number is kept in a local so the listener below can pass it on to
        // getVerificationCode.
        String newPhone = cellphone;
        String url = ABIApplication.baseUrl + HttpURLUtil.cellphoneExist + "?cellphone=" + newPhone;
        VolleyHttpService.getInstance().sendGetRequest(url, this.token, new MyVolleyRequestListener() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                try {
                    String data = result.getData().toString();
                    JSONObject jsonObj = new JSONObject(data);
                    String isSuccess = jsonObj.getString("isSuccess");
                    // isSuccess "true" leads to the SMS request; any other value means the number
                    // is already taken, and the user gets a toast.
                    if ("true".equals(isSuccess)) {
                        //手机号不存在，获取验证码
                        getVerificationCode(newPhone);
                    } else {
                        //手机号已存在
                        btnVerification.setEnabled(true);
                        MyToastUtils.makeText(BindPhonePActivity.this, R.string.toast_phone_exist).show();
                    }
                } catch (Exception e) {
                    btnVerification.setEnabled(true);
                    MyToastUtils.makeText(BindPhonePActivity.this, "网络请求失败").show();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only re-enables the button so the user can try again.
                super.onErrorResponse(error);
                btnVerification.setEnabled(true);
            }
        });
    }

    /**
     * 绑定手机号
     */
    private void bindUserPhone(String cellphone, String cellphonecode) {
        String url = ABIApplication.baseUrl + HttpURLUtil.changeUserPhone;
        VolleyHttpParamsEntity entity = new VolleyHttpParamsEntity();
        entity.addParam("cellphone", cellphone);
        entity.addParam("cellphonecode",cellphonecode);

        // The server checks the code; the form sends the trimmed number as "cellphone" and the
        // code as "cellphonecode".
        VolleyHttpService.getInstance().sendPostRequest(url, entity, this.token, new MyVolleyRequestListener() {

            @Override
            public void onStart() {
                super.onStart();
                // btnBind is disabled while the request is in flight, which blocks a double
                // submit; both the response and the error callback turn it back on.
                setBindEnable(false);
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                // Re-enabled before parsing, so the user can resubmit after any failed answer.
                setBindEnable(true);
                try {
                    JSONObject jsonObj = new JSONObject(result.getData().toString());
                    String isSuccess = jsonObj.getString("isSuccess");
                    if ("true".equals(isSuccess)) {
                        //手机号绑定成功
                        MyToastUtils.makeSuccessText(BindPhonePActivity.this, "绑定手机号成功").show();
                        // Subscribers hear of the bind before this screen finishes.
                        EventBus.getDefault().post(new EventLogin(2, ""));
                        finish();
                    } else {
                        // Any failed bind shows the code-error icon. msgCode "2" or "5" adds a
                        // wrong-code toast, "3" or "4" an expired-code toast, and any other code
                        // shows the icon alone.
                        imgError2.setVisibility(View.VISIBLE);
                        String msgCode = jsonObj.getString("msgCode");
                        if ("2".equals(msgCode) || "5".equals(msgCode)) {
                            //验证码错误
                            MyToastUtils.makeText(BindPhonePActivity.this, R.string.verification_error).show();
                        }else if("3".equals(msgCode) || "4".equals(msgCode)){
                            //验证码过期
                            MyToastUtils.makeText(BindPhonePActivity.this, R.string.verification_expire).show();
                        }else {
                            imgError2.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    MyToastUtils.makeText(BindPhonePActivity.this, "网络请求失败").show();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setBindEnable(true);
            }
        });
    }
}
