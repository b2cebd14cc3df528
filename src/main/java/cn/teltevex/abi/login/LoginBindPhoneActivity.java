/*
 * Binds a third-party login, marked by the "party" extra as WX or QQ and carried as a ThirdUser in
 * the "third" extra, to a phone number verified by SMS code. onCreate reads the extras and a
 * backup token from preferences, and two text watchers keep the send and bind buttons enabled only
 * for a legal number and, for binding, a six-character code. Tapping send first asks the server
 * about the number through cellphoneExist. If the server answers isSuccess, getVerificationCode
 * requests the SMS and startCountdown locks the button for a minute; otherwise a ChangeUserDialog
 * callback can open code login. Tapping bind posts createUserByThird, which on success saves the
 * returned token, posts EventLogin(3) and finishes. The timer and token fields are shared by these
 * steps, and onDestroy cancels the timer and deletes the backup token.
 */
package cn.teltevex.abi.login;

import android.content.Intent;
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
 * 第三方登陆绑定
 */

public class LoginBindPhoneActivity extends CustomSizeActivity {
    /**
     * These view fields are assigned by LoginBindPhoneActivity_ViewBinding and set back to null by
     * its unbind.
     */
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
    @BindView(R.id.btnBind)
    Button btnBind;
    @BindView(R.id.txtBindDes)
    TextView txtBindDes;

