/*
 * Receives WeChat SDK callbacks, turning an authorization result into either a third-party login
 * or an account binding for the embedded web page, and turning a share result into a broadcast. On
 * auth success the code is exchanged for an access token and open id (getAccessToken), which fetch
 * the WeChat profile (getUserInfo). The KEY_BINDWX preference then chooses between checking and
 * binding the account (bindThirdPartUser) or logging in (thirdLoginForWX). Each step runs in a
 * Volley callback and starts the next, and the auth and share paths end by calling finish. The
 * token field is loaded once in onCreate, sent with the login request and saved when that request
 * succeeds.
 */
package cn.teltevex.abi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.R;
import cn.teltevex.abi.home.HomeActivity;
import cn.teltevex.abi.login.EventLogin;
import cn.teltevex.abi.login.LoginBindPhoneActivity;
import cn.teltevex.abi.login.LoginBindPhonePActivity;
import cn.teltevex.abi.login.ThirdUser;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.MyToastUtils;
import cn.teltevex.abi.util.MyVolleyRequestListener;
import cn.teltevex.abi.util.SharedPreferencesUtil;
import cn.teltevex.afframework.config.server.ServerConfig;
import cn.teltevex.aflibraries.utils.DeviceInfoUtil;
import cn.teltevex.aflibraries.utils.Logger;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpParamsEntity;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信授权跳转
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate only on a fresh start; onNewIntent sends later intents through this same
     * instance.
     */
    private IWXAPI api;

    /**
     * Read from TOKEN_BAK_KEY in onCreate, defaulting to an empty string; sent with the login
     * request and, when that succeeds, copied into TOKEN_KEY.
     */
    private String token;
    private String TAG = WXEntryActivity.class.getSimpleName();

    /**
     * On a fresh start this loads the layout and backup token, creates the API object and hands it
     * the launching intent, which calls onReq or onResp on this activity. When the activity is
     * recreated from saved state it finishes at once without handling anything.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            setContentView(R.layout.activity_wx);
            token = (String) SharedPreferencesUtil.getData(WXEntryActivity.this, SharedPreferencesUtil.TOKEN_BAK_KEY, "");
            api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            api.handleIntent(getIntent(), this);
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this one, then dispatches it
        // the same way onCreate does.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not processed; the activity just closes.
        finish();
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        // The type separates authorization responses, which are cast to SendAuth.Resp in the
        // ERR_OK case, from share responses, which the existing comment marks as type 2; no other
        // type is handled here.
        int type = resp.getType();
        if (type == 1) {
            int errCode = resp.errCode;
            switch (errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // 用户取消
                    Logger.getLogger().d("用户取消");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    // 用户拒绝授权
                    Logger.getLogger().d("用户拒绝授权");
                    finish();
                    break;
                // Only this case continues the chain; cancel, denial and any other error code
                // close the activity without a message to the user.
                case BaseResp.ErrCode.ERR_OK:
                    // 用户同意
                    SendAuth.Resp resp0 = (SendAuth.Resp) resp;
                    String code = resp0.code;
                    // 通过code获取access_token
                    getAccessToken(code);
                    break;
                default:
                    finish();
                    break;
            }
        } else if (type == 2) {
            // 微信分享回调
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Receivers registered for this action learn that a share succeeded; a failed
                // share sends no broadcast and only closes the activity.
                sendBroadcast(new Intent(ABIApplication.WXSHARE_ACTION_SUCCESS));
            } else {
                int errCode = resp.errCode;
            }
            finish();
        }
    }


    /**
     * 通过code获取accesstoken
     *
     * @param code
     */
    private void getAccessToken(String code) {
        String AppID = "YOUR_WX_APP_ID";
        String AppSecret = "YOUR_WX_APP_SECRET";
        // Builds the token-exchange URL from the configured WXApiServer base, the app id and
        // secret, the code and grant_type=authorization_code.
        String url = ServerConfig.getInstance().getServerUrl("WXApiServer") + "/oauth2/access_token?appid=" + AppID +
                "&secret=" + AppSecret + "&code=" + code + "&grant_type=authorization_code";
        VolleyHttpService.getInstance().sendGetRequest(url, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                try {
                    JSONObject obj = new JSONObject(result.getData().toString());
                    String accessToken = "";
                    String openID = "";
                    // Any body containing an errcode key counts as failure, whatever its value. A
                    // body without access_token or openid makes getString throw, and the catch
                    // turns that into the same toast and finish.
                    if (obj.has("errcode")) {
                        String errcode = obj.getString("errcode");
                        MyToastUtils.makeText(WXEntryActivity.this, R.string.toast_e_wx_auth).show();
                        finish();
                    } else {
                        //无错误
                        accessToken = obj.getString("access_token");
                        openID = obj.getString("openid");
                        // 通过accessToken查询用户信息
                        getUserInfo(accessToken, openID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.getLogger().e(e.toString());
                    MyToastUtils.makeText(WXEntryActivity.this, R.string.toast_e_wx_auth).show();
                    finish();
                }

            }

            // Network and HTTP errors end the flow with the same authorization-failed toast.
            @Override
            public void onErrorResponse(VolleyError error) {
                MyToastUtils.makeText(WXEntryActivity.this, R.string.toast_e_wx_auth).show();
                finish();
            }
        });
    }

    /**
     * 获取用户信息
     *
     * @param accessToken
     * @param openID
     */
    private void getUserInfo(String accessToken, final String openID) {
        // The profile request uses the access token and open id returned by the previous step.
        String url = ServerConfig.getInstance().getServerUrl("WXApiServer") + "/userinfo?access_token=" + accessToken
                + "&openid=" + openID;

        // 将请求加入到队列中
        VolleyHttpService.getInstance().getRequestQueue().add(new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    // The body is re-decoded before parsing. ISO-8859-1 maps each character back
                    // to a single byte, so getBytes recovers the raw bytes of a body that was read
                    // as ISO-8859-1, and new String reads them as UTF-8, which keeps non-ASCII
                    // nicknames intact. An unsupported charset or bad JSON lands in the catch
                    // below.
                    @Override
                    public void onResponse(String response) {
                        // 处理服务器的响应
                        try {
                            // 微信编码格式
                            String gbkeStr = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            Log.i(TAG, "onResponse: " + gbkeStr);
                            JSONObject obj = new JSONObject(gbkeStr);
                            String OpenId = "";
                            String UnionID = "";
                            String NickName = "";
                            String uesrSex = "";
                            String yhtx = "";
                            // As in the token step, the presence of errcode alone marks failure;
                            // errcode and errmsg are only logged.
                            if (obj.has("errcode")) {
                                //获取用户信息出错
                                String errcode = obj.getString("errcode");
                                String errmsg = obj.getString("errmsg");
                                Logger.getLogger().d(errcode + "..." + errmsg);
                                MyToastUtils.makeText(WXEntryActivity.this, R.string.toast_e_wx_getinfo).show();
                                finish();
                            } else {
                                // 获得用户信息
                                OpenId = obj.getString("openid");
                                // A missing unionid, nickname, sex or headimgurl throws
                                // JSONException, which goes to the generic catch that reports
                                // according to the bind flag.
                                UnionID = obj.getString("unionid");
                                NickName = obj.getString("nickname");
                                //微信返回值为1代表男，其余按2处理
                                int _sex =obj.getInt("sex");
                                // Example: sex 1 gives "1", while 2 and 0 both give "2".
                                if (_sex==1){
                                    uesrSex = "1";
                                }else {
                                    uesrSex = "2";
                                }

                                //头像
                                yhtx = obj.getString("headimgurl");

                                // The KEY_BINDWX preference, defaulting to false, selects the
                                // binding flow for the web page; without it the profile is used to
                                // log in.
                                if((boolean)SharedPreferencesUtil.getData(WXEntryActivity.this, SharedPreferencesUtil.KEY_BINDWX, false)){
                                    //webview绑定微信流程,  判断此微信是否存过
                                    final String params = "openId=" + UnionID + "&thirdPartyType=WX";
                                    String url = ABIApplication.baseUrl + HttpURLUtil.thirdPartyExist + "?" + params;
                                    // This local token, read from TOKEN_KEY, shadows the field,
                                    // which holds the TOKEN_BAK_KEY value.
                                    String token = (String) SharedPreferencesUtil.getData(WXEntryActivity.this, SharedPreferencesUtil.TOKEN_KEY, "");
                                    // The profile variables are reassigned above, so they are not
                                    // effectively final. They must be copied into final locals
                                    // before the anonymous listener can capture them.
                                    final String finalOpenID = OpenId;
                                    final String finalUnionID = UnionID;
                                    final String finalYhtx = yhtx;
                                    final String finalNickName = NickName;
                                    final String finalUesrSex = uesrSex;
                                    VolleyHttpService.getInstance().sendGetRequest(url, token, new MyVolleyRequestListener() {
                                        @Override
                                        public void onStart() {
                                            super.onStart();
                                        }

                                        @Override
                                        public void onResponse(VolleyHttpResult result) {
                                            super.onResponse(result);

                                            try {
                                                String data = result.getData().toString();
                                                JSONObject obj = new JSONObject(data);
                                                String isSucess = obj.getString("isSuccess");
                                                // isSuccess "true" means the account already exists,
                                                // so the web page gets a failure message instead of
                                                // a bind request. Any other value proceeds to
                                                // bindThirdPartUser, which finishes the activity
                                                // itself.
                                                if ("true".equals(isSucess)) {
                                                    //微信绑定过
                                                    HomeActivity.getInstance().callJSFunc(
                                                            "bindThirdPartyCallback",
                                                            "{\"isSuccess\": false, \"msg\": \"此微信账户信息已经存在\"  }"
                                                    );
                                                    finish();
                                                } else {
                                                    //新用户 去绑定
                                                    bindThirdPartUser(finalOpenID, finalUnionID, finalNickName, finalUesrSex, finalYhtx);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // Unparsable replies and request errors both report
                                                // the generic bind failure to the web page before
                                                // closing.
                                                HomeActivity.getInstance().callJSFunc(
                                                        "bindThirdPartyCallback",
                                                        "{\"isSuccess\": false, \"msg\": \"绑定微信失败\"  }"
                                                );
                                                finish();
                                            }
                                        }

                                        @Override
                                        public void onErrorResponse(
                                                VolleyError error) {
                                            super.onErrorResponse(error);
                                            HomeActivity.getInstance().callJSFunc(
                                                    "bindThirdPartyCallback",
                                                    "{\"isSuccess\": false, \"msg\": \"绑定微信失败\"  }"
                                            );
                                            finish();
                                        }
                                    });


                                    // The flag is cleared as soon as the check is queued, before
                                    // its reply arrives, so a later authorization takes the login
                                    // branch unless the flag is set again.
                                    SharedPreferencesUtil.removeVal(WXEntryActivity.this, SharedPreferencesUtil.KEY_BINDWX);
                                } else {
                                    //无此标志，则走第三方登录流程
                                    thirdLoginForWX(OpenId, UnionID, NickName, uesrSex, yhtx);
                                }


                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.getLogger().e(e.toString());
                            // The flag is read again because the exception may come before it is
                            // cleared. While it is set, the failure goes to the web page callback;
                            // otherwise it goes to a toast.
                            if ((boolean) SharedPreferencesUtil.getData(WXEntryActivity.this, SharedPreferencesUtil.KEY_BINDWX, false)) {
                                HomeActivity.getInstance().callJSFunc(
                                        "bindThirdPartyCallback",
                                        "{\"isSuccess\": false, \"msg\": \"微信用户信息获取失败，请重试！\"  }"
                                );
                            } else {
                                MyToastUtils.makeText(WXEntryActivity.this, R.string.toast_e_wx_getinfo).show();
                            }
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            // A failed profile request only shows a toast, even when the bind flow is active, so
            // the web page callback is not called on this path.
            @Override
            public void onErrorResponse(VolleyError error) {
                // 错误处理
                MyToastUtils.makeText(WXEntryActivity.this, R.string.toast_e_wx_getinfo).show();
                finish();
            }
        }));
    }

    /**
     * 微信登录
     */
    private void thirdLoginForWX(String OpenId,String unionId,String name,String sex,String yhtx) {
        // Logs in with only the source, open id and union id; the nickname, sex and avatar are
        // kept for the bind-phone screen in case the account is unknown.
        VolleyHttpParamsEntity params = new VolleyHttpParamsEntity();
        params.addParam("registersource", "WX");
        params.addParam("openid", OpenId);
        params.addParam("unionid", unionId);

        // 发送请求
        VolleyHttpService.getInstance().sendPostRequest(
                ABIApplication.baseUrl + HttpURLUtil.thirdLogin, params, token, new MyVolleyRequestListener() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        MyToastUtils.makeText(WXEntryActivity.this, R.string.login_failed).show();
                        finish();
                    }

                    @Override
                    public void onResponse(VolleyHttpResult result) {
                        super.onResponse(result);
                        try {
                            JSONObject object = new JSONObject(result.getData().toString());
                            // On success the token field is stored under TOKEN_KEY and an
                            // EventLogin is posted on the default EventBus for its subscribers.
                            if ("true".equals(object.getString("isSuccess"))) {
                                SharedPreferencesUtil.saveData(WXEntryActivity.this, SharedPreferencesUtil.TOKEN_KEY, token);
                                EventBus.getDefault().post(new EventLogin(3, ""));
                            } else {
                                String error = object.getString("msgCode");

                                // msgCode "1" opens the phone-binding screen, with the phone or
                                // non-phone variant chosen by CommonUtil.isPhone, carrying a
                                // ThirdUser built from the profile. For every failure code the
                                // server's message is shown as a toast.
                                if (error.equals("1")) {
                                    // 系统未注册该第三方账户
                                    Intent intent = new Intent(WXEntryActivity.this, CommonUtil.isPhone(WXEntryActivity.this) ? LoginBindPhonePActivity.class : LoginBindPhoneActivity.class);
                                    intent.putExtra("party", "WX");
                                    ThirdUser third = new ThirdUser();
                                    third.setNickname(name);
                                    third.setOpenid(OpenId);
                                    third.setUnionId(unionId);
                                    third.setPlatformType("YDD");
                                    third.setRegistersource("WX");
                                    third.setSex(sex);
                                    third.setYhtx(yhtx);
                                    intent.putExtra("third", third);
                                    WXEntryActivity.this.startActivity(intent);
                                }
                                MyToastUtils.makeText(WXEntryActivity.this, object.getString("message")).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyToastUtils.makeText(WXEntryActivity.this, R.string.login_failed).show();
                        }
                        // Runs after success, failure and parse errors alike, so the activity
                        // closes behind any bind-phone screen it started.
                        finish();
                    }

                });
    }


    /**
     * 绑定微信用户
     *
     * @param openID
     * @param UnionID
     * @param nickName
     * @param uesrSex
     * @param yhtx
     */
    private void bindThirdPartUser(String openID, String UnionID, String nickName, String uesrSex, String yhtx) {
        // Sends device details, the WeChat identifiers with fixed registersource and platformType,
        // and the profile fields to the bind endpoint, authorised with the TOKEN_KEY token.
        VolleyHttpParamsEntity entity = new VolleyHttpParamsEntity();
        entity.addParam("clientTypt", "Android");
        entity.addParam("clientSystem", DeviceInfoUtil.getDeviceInfo());
        entity.addParam("clientSystemVersion", DeviceInfoUtil.getSystemVersion());

        entity.addParam("registersource", "WX");
        entity.addParam("openid", openID);
        entity.addParam("unionid", UnionID);
        entity.addParam("platformType", "YDD");

        entity.addParam("nickname", nickName);
        entity.addParam("sex", uesrSex);
        entity.addParam("usertype", "01");
        entity.addParam("yhtx", yhtx);
        //请求绑定微信用户
        String token = (String) SharedPreferencesUtil.getData(
                WXEntryActivity.this, SharedPreferencesUtil.TOKEN_KEY,
                "");
        VolleyHttpService.getInstance().sendPostRequest(
                ABIApplication.baseUrl + HttpURLUtil.thirdPartyBind, entity, token,
                new MyVolleyRequestListener() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    // Every outcome of the bind request is reported to the web page through
                    // bindThirdPartyCallback, and then the activity closes.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        HomeActivity.getInstance().callJSFunc(
                                "bindThirdPartyCallback",
                                "{\"isSuccess\": false, \"msg\": \"绑定微信失败\"  }"
                        );
                        finish();
                    }

                    @Override
                    public void onResponse(VolleyHttpResult result) {
                        super.onResponse(result);
                        try {
                            String data = result.getData().toString();
                            JSONObject obj = new JSONObject(data);
                            String isSucess = obj.getString("isSuccess");
                            if ("true".equals(isSucess)) {
                                // Here isSucess is always "true", so the callback argument becomes
                                // {"isSuccess": true  } with no msg field.
                                Logger.getLogger().i("绑定微信用户成功");
                                //微信绑定成功回调
                                HomeActivity.getInstance().callJSFunc(
                                        "bindThirdPartyCallback",
                                        "{\"isSuccess\": " + isSucess + "  }"
                                );

                            } else {
                                Logger.getLogger().e("创建微信用户失败");
                                //微信绑定失败回调
                                HomeActivity.getInstance().callJSFunc(
                                        "bindThirdPartyCallback",
                                        "{\"isSuccess\": false, \"msg\": \"绑定微信失败\"  }"
                                );

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            HomeActivity.getInstance().callJSFunc(
                                    "bindThirdPartyCallback",
                                    "{\"isSuccess\": false, \"msg\": \"绑定微信失败\"  }"
                            );
                        }
                        finish();
                    }
                }
        );
    }
}
