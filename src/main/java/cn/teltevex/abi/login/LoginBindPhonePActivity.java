/*
 * Screen that links a third-party sign-in to a phone number: the user enters a phone, requests an
 * SMS code, then submits both to create the account. The verify button first checks the number
 * with cellphoneExist. If that succeeds, it calls getVerificationCode, whose own success starts a
 * 60-second countdown; if it fails, a ChangeUserDialog offers the code-login screen instead. The
 * bind button posts the phone, the code and the ThirdUser from the intent through
 * createUserByThird, which stores the returned token, posts EventLogin(3) and closes. Text
 * watchers on both fields, via judgePhone and setLoginEnable, enable and disable the two buttons
 * as the input changes, while the timer field is shared by those watchers, the countdown and
 * onDestroy.
 */
package cn.teltevex.abi.login;

import android.content.Intent;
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
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.MyTextWatcher;
import cn.teltevex.abi.util.MyToastUtils;
import cn.teltevex.abi.util.MyVolleyRequestListener;
import cn.teltevex.abi.util.SharedPreferencesUtil;
import cn.teltevex.abi.view.ChangeUserDialog;
import cn.teltevex.aflibraries.utils.DeviceInfoUtil;

import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpParamsEntity;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * @Title: 第三方手机绑定
 */
    public class LoginBindPhonePActivity extends CustomSizeActivity {

    /**
     * The views below are filled in by LoginBindPhonePActivity_ViewBinding from the layout set in
     * onCreate, and its unbind sets them back to null.
     */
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
     * token is the backup token read in onCreate and sent with every request here; partyType only
     * selects the description text.
     */
    private String token = "", partyType = "";

    /**
     * Non-null while an SMS countdown runs; judgePhone checks it before enabling the request
     * button, and onFinish and onDestroy reset it.
     */
    protected CountDownTimer timer;

    /**
     * Third-party profile from the "third" extra; its getters are called without a null check in
     * both the verify click and createUserByThird, so callers must pass it.
     */
    private ThirdUser currentThirdUser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_bind_phone_p);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            // Any party value other than the two literals, including a missing one, leaves
            // txtBindDes with its layout text.
            partyType = bundle.getString("party");
            if("WX".equals(partyType)){
                txtBindDes.setText(getResources().getString(R.string.title_bind_phone_des,"微信账号"));
            }else if("QQ".equals(partyType)){
                txtBindDes.setText(getResources().getString(R.string.title_bind_phone_des,"QQ账号"));
            }
            currentThirdUser = (ThirdUser) bundle.getSerializable("third");
        }

        // Reads the backup token key, which onDestroy removes when this screen goes away.
        token = SharedPreferencesUtil.getData(this, SharedPreferencesUtil.TOKEN_BAK_KEY,"").toString();

        initView();
    }

    private void initView(){
        CommonUtil.controlKeyboardLayout(llContent, etVerification);
        MyTextWatcher.addEditWatch(etMobile, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field disables both buttons; any text goes to judgePhone with
                // hasFocus true, so an invalid 11-character number gives no toast while the user
                // is still typing.
                if(editable!=null&&!"".equals(editable.toString())){
                    String edittext = editable.toString();
                    judgePhone(edittext, true);
                }else{
                    btnVerification.setEnabled(false);
                    setLoginEnable(false);
                }
            }
        });

        etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // judgePhone is called with false only when focus leaves the field, which lets it
                // show the error icon and toast for an 11-character number that fails validation.
                if(hasFocus==false){
                    judgePhone(etMobile.getText().toString(), hasFocus);
                }
            }
        });

        MyTextWatcher.addEditWatch(etVerification, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The bind button needs exactly six characters here plus a legal phone; for
                // example, a 5-character code keeps it disabled even with a valid number.
                if (editable != null && !"".equals(editable.toString()) && editable.toString().length()==6) {
                    if (CommonUtil.isPhoneLegal(etMobile.getText().toString())) {
                        setLoginEnable(true);
                    } else {
                        setLoginEnable(false);
                    }
                } else {
                    setLoginEnable(false);
                }
                 // Hides the error icon left by a failed bind once the code is edited, but only
                 // while the phone is still legal.
                 if(imgError2.getVisibility()== View.VISIBLE&&CommonUtil.isPhoneLegal(etMobile.getText().toString())){
                    imgError2.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    /**
     * Three cases: a legal number moves focus to the code field, hides imgError1 and enables bind
     * when the code has six characters; an illegal number of length 11 reports an error only when
     * hasFocus is false; any other length clears the icon and disables both buttons. Example: a
     * tenth digit takes the last branch, and an eleventh takes the first or, while typing, the
     * silent second.
     */
    private void judgePhone(String edittext, boolean hasFocus){
        if (CommonUtil.isPhoneLegal(edittext)) {
            etVerification.setFocusable(true);
            etVerification.setFocusableInTouchMode(true);
            etVerification.requestFocus();
            etVerification.setSelection(etVerification.getText().toString().trim().length());
            imgError1.setVisibility(View.INVISIBLE);
            // While a countdown is running, timer is non-null, so typing never re-enables the
            // button; onFinish does and resets timer to null.
            if(timer == null){
                btnVerification.setEnabled(true);
            }
            if(etVerification.getText().length()==6){
                setLoginEnable(true);
            }else{
                setLoginEnable(false);
            }
        } else if (edittext.length() == 11) {
            if(hasFocus==false) {
                imgError1.setVisibility(View.VISIBLE);
                MyToastUtils.makeText(LoginBindPhonePActivity.this, R.string.error_phone_num).show();
                CommonUtil.hideInputWindow(this, etMobile);
            }
        }else{
            imgError1.setVisibility(View.INVISIBLE);
            btnVerification.setEnabled(false);
            setLoginEnable(false);
        }
    }


    /**
     * Sets the colour and enabled state of btnBind together; createUserByThird's callbacks change
     * only the enabled state, leaving the colour as last set here.
     */
    public void setLoginEnable(boolean bool){
        if(bool){
            btnBind.setTextColor(getResources().getColor(R.color.txt_login));
        }else{
            btnBind.setTextColor(getResources().getColor(R.color.txt_unlogin));
        }
        btnBind.setEnabled(bool);
    }

    /**
     * The four ids match the listeners registered in the binding class, each wrapped in a
     * DebouncingOnClickListener.
     */
    @OnClick({R.id.imgBack,R.id.passwordLogin,R.id.btnVerification,R.id.btnBind})
    void viewClick(View view){
        switch (view.getId()){
            case R.id.imgBack:
                finish();
                break;
            case R.id.passwordLogin:
                Intent intentSecurity = new Intent(LoginBindPhonePActivity.this, LoginByPwdActivity.class);
                // When CommonUtil.isPhone is true, the phone variant of the password screen is
                // opened instead, with the same extras.
                if(CommonUtil.isPhone(this)){
                    intentSecurity = new Intent(LoginBindPhonePActivity.this, LoginByPwdPhoneActivity.class);
                }
                intentSecurity.putExtra("phone", etMobile.getText().toString().trim());
                intentSecurity.putExtra("token", token);
                startActivity(intentSecurity);
                break;
            case R.id.btnVerification:
                String cellphoneG = etMobile.getText().toString().trim();
                // An empty field returns before any request; a non-empty but illegal number falls
                // through with no message.
                if(cellphoneG.isEmpty()){
                    return;
                }
                if(CommonUtil.isPhoneLegal(cellphoneG)){
                    // The SMS is requested only through cellphoneExist, so a code is sent only
                    // after the server check succeeds.
                    cellphoneExist(cellphoneG, currentThirdUser.getRegistersource());
                    etVerification.setFocusable(true);
                    etVerification.requestFocus();
                }
                break;
            case R.id.btnBind:
                // No local validation here; the button is clickable only after setLoginEnable or a
                // request callback enabled it, and the server decides the result.
                String cellphone = etMobile.getText().toString().trim();
                String cellphoneCode = etVerification.getText().toString().trim();
                createUserByThird(cellphone, cellphoneCode);
                break;
        }
    }

    /**
     * 获取手机验证码
     */
    private void getVerificationCode(final String phone){

        // The phone is appended as is; the only caller passes a number that already passed
        // isPhoneLegal.
        String  url = ABIApplication.baseUrl + HttpURLUtil.sendCellphoneVcode+"?cellphone="+phone+"&opt=02";

        VolleyHttpService.getInstance().sendGetRequest(url, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult response) {
                super.onResponse(response);
                try {
                    String result = response.getData().toString();
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws if isSuccess is missing, which lands in the catch and shows
                    // the same failure toast.
                    String isSuccess = jsonObject.getString("isSuccess");
                    if ("true".equals(isSuccess)) {
                        MyToastUtils.makeSuccessText(LoginBindPhonePActivity.this, R.string.sms_send_success).show();
                        // The countdown starts only after the server confirms the SMS was sent.
                        startCountdown();
                    }else{
                        MyToastUtils.makeText(LoginBindPhonePActivity.this, R.string.sms_send_failed).show();
                    }
                } catch (Exception e) {
                    MyToastUtils.makeText(LoginBindPhonePActivity.this, R.string.sms_send_failed).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                MyToastUtils.makeText(LoginBindPhonePActivity.this, R.string.sms_send_failed).show();
            }
        });
    }

    private void startCountdown() {
        // Runs 60 seconds with a tick each second; the label uses integer division, so 59 400 ms
        // left shows 59.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Repeated on every tick, which keeps the button disabled for the whole countdown.
                btnVerification.setEnabled(false);
                btnVerification.setText(getResources().getString(R.string.sms_count_down, "" + millisUntilFinished / 1000));

            }

            @Override
            public void onFinish() {
                // Clearing timer lets judgePhone enable the button again on later edits of the
                // phone field.
                timer = null;
                btnVerification.setEnabled(true);
                btnVerification.setText(R.string.verification_get);
            }
        }.start();
    }

    /**
     * A "true" isSuccess goes on to send the SMS; any other value shows ChangeUserDialog, whose
     * success opens the code-login screen (the phone variant on phone devices) with the number
     * filled in. A parse failure shows a network-error toast, and a transport error runs only the
     * listener's default handling.
     */
    private void cellphoneExist(final String newPhone, String thirdType){

        String  url = ABIApplication.baseUrl + HttpURLUtil.cellphoneIsBinded+"?cellphone="+newPhone+"&thirdType="+thirdType;

        VolleyHttpService.getInstance().sendGetRequest(url, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult response) {
                super.onResponse(response);
                try {
                    String result = response.getData().toString();
                    JSONObject jsonObject = new JSONObject(result);
                    String isSuccess = jsonObject.getString("isSuccess");
                    if ("true".equals(isSuccess)) {
                        getVerificationCode(newPhone);
                    }else{
                        new ChangeUserDialog(LoginBindPhonePActivity.this).setCallbackManager(new ChangeUserDialog.DialogCallback() {
                            @Override
                            public void success() {
                                Intent intentSecurity = new Intent(LoginBindPhonePActivity.this, LoginByCodeActivity.class);
                                if(CommonUtil.isPhone(LoginBindPhonePActivity.this)){
                                    intentSecurity = new Intent(LoginBindPhonePActivity.this, LoginByCodePhoneActivity.class);
                                }
                                intentSecurity.putExtra("phone", newPhone);
                                startActivity(intentSecurity);
                            }
                        });
                    }
                } catch (Exception e) {
                    MyToastUtils.makeText(LoginBindPhonePActivity.this, "网络请求失败").show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);

            }
        });
    }


    /**
        * 第三方用户登录创建帐号
     */
    private void createUserByThird(String cellphone,String cellphoneCode){
        // The bind button is disabled in onStart and re-enabled on any response or error, so a
        // second tap cannot send while one request is in flight.
        String  url = ABIApplication.baseUrl + HttpURLUtil.createUserByThird;
        VolleyHttpParamsEntity params = new VolleyHttpParamsEntity();
        params.addParam("cellphone", cellphone);
        params.addParam("cellphonecode",cellphoneCode);
        params.addParam("clientTypt","Android");
        params.addParam("clientSystem", DeviceInfoUtil.getDeviceInfo());
        params.addParam("clientSystemVersion", DeviceInfoUtil.getSystemVersion());
        params.addParam("registersource", currentThirdUser.getRegistersource());
        params.addParam("openid", currentThirdUser.getOpenid());
        params.addParam("unionid", currentThirdUser.getUnionId());
        params.addParam("platformType", currentThirdUser.getPlatformType());
        params.addParam("nickname", currentThirdUser.getNickname());
        params.addParam("sex", currentThirdUser.getSex());
        params.addParam("usertype", "01");
        params.addParam("yhtx", currentThirdUser.getYhtx());

        VolleyHttpService.getInstance().sendPostRequest(url, params, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
                btnBind.setEnabled(false);
            }

            @Override
            public void onResponse(VolleyHttpResult response) {
                super.onResponse(response);
                btnBind.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(response.getData().toString());
                    String isSuccess = jsonObject.getString("isSuccess");
                    if ("true".equals(isSuccess)) {
                        // On success the token at rows.token replaces TOKEN_KEY, EventLogin with
                        // code 3 is broadcast, and this screen closes.
                        String tk = jsonObject.getJSONObject("rows").getString("token");
                        SharedPreferencesUtil.saveData(LoginBindPhonePActivity.this, SharedPreferencesUtil.TOKEN_KEY, tk);
                        EventBus.getDefault().post(new EventLogin(3, ""));
                        finish();
                    }else{
                        // Any server refusal shows imgError2, and msgCode only chooses the toast:
                        // codes outside the four listed show none, and a missing msgCode throws
                        // into the catch's network toast.
                        imgError2.setVisibility(View.VISIBLE);
                        String msgCode = jsonObject.getString("msgCode");
                        if("2".equals(msgCode)||"5".equals(msgCode)){//验证码错误
                            MyToastUtils.makeText(LoginBindPhonePActivity.this, R.string.verification_error).show();
                        }else if("3".equals(msgCode)||"4".equals(msgCode)){
                             MyToastUtils.makeText(LoginBindPhonePActivity.this, R.string.verification_expire).show();
                        }else {
                            imgError2.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    MyToastUtils.makeText(LoginBindPhonePActivity.this, "网络请求失败").show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                btnBind.setEnabled(true);
            }
        });
    }


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEventBus(EventLogin eventLogin){
        // Closes this screen when EventLogin arrives with result code 2; it is delivered on the
        // main thread.
        if(eventLogin.getResult_code()==2){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later onTick and onFinish calls from touching the views of a destroyed
        // activity.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
        // The backup token is removed whenever this screen is destroyed, whether the bind
        // succeeded or the user backed out.
        SharedPreferencesUtil.removeVal(this,SharedPreferencesUtil.TOKEN_BAK_KEY);
    }
}