    /**
     * Null while no countdown is running, so the mobile watcher can enable the send button;
     * onFinish clears it when the countdown ends.
     */
    protected CountDownTimer timer;
    /**
     * Backup token read from TOKEN_BAK_KEY in onCreate. It is sent with every request made here
     * and passed to password login, and is the empty string when nothing is stored.
     */
    private String token = "";
    /**
     * Set from the "party" extra; only the values WX and QQ change the description text.
     */
    private String partyType = "";
    /**
     * Set from the "third" extra. The send-code and bind actions both read its fields, so it has
     * to be supplied.
     */
    private ThirdUser currentThirdUser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_bind_phone);
        Bundle bundle = getIntent().getExtras();
        // With no extras, partyType stays empty, the description keeps its layout text and
        // currentThirdUser stays null.
        if (bundle != null) {
            partyType = bundle.getString("party");
            if ("WX".equals(partyType)) {
                txtBindDes.setText(getResources().getString(R.string.title_bind_phone_des, "微信账号"));
            } else if ("QQ".equals(partyType)) {
                txtBindDes.setText(getResources().getString(R.string.title_bind_phone_des, "QQ账号"));
            }
            currentThirdUser = (ThirdUser)bundle.getSerializable("third");
        }
        // The default "" is stored when the key is absent.
        token = SharedPreferencesUtil.getData(this,SharedPreferencesUtil.TOKEN_BAK_KEY,"").toString();
        initView();
    }


    /**
     * 初始化View
     */
    private void initView() {
        CommonUtil.controlKeyboardLayout(llContent,btnBind);
        MyTextWatcher.addEditWatch(etMobile, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The send button is only enabled here while no countdown is running, so editing
                // the number cannot cut a running countdown short.
                if(editable!= null && !"".equals(editable.toString()) && CommonUtil.isPhoneLegal(editable.toString())){
                    if(timer==null) {
                        btnVerification.setEnabled(true);
                    }
                    // Binding needs a legal number and a code of exactly six characters; with the
                    // code "12345" the bind button stays disabled.
                    if(etVerification.getText().length() == 6){
                        btnBind.setEnabled(true);
                    }else{
                        btnBind.setEnabled(false);
                    }
                }else{
                    // An illegal or empty number disables both buttons, even while a countdown is
                    // running.
                    btnVerification.setEnabled(false);
                    btnBind.setEnabled(false);
                }
            }
        });
        MyTextWatcher.addEditWatch(etVerification, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Uses the same rule as the mobile watcher, checked from the code side, so
                // whichever field is edited last decides the bind button.
                if(editable!= null && !"".equals(editable.toString()) &&
                        editable.toString().length() ==6 && CommonUtil.isPhoneLegal(etMobile.getText().toString().trim())){
                    btnBind.setEnabled(true);
                }else{
                    btnBind.setEnabled(false);
                }
                // Any edit of the code hides the error text left by a failed bind attempt.
                if(txtError.getVisibility() == View.VISIBLE){
                    txtError.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Only result code 2 closes this screen; on its own success this class posts code 3 instead.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEventBus(EventLogin event){
        if(event.getResult_code() == 2){
            finish();
        }
    }

    @OnClick({R.id.imgBack,R.id.passwordLogin,R.id.btnVerification,R.id.btnBind})
    void viewClick(View view){
        switch (view.getId()){
            case R.id.imgBack:
                finish();
                break;
            case R.id.passwordLogin:
                // Hands the typed number and the backup token to the password-login screen.
                Intent intent = new Intent(this,LoginByPwdActivity.class);
                intent.putExtra("phone",etMobile.getText().toString().trim());
                intent.putExtra("token",token);
                startActivity(intent);
                break;
            case R.id.btnVerification:
                String phone = etMobile.getText().toString().trim();
                if(!phone.isEmpty() && CommonUtil.isPhoneLegal(phone) ) {
                        // The SMS itself is only requested once cellphoneExist gets isSuccess
                        // "true" back from the server.
                        cellphoneExist(phone,currentThirdUser.getRegistersource());
                        // Focus moves to the code field at once, without waiting for the server's
                        // answer.
                        etVerification.setFocusable(true);
                        etVerification.requestFocus();
                }
                break;
            case R.id.btnBind:
                // Nothing is checked here; the watchers enable this button only for a legal number
                // and a six-character code.
                createUserByThird(etMobile.getText().toString().trim(),etVerification.getText().toString().trim());
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode(String phone) {
        // GET request made with the backup token. An isSuccess of "true" shows a success toast and
        // starts the countdown, while any other value, a parse exception or a network error shows
        // the send-failed toast.
        String url = ABIApplication.baseUrl+ HttpURLUtil.sendCellphoneVcode + "?cellphone=" + phone +"&opt=02";
        VolleyHttpService.getInstance().sendGetRequest(url, token,new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                    try {
                        String response = result.getData().toString();
                        JSONObject jsonObject = new JSONObject(response);
                        if("true".equals(jsonObject.getString("isSuccess"))){
                            MyToastUtils.makeSuccessText(LoginBindPhoneActivity.this,R.string.sms_send_success).show();
                            // The countdown starts only after the server confirms the send, so a
                            // failed request leaves the button usable.
                            startCountdown();
                        }else{
                            MyToastUtils.makeText(LoginBindPhoneActivity.this,R.string.sms_send_failed).show();
                        }
                    }catch (Exception e){
                            MyToastUtils.makeText(LoginBindPhoneActivity.this,R.string.sms_send_failed).show();
                    }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MyToastUtils.makeText(LoginBindPhoneActivity.this,R.string.sms_send_failed).show();
            }
        });
    }

    private void startCountdown(){
    // Runs 60,000 ms with 1,000 ms ticks, and the label shows whole seconds by integer division;
    // for example 59,400 ms left is shown as 59.
    timer = new CountDownTimer(60*1000,1000){
        @Override
        public void onTick(long millisUntilFinished) {
            btnVerification.setEnabled(false);
            btnVerification.setText(getResources().getString(R.string.sms_count_down,""+millisUntilFinished/1000));
        }

        @Override
        public void onFinish() {
            // Clearing the field lets the mobile watcher enable the send button again on later
            // edits.
            timer = null;
            btnVerification.setEnabled(true);
            btnVerification.setText(R.string.verification_get);
        }
    }.start();

    }


    private void cellphoneExist(final String newPhone,String thirdType) {
        // thirdType carries the third user's registersource alongside the number being checked.
        String url = ABIApplication.baseUrl+ HttpURLUtil.cellphoneIsBinded + "?cellphone=" + newPhone+"&thirdType="+thirdType;
        VolleyHttpService.getInstance().sendGetRequest(url, token,new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                try {
                    String response = result.getData().toString();
                    JSONObject jsonObject = new JSONObject(response);
                    // isSuccess "true" continues to the SMS request. Any other value builds a
                    // ChangeUserDialog whose success callback opens code login with this number,
                    // using LoginByCodePhoneActivity when CommonUtil.isPhone is true and
                    // LoginByCodeActivity otherwise.
                    if("true".equals(jsonObject.getString("isSuccess"))){
                        getVerificationCode(newPhone);
                    }else{
                        ChangeUserDialog dialog =new ChangeUserDialog(LoginBindPhoneActivity.this);
                        dialog.setCallbackManager(new ChangeUserDialog.DialogCallback() {
                            @Override
                            public void success() {
                                Intent verifyIntent = new Intent(LoginBindPhoneActivity.this,LoginByCodeActivity.class);
                                if(CommonUtil.isPhone(LoginBindPhoneActivity.this)){
                                    verifyIntent = new Intent(LoginBindPhoneActivity.this,LoginByCodePhoneActivity.class);
                                }
                                verifyIntent.putExtra("phone",newPhone);
                                startActivity(verifyIntent);
                            }
                        });
                    }
                }catch (Exception e){
                    MyToastUtils.makeText(LoginBindPhoneActivity.this,"网络请求失败").show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only the listener's default handling runs here; this screen shows no toast of
                // its own for the error.
                super.onErrorResponse(volleyError);
            }
        });
    }

    private void createUserByThird(String phone,String verCode) {
        // The body combines the typed number and code, device details from DeviceInfoUtil, and
        // fields copied from currentThirdUser.
        String url = ABIApplication.baseUrl+ HttpURLUtil.createUserByThird ;
        VolleyHttpParamsEntity params = new VolleyHttpParamsEntity();
        params.addParam("cellphone",phone);
        params.addParam("cellphonecode",verCode);
        params.addParam("clientTypt","Android");
        params.addParam("clientSystem", DeviceInfoUtil.getDeviceInfo());
        params.addParam("clientSystemVersion",DeviceInfoUtil.getSystemVersion());
        params.addParam("registersource",currentThirdUser.getRegistersource());
        params.addParam("openid",currentThirdUser.getOpenid());
        params.addParam("unionid",currentThirdUser.getUnionId());
        params.addParam("platformType",currentThirdUser.getPlatformType());
        params.addParam("nickname",currentThirdUser.getNickname());
        params.addParam("sex",currentThirdUser.getSex());
        params.addParam("usertype","01");
        params.addParam("yhtx",currentThirdUser.getYhtx());


        VolleyHttpService.getInstance().sendPostRequest(url ,params, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
                // The bind button is disabled for the whole request and enabled again on both the
                // response and the error path, which blocks double submission.
                btnBind.setEnabled(false);
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                btnBind.setEnabled(true);
                try{
                    JSONObject jsonObject = new JSONObject(result.getData().toString());
                    if ("true".equals(jsonObject.getString("isSuccess"))) {
                        // The new token is read from rows and saved under TOKEN_KEY, apart from
                        // the backup key. EventLogin(3,"") is then posted and this screen
                        // finishes.
                        JSONObject object = jsonObject.getJSONObject("rows");
                        String token = object.getString("token");
                        SharedPreferencesUtil.saveData(LoginBindPhoneActivity.this, SharedPreferencesUtil.TOKEN_KEY, token);
                        EventBus.getDefault().post(new EventLogin(3,""));
                        finish();
                    }else{
                        // msgCode 2 or 5 shows verification_error and 3 or 4 shows
                        // verification_expire. Any other code shows a generic bind-failed text,
                        // and the next edit of the code field hides it again.
                        txtError.setVisibility(View.VISIBLE);
                        String msgCode = jsonObject.getString("msgCode");
                        if("2".equals(msgCode) || "5".equals(msgCode)){
                            txtError.setText(R.string.verification_error);
                        }else if("3".equals(msgCode) || "4".equals(msgCode)){
                            txtError.setText(R.string.verification_expire);
                        }else{
                            txtError.setText("绑定失败");
                        }
                    }
                }catch (Exception e){
                    MyToastUtils.makeText(LoginBindPhoneActivity.this,"网络请求失败").show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                btnBind.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from updating the button after the activity is
        // gone.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
        // The backup token is deleted whatever the outcome, so it is available only while this
        // screen exists.
        SharedPreferencesUtil.removeVal(this,SharedPreferencesUtil.TOKEN_BAK_KEY);
    }
}
