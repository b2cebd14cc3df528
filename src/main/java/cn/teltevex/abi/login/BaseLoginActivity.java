/*
 * Runs third-party sign-in for the login screens that extend this activity. setContentView takes
 * the server token from the "token" intent extra or fetches one with initToken, then creates the
 * WeChat API object and hides imgWX when WeChat is not installed. On the QQ path, qqLogin
 * authorises through the Tencent SDK, onActivityResult hands the result to loginListener,
 * getQQUserInfo reads the profile and thirdLoginForQQ posts the openid to the server. wxLogin
 * stores a fresh token under TOKEN_BAK_KEY before it sends a WeChat auth request. Each successful
 * path ends in closeLogin, which notifies HomeActivity, posts a finish event and closes this
 * screen.
 */
package cn.teltevex.abi.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.CustomSizeActivity;
import cn.teltevex.abi.R;
import cn.teltevex.abi.home.HomeActivity;
import cn.teltevex.abi.home.util.QQUtil;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.LoadingUtil;
import cn.teltevex.abi.util.MyToastUtils;
import cn.teltevex.abi.util.MyVolleyRequestListener;
import cn.teltevex.abi.util.SharedPreferencesUtil;
import cn.teltevex.abi.view.CusFntButton;

import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpParamsEntity;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseLoginActivity extends CustomSizeActivity {

    @BindView(R.id.imgBack)
    ImageView imgBack;
    @BindView(R.id.btnLogin)
    CusFntButton btnLogin;

    /**
     * Server token from the intent extra or from initToken; thirdLoginForQQ sends it with its
     * request and saves it on both of its outcomes. initToken is asynchronous, so this stays null
     * until its response arrives.
     */
    protected String token;

    /**
     * Created in setContentView, so wxLogin must not run before the layout is set.
     */
    private IWXAPI wxapi;//微信登陆
    /**
     * Static, so every login screen shares one Tencent instance; qqLogin creates it on first use.
     */
    public static Tencent mTencent;
    protected final int HIDE_LOADING = 1001;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the runtime subclass name, so log lines show the concrete login screen.
        TAG = this.getClass().getSimpleName();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated first, so the findViewById for imgWX below can find its view.
        super.setContentView(layoutResID);

        Bundle bundle = getIntent().getExtras();
        // A missing bundle, a missing "token" key and an empty value all lead to a server request
        // for a new token.
        if (bundle != null) {
            token = bundle.getString("token");
            if(token == null || token.isEmpty()){
                initToken();
            }
        } else {
            initToken();
        }
        //注册到微信
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // The layout must contain imgWX; if WeChat is absent its button is removed rather than
        // left to fail on tap.
        if (!wxapi.isWXAppInstalled()) {
            findViewById(R.id.imgWX).setVisibility(View.GONE);
        }
    }

    //设置登录按钮的状态
    public void setLoginEnable(boolean flag) {
        if (flag) {
            btnLogin.setTextColor(getResources().getColor(R.color.txt_login));
        } else {
            btnLogin.setTextColor(getResources().getColor(R.color.txt_unlogin));
        }
        btnLogin.setEnabled(flag);
    }

    /**
     * 刷新token
     */
    private void initToken() {
        VolleyHttpService.getInstance().sendGetRequest(ABIApplication.baseUrl + HttpURLUtil.initToken, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                if (result.getStatus() != 1) {
                    MyToastUtils.makeText(BaseLoginActivity.this, R.string.error_inittoken).show();
                } else {
                    try {
                        String data = result.getData().toString();
                        JSONObject json = new JSONObject(data);
                        // getString returns the nested object as text, which is why it is parsed a
                        // second time.
                        String rows = json.getString("rows");
                        JSONObject jsonRows = new JSONObject(rows);
                        token = jsonRows.getString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyToastUtils.makeText(BaseLoginActivity.this, R.string.error_inittoken).show();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MyToastUtils.makeText(BaseLoginActivity.this, R.string.error_inittoken).show();
            }
        });
    }

    /**
     * Creates the Tencent instance once; with a still-valid session it skips authorisation and
     * goes straight to reading the profile.
     */
    public void qqLogin() {
        if (mTencent == null)
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        if (!mTencent.isSessionValid()) {//是否授权登录了
            // The authorisation result comes back through onActivityResult, which passes it to
            // loginListener.
            mTencent.login(this, "all", loginListener, true);
            Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
        } else {
            getQQUserInfo(mTencent.getOpenId());
        }
    }

    /**
     * Registers the app, checks that WeChat is installed, then checks that its API level is at
     * least the SDK's SDK_INT. Only after that does it fetch a fresh token and start
     * authorisation.
     */
    public void wxLogin() {
        String APP_ID = "YOUR_WX_APP_ID";
        //将应用的appId注册到微信
        wxapi.registerApp(APP_ID);

        //检测是否安装微信
        if (!wxapi.isWXAppInstalled()) {
            //提醒用户没有安装微信
            MyToastUtils.makeText(this, R.string.toast_wx_uninstalled).show();
            return;
        }
        if (wxapi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.SDK_INT) {
            //发送授权登录信息
            VolleyHttpService.getInstance().sendGetRequest(ABIApplication.baseUrl + HttpURLUtil.initToken, new MyVolleyRequestListener() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onResponse(VolleyHttpResult result) {
                    super.onResponse(result);
                    try {
                        JSONObject json = new JSONObject(result.getData().toString());
                        String rows = json.getString("rows");
                        JSONObject jsonRows = new JSONObject(rows);
                        // A missing "token" key throws before this line, so the auth request is
                        // sent only when the token was parsed. A JSON failure is only printed,
                        // with no toast.
                        String bak_token = jsonRows.getString("token");
                        if (bak_token != null) {
                            // Clears the stored WeChat binding flag, and keeps the new token under
                            // the backup key rather than in the token field.
                            SharedPreferencesUtil.removeVal(BaseLoginActivity.this, SharedPreferencesUtil.KEY_BINDWX);
                            SharedPreferencesUtil.saveData(BaseLoginActivity.this, SharedPreferencesUtil.TOKEN_BAK_KEY, bak_token);//获取新的token，然后再进行微信登录
                            /*
                             * 调用SDK发送授权请求，
                             */
                            final SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            // WeChat returns this state value with the auth response, so the
                            // receiving side can match it.
                            req.state = "wechat_acaeva";
                            wxapi.sendReq(req);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    super.onErrorResponse(volleyError);
                }
            });
        } else {
            MyToastUtils.makeText(this, R.string.toast_wx_update).show();
            return;
        }
    }

    //返回登录界面
    public void closeLogin(boolean flag) {
        Log.i(TAG, "closeLogin flag: " + flag);
        //登录注册页面init主页面
        if (flag) {
            String token = (String) SharedPreferencesUtil.getData(this, SharedPreferencesUtil.TOKEN_KEY, "");
            if (!token.isEmpty()) {
                HomeActivity.getInstance().userInfoCallback(token);
            }

        }
        // Subscribers that handle CODE_FINISH close as well, as userEventBus does for code 2.
        EventBus.getDefault().post(new EventLogin(EventCode.CODE_FINISH, ""));
        Log.i(TAG, "closeLogin finish: ");
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UserLoginActivity", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Only the two QQ login request codes go to the SDK; every result still reaches the
        // superclass.
        if (requestCode == com.tencent.connect.common.Constants.REQUEST_LOGIN ||
                requestCode == com.tencent.connect.common.Constants.REQUEST_APPBAR) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the QQ access token and openid on mTencent, then loads the profile for that openid. A
     * missing "openid" is only printed.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            Log.d(TAG, "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            //获取openid和token
            initOpenidAndToken(values);
            //获取qq用户信息
            try {
                String openId = values.getString("openid");
                getQQUserInfo(openId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * onComplete rejects a null response and an empty JSON object with a failure toast, and passes
     * anything else to doComplete. Subclasses override only doComplete.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                QQUtil.toastMessage(BaseLoginActivity.this, "登录失败", "");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                QQUtil.toastMessage(BaseLoginActivity.this, "登录失败", "");
                return;
            }
            Log.d("qqlogin", response.toString());
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
            QQUtil.toastMessage(BaseLoginActivity.this, "onError: " + e.errorDetail);
            // The error toast and the dialog dismissal happen together; cancellation does nothing.
            QQUtil.dismissDialog();
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * 初始化信息
     */
    private void initOpenidAndToken(JSONObject values) {
        try {
            String token = values.getString("access_token");
            String expires = values.getString("expires_in");
            String openId = values.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
            Log.i(TAG, "initOpenidAndToken error: " + e.getMessage());
        }
    }

    /**
     * 获取qq信息
     */
    private void getQQUserInfo(final String openId) {
        // Without a valid session it only logs, and the loading indicator is not hidden here.
        if (mTencent != null && mTencent.isSessionValid()) {
            Log.i(TAG, "getQQUserInfo: " + openId);
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                    Log.i(TAG, "getQQUserInfo onError: ");
                    hideLoading();
                }

                @Override
                public void onComplete(Object response) {
                    Log.i(TAG, "getQQUserInfo onComplete---" + response);
                    JSONObject json = (JSONObject) response;
                    try {
                        //qq登录
                        String gender = json.getString("gender"); // 获取性别
                        String sex = "0";
                        if ("男".equals(gender)) {
                            sex = "1";
                        } else if ("女".equals(gender)) {
                            sex = "2";
                        }
                        String nickName = json.getString("nickname");//获取QQ名称
                        String yhtx = json.getString("figureurl");//获取qq图像地址
                        // Passes the openid given to this method, not one read from the profile
                        // response.
                        thirdLoginForQQ(openId, nickName, sex, yhtx, "QQ");

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A missing profile key ends the flow here: it hides the loading indicator
                        // and shows no toast.
                        hideLoading();
                    }

                }

                @Override
                public void onCancel() {
                    Log.i(TAG, "onCancel: ");
                    hideLoading();
                }
            };
            UserInfo info = new UserInfo(this, mTencent.getQQToken());
            info.getUserInfo(listener);
        } else {
            Log.i(TAG, "getQQUserInfo session not valid: ");
        }
    }

    /**
     * Only registersource and openid are sent, the openid doubling as unionid. Nickname, sex and
     * avatar are used only when the account must be bound to a phone.
     */
    private void thirdLoginForQQ(final String openid, final String nickName, final String sex, final String yhtx, final String party) {
        Log.i(TAG, "thirdLoginForQQ: ");
        VolleyHttpParamsEntity entity = new VolleyHttpParamsEntity();
        entity.addParam("registersource", party);//第三方来源，QQ等
        entity.addParam("openid", openid);
        entity.addParam("unionid", openid);
        VolleyHttpService.getInstance().sendPostRequest(ABIApplication.baseUrl + HttpURLUtil.thirdLogin, entity, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                // Hides the loading indicator before parsing, so it is hidden on every outcome.
                hideLoading();
                try {
                    String data = result.getData().toString();
                    JSONObject json = new JSONObject(data);
                    // The token must be saved under TOKEN_KEY before closeLogin(true), because
                    // closeLogin reads it back from there.
                    if ("true".equals(json.getString("isSuccess"))) {   //判断是否登录成功
                        SharedPreferencesUtil.saveData(BaseLoginActivity.this, SharedPreferencesUtil.TOKEN_KEY, token);
                        closeLogin(true);
                    } else {
                        // msgCode "1" opens the bind-phone screen, in its phone or tablet layout,
                        // with the QQ profile as a ThirdUser. The server message is shown on every
                        // failure, whether or not that screen opens.
                        if (json.getString("msgCode").equals("1")) {
                            SharedPreferencesUtil.saveData(BaseLoginActivity.this, SharedPreferencesUtil.TOKEN_BAK_KEY, token);
                            Intent intent = new Intent(BaseLoginActivity.this, CommonUtil.isPhone(BaseLoginActivity.this) ? LoginBindPhonePActivity.class : LoginBindPhoneActivity.class);
                            intent.putExtra("party", "QQ");
                            ThirdUser user = new ThirdUser();
                            user.setNickname(nickName);
                            user.setOpenid(openid);
                            user.setUnionId(openid);
                            user.setPlatformType("YDD");
                            user.setRegistersource("QQ");
                            user.setSex(sex);
                            user.setYhtx(yhtx);
                            intent.putExtra("third", user);
                            startActivity(intent);
                        }
                        MyToastUtils.makeText(BaseLoginActivity.this, json.getString("message")).show();
                    }
                } catch (Exception e) {
                    // A non-JSON body or a missing isSuccess, msgCode or message key ends here
                    // with the login_failed toast.
                    MyToastUtils.makeText(BaseLoginActivity.this, R.string.login_failed).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
                MyToastUtils.makeText(BaseLoginActivity.this, R.string.login_failed).show();
            }
        });
    }

    /**
     * EventBus接收返回的登录状态，以确定返回哪个页面
     *
     * @param eventLogin
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEventBus(EventLogin eventLogin) {
        // Only codes 2 (finish) and 3 (close login and load the home user) are handled; any other
        // code is ignored.
        switch (eventLogin.getResult_code()) {
            case 2:
                //finish登录注册页面
                finish();
                break;
            case 3:
                //登录注册页面init主页面
                closeLogin(true);
                break;
        }

    }

    /**
     * Both methods go through LoadingUtil.getInstance(this), so show and hide act on the same
     * indicator.
     */
    public void showLoading(String msg) {
        LoadingUtil.getInstance(this).show(msg);
    }

    public void hideLoading() {
        LoadingUtil.getInstance(this).hide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
