/*
 * Lets the logged-in user bind a phone number by entering the number and a six-digit SMS code; the
 * Complete button then posts both to changeUserPhone. Tapping the code button first calls the
 * cellphoneExist endpoint. Only when that reply has isSuccess "true" is the SMS requested, and a
 * successful send starts a 60-second countdown. The timer field is state shared by the text
 * watchers, the countdown and onDestroy: while it is non-null, edits cannot re-enable the code
 * button. All three requests carry the token read in onCreate. A successful bind hands the new
 * number to HomeActivity.callJSFunc and then closes the screen.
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

import org.json.JSONObject;

public class BindPhoneFrmMangActivity extends CustomSizeActivity {
    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.etMobile)
    EditText etMobile;
    @BindView(R.id.etVerification)
    EditText etVerification;
    @BindView(R.id.btnVerification)
    Button btnVerification;
    @BindView(R.id.txtError)
    TextView txtError;
    @BindView(R.id.btnComplete)
    Button btnComplete;
    /**
     * Non-null only while the countdown runs. startCountdown sets it, and onFinish or onDestroy
     * clear it. The mobile watcher reads null as "the code button may be enabled".
     */
    protected CountDownTimer timer = null;
    /**
     * Loaded once in onCreate and sent with every request, so a token stored later is not seen by
     * this screen.
     */
    private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_frm_mang);
        token = SharedPreferencesUtil.getData(this, SharedPreferencesUtil.TOKEN_KEY, "").toString();
        // initView uses llContent, the text fields and the buttons, so it runs after the layout is
        // set.
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the button once the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private void initView() {
        // 如果不是手机监听键盘布局
        if (!CommonUtil.isPhone(this)) {
            CommonUtil.controlKeyboardLayout(llContent, btnComplete);
        }

        // 监听手机号输入框，如果手机号码合法，则启用验证码获取按钮
        MyTextWatcher.addEditWatch(etMobile, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Example: if isPhoneLegal accepts the number, the code button turns on only when
                // no countdown runs. Complete turns on only if the code field already holds
                // exactly 6 characters. An empty or illegal number turns both off.
                if (editable != null && !"".equals(editable.toString())&&CommonUtil.isPhoneLegal(editable.toString())) {
                    if (timer == null) {
                        btnVerification.setEnabled(true);
                    }
                    if(etVerification.getText().length()==6){
                        setCompleteEnable(true);
                    }else{
                        setCompleteEnable(false);
                    }
                } else {
                    btnVerification.setEnabled(false);
                    setCompleteEnable(false);
                }
            }
        });
        etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On phones, focusing the number field adjusts the layout around etMobile.
                // Non-phones were set up once in initView against btnComplete.
                if (b && CommonUtil.isPhone(BindPhoneFrmMangActivity.this)) {
                    CommonUtil.controlKeyboardLayout(llContent, etMobile);
                }
            }
        });
        //监听验证码游标，若验证码输入框和手机号框有值，则开启下一步按钮
        MyTextWatcher.addEditWatch(etVerification, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the mobile watcher from the code side, so Complete is on only when both
                // fields are valid, whichever field was edited last. The length test is exact: 5
                // or 7 characters leave it off.
                if (editable != null && !"".equals(editable.toString())&&editable.toString().length()==6&&CommonUtil.isPhoneLegal(etMobile.getText().toString().trim())) {
                    setCompleteEnable(true);
                } else {
                    setCompleteEnable(false);
                }
                // Any edit to the code hides an earlier bind error. INVISIBLE keeps the view's
                // space, so the form does not shift.
                if (txtError.getVisibility() == View.VISIBLE) {
                    txtError.setVisibility(View.INVISIBLE);
                }
            }
        });
        etVerification.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    CommonUtil.controlKeyboardLayout(llContent, btnComplete);
                }
            }
        });
    }

    /**
     * Keeps Complete's text color in step with its enabled state. Every change to Complete's state
     * goes through here.
     */
    public void setCompleteEnable(boolean isEnable) {
        if (isEnable) {
            btnComplete.setTextColor(getResources().getColor(R.color.txt_login));
        } else {
            btnComplete.setTextColor(getResources().getColor(R.color.txt_unlogin));
        }
        btnComplete.setEnabled(isEnable);
    }

    @OnClick({R.id.imgBack, R.id.btnVerification, R.id.btnComplete})
    void viewClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btnVerification:
                String cellphone = etMobile.getText().toString().trim();
                // An empty or illegal number returns here without a request or a focus change.
                if (cellphone.isEmpty() || !CommonUtil.isPhoneLegal(cellphone)) {
                    return;
                }
                //先检测手机号，手机号可用之后，获取短信验证码
                cellphoneExist(cellphone);
                // Focus moves to the code field at once, without waiting for the asynchronous
                // check or SMS request.
                etVerification.setFocusable(true);
                etVerification.requestFocus();
                break;
            case R.id.btnComplete:
                //绑定手机号
                bindUserPhone(etMobile.getText().toString().trim(), etVerification.getText().toString().trim());
                break;
        }
    }

    /**
     * 向手机号发送验证码
     *
     * @param cellphone 手机号
     */
    private void getVerificationCode(final String cellphone) {
        // Sends the number and a fixed opt value as query parameters on a GET with the stored
        // token.
        String url = ABIApplication.baseUrl + HttpURLUtil.sendCellphoneVcode + "?cellphone=" + cellphone + "&opt=02";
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
                    // Success means the isSuccess field reads the string "true". A missing field
                    // or unparsable data makes getString or the JSONObject constructor throw,
                    // which shows the same failure toast.
                    if ("true".equals(new JSONObject(ret).getString("isSuccess"))) {
                        MyToastUtils.makeSuccessText(BindPhoneFrmMangActivity.this, R.string.sms_send_success).show();
                        // The countdown starts only after the server confirms the send, so a
                        // failed send leaves the button usable.
                        startCountdown();
                    } else {
                        MyToastUtils.makeText(BindPhoneFrmMangActivity.this, R.string.sms_send_failed).show();
                    }
                } catch (Exception e) {
                    MyToastUtils.makeText(BindPhoneFrmMangActivity.this, R.string.sms_send_failed).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                MyToastUtils.makeText(BindPhoneFrmMangActivity.this, R.string.sms_send_failed).show();
            }
        });
    }

    /**
     * 验证码获取按钮倒计时
     */
    private void startCountdown() {
        // Runs for 60000 ms and ticks every 1000 ms. Example: with 42500 ms left, 42500 / 1000 =
        // 42 is shown through the sms_count_down string.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Disabling on every tick keeps the button off for the whole countdown, even if it
                // was enabled in between.
                btnVerification.setEnabled(false);
                btnVerification.setText(getResources().getString(R.string.sms_count_down, millisUntilFinished / 1000 + ""));
            }

            @Override
            public void onFinish() {
                // Clearing timer before re-enabling lets later edits to the number enable the
                // button again.
                timer = null;
                btnVerification.setEnabled(true);
                btnVerification.setText(R.string.verification_get);
            }
        }.start();
    }

    // 手机号码是否存在
    private void cellphoneExist(final String mobile) {
        String url = ABIApplication.baseUrl + HttpURLUtil.cellphoneExist + "?cellphone=" + mobile;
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
                    // This check gates the SMS: any value other than "true" shows
                    // toast_phone_exist, and no code is requested.
                    if ("true".equals(new JSONObject(ret).getString("isSuccess"))) {
                        getVerificationCode(mobile);
                    } else {
                        MyToastUtils.makeText(BindPhoneFrmMangActivity.this, R.string.toast_phone_exist).show();
                    }
                } catch (Exception e) {
                    MyToastUtils.makeText(BindPhoneFrmMangActivity.this, "网络请求失败").show();
                }
            }


            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
    }

    // 绑定用户手机
    private void bindUserPhone(final String newPhone, String cellphonecode) {
        String url = ABIApplication.baseUrl + HttpURLUtil.changeUserPhone;
        VolleyHttpParamsEntity entity = new VolleyHttpParamsEntity();
        entity.addParam("cellphone", newPhone);
        entity.addParam("cellphonecode", cellphonecode);
        // Posts the number and code as parameters with the stored token.
        VolleyHttpService.getInstance().sendPostRequest(url, entity, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
                // Complete is disabled while the request is in flight, so repeat taps cannot send
                // a second bind. Both onResponse and onErrorResponse turn it back on.
                setCompleteEnable(false);
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                // Re-enabled before parsing, so Complete is usable again even if the body fails to
                // parse or the server rejects the bind.
                setCompleteEnable(true);
                try {
                    JSONObject jsonObject = new JSONObject(result.getData().toString());
                    if ("true".equals(jsonObject.getString("isSuccess"))) {
                        MyToastUtils.makeSuccessText(BindPhoneFrmMangActivity.this, "绑定手机号成功").show();
                        // finish runs only after this call returns. An exception here goes to the
                        // catch below, which shows the network-failure toast and leaves the screen
                        // open.
                        HomeActivity.getInstance().callJSFunc("onAmendPhoneSuccess", newPhone); //绑定手机号成功，需要手动调用js回调
                        finish();
                    } else {
                        txtError.setVisibility(View.VISIBLE);
                        String msgCode = jsonObject.getString("msgCode");
                        // msgCode chooses the text under the button: "2" or "5" shows
                        // verification_error, and "3" or "4" shows verification_expire. Any other
                        // code shows the error area with empty text.
                        if ("2".equals(msgCode) || "5".equals(msgCode)) {
                            txtError.setText(R.string.verification_error); //验证码错误
                        } else if ("3".equals(msgCode) || "4".equals(msgCode)) {
                            txtError.setText(R.string.verification_expire); //验证码过期
                        } else {
                            txtError.setText("");
                        }
                    }
                } catch (Exception e) {
                    MyToastUtils.makeText(BindPhoneFrmMangActivity.this, "网络请求失败").show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setCompleteEnable(true);
            }
        });
    }
}
