/*
 * Activity base class that links a WeChat or QQ account to the signed-in user. `bindWX` checks the
 * WeChat client and sends an authorization request; the reply is handled outside this class.
 * `bindQQ` sets a `BindQQ` preference flag and starts QQ login. The result comes back through
 * `onActivityResult` into `loginListener`, which stores the token and openid on the shared
 * `Tencent` object and then fetches the QQ profile. While the flag is set, the server is asked
 * whether the openid is already bound; if it is not, the profile is posted to the bind endpoint.
 * Every outcome of both server calls is reported to the page through the JS function
 * `bindThirdPartyCallback`.
 */
package cn.teltevex.abi.home;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.home.util.QQUtil;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.MyVolleyRequestListener;
import cn.teltevex.abi.util.SharedPreferencesUtil;
import cn.teltevex.aflibraries.utils.DeviceInfoUtil;
import cn.teltevex.aflibraries.utils.Logger;

import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpParamsEntity;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;
import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountHelper extends HomeBaseActivity {
    /**
     * Static, so one QQ session is shared by all instances. It is created on the first `bindQQ`
     * call, and `initOpenidAndToken` fills in its token and openid.
     */
    public static Tencent mTencent;
    private IWXAPI wxapi;

    /**
     * 绑定微信
     */
    public void bindWX() {
        // The WeChat API object is created and registered once per activity instance, then reused
        // on later calls.
        if (wxapi == null) {
            wxapi = WXAPIFactory.createWXAPI(UserAccountHelper.this, "YOUR_WX_APP_ID", true);
            wxapi.registerApp("YOUR_WX_APP_ID");
        }
        if (!wxapi.isWXAppInstalled()) {//判断微信客户端是否安装
            toastShow("请先安装微信应用");
            return;
        }
        // Binding is refused when the installed client's supported API level is below the SDK's
        // `SDK_INT`.
        if (wxapi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.SDK_INT) {//判断微信版本是否支持第三方登录
            toastShow("请先更新微信应用");
            return;
        }
        // Before sending, the `KEY_BINDWX` preference is set to true. The request asks for scope
        // `snsapi_userinfo` with a fixed state string.
        SendAuth.Req req = new SendAuth.Req();
        //授权读取用户信息 获取code
        SharedPreferencesUtil.saveData(UserAccountHelper.this,SharedPreferencesUtil.KEY_BINDWX, true);
        req.scope = "snsapi_userinfo";
        req.state = "wechat_acaeva";
        wxapi.sendReq(req);
    }

    /**
     * 绑定QQ
     */
    public void bindQQ() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", UserAccountHelper.this);
        }
        // `updateUserInfo` reads this flag later and runs the server check only while it is true;
        // it is removed there once the check request has been sent.
        SharedPreferencesUtil.saveData(UserAccountHelper.this,SharedPreferencesUtil.BindQQ, true);
        // Starts QQ login with scope `"all"`; the result returns through `onActivityResult`, which
        // passes it to `loginListener`.
        mTencent.login(UserAccountHelper.this, "all", loginListener, true);
    }


    /**
     * qq登陆回调监听
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            Log.d(TAG, "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            // The token must be stored first, because `updateUserInfo` goes on only when
            // `mTencent` reports a valid session; a missing `"openid"` key throws and is only
            // printed.
            initOpenidAndToken(values);
            try {
                updateUserInfo(values.getString("openid"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only QQ login and app-bar request codes are passed to the QQ SDK; `super` still receives
        // every result.
        if (requestCode == Constants.REQUEST_LOGIN || requestCode == Constants.REQUEST_APPBAR) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Sets the session only when all three values are non-empty. A missing key throws
     * `JSONException`, which is logged and leaves the session as it was, so `updateUserInfo` may
     * then find no valid session.
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString(Constants.PARAM_ACCESS_TOKEN);
            String expires = jsonObject.getString(Constants.PARAM_EXPIRES_IN);
            String openId = jsonObject.getString(Constants.PARAM_OPEN_ID);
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
     * 获取QQ用户信息并检查是否已绑定
     */
    private void updateUserInfo(final String openteID) {
        // Runs only with a valid session; without one it just logs, and the page gets no callback.
        if (mTencent != null && mTencent.isSessionValid()) {
            Log.i(TAG, "updateUserInfo: " + openteID);
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                    Log.i(TAG, "updateUserInfo onError: ");
                }

                @Override
                public void onComplete(final Object response) {
                    Log.i(TAG, "updateUserInfo onComplete---" + response);
                    final JSONObject jsonObject = (JSONObject) response;
                    // `"男"` maps to `"1"` and any other gender value to `"2"`; a missing `gender`
                    // key throws and is only printed below.
                    try {
                        //获取用户性别
                        String sex = "男".equals(jsonObject.getString("gender")) ? "1" : "2";

                        boolean IsBind = (boolean) SharedPreferencesUtil.getData(UserAccountHelper.this, SharedPreferencesUtil.BindQQ, false);
                        if (IsBind) {
                            // The request has the form `baseUrl + thirdPartyExist +
                            // "?openId=<openid>&thirdPartyType=QQ"`, sent with the stored login
                            // token (empty if none).
                            String url = ABIApplication.baseUrl + HttpURLUtil.thirdPartyExist + "?openId=" + openteID + "&thirdPartyType=QQ";
                            String token = (String) SharedPreferencesUtil.getData(UserAccountHelper.this, SharedPreferencesUtil.TOKEN_KEY, "");
                            final String tempSex = sex;
                            VolleyHttpService.getInstance().sendGetRequest(url, token, new MyVolleyRequestListener() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                }

                                @Override
                                public void onResponse(VolleyHttpResult result) {
                                    super.onResponse(result);
                                    try {
                                        String responseStr = result.getData().toString();
                                        JSONObject object = new JSONObject(responseStr);
                                        String isSusses = object.getString("isSuccess");
                                        // An `isSuccess` other than `"true"` means the openid is
                                        // not yet bound, so it is registered; `"true"` means it is
                                        // already bound to another account and failure is
                                        // reported.
                                        if (!"true".equals(isSusses)) {
                                            saveThirdPartUser(openteID, jsonObject.getString("nickname"),tempSex, jsonObject.getString("figureurl"));
                                        } else {
                                            HomeActivity.getInstance().callJSFunc("bindThirdPartyCallback", "{\"isSuccess\": false, \"msg\": \"该账号已经绑定其他账号\"  }");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        HomeActivity.getInstance().callJSFunc("bindThirdPartyCallback", "{\"isSuccess\": false, \"msg\": \"绑定QQ失败\"  }");
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    super.onErrorResponse(error);
                                    HomeActivity.getInstance().callJSFunc("bindThirdPartyCallback", "{\"isSuccess\": false, \"msg\": \"绑定QQ失败\"  }");
                                }
                            });

                            // The flag is cleared as soon as the request is queued, without
                            // waiting for its reply, so a later QQ login without `bindQQ` skips
                            // the check.
                            SharedPreferencesUtil.removeVal(UserAccountHelper.this,SharedPreferencesUtil.BindQQ);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onCancel() {
                    Log.i(TAG, "onCancel: ");
                }
            };
            // Profile lookup uses the token held by the shared `mTencent`; results arrive in the
            // listener above.
            UserInfo mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        } else {
            Log.i(TAG, "updateUserInfo session not valid: ");
        }
    }

    /**
     * 绑定QQ第三方账号
     */
    private void saveThirdPartUser(String openteID, String nickname, String sex, String figureurl) {
        Log.i(TAG, "saveThirdPartUser: ");
        // The openid is sent as both `openid` and `unionid`; `sex` carries `"1"` or `"2"` as
        // worked out in `updateUserInfo`.
        VolleyHttpParamsEntity entity = new VolleyHttpParamsEntity();
        entity.addParam("clientTypt", "Android");
        entity.addParam("clientSystem", DeviceInfoUtil.getDeviceInfo());
        entity.addParam("clientSystemVersion", DeviceInfoUtil.getSystemVersion());
        entity.addParam("registersource", "QQ");
        entity.addParam("platformType", "YDD");
        entity.addParam("openid", openteID);
        entity.addParam("unionid", openteID);
        entity.addParam("nickname", nickname);
        entity.addParam("sex", sex);  //用户性别 男1 女2
        entity.addParam("usertype", "01");
        entity.addParam("yhtx", figureurl);
        String token = (String) SharedPreferencesUtil.getData(this, SharedPreferencesUtil.TOKEN_KEY, "");
        VolleyHttpService.getInstance().sendPostRequest(ABIApplication.baseUrl + HttpURLUtil.thirdPartyBind, entity, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                try {
                    String responseStr = result.getData().toString();
                    JSONObject object = new JSONObject(responseStr);
                    String isSusses = object.getString("isSuccess");
                    // On success the page receives `{"isSuccess": true}`; any other value, a
                    // malformed body or a network error sends the fixed QQ bind failure message
                    // instead.
                    if ("true".equals(isSusses)) {
                        Logger.getLogger().i("绑定QQ用户成功");
                        HomeActivity.getInstance().callJSFunc("bindThirdPartyCallback", "{\"isSuccess\": " + isSusses + "  }");
                    } else {
                        HomeActivity.getInstance().callJSFunc("bindThirdPartyCallback", "{\"isSuccess\": false, \"msg\": \"绑定QQ失败\"  }");
                    }
                } catch (JSONException e) {
                    HomeActivity.getInstance().callJSFunc("bindThirdPartyCallback", "{\"isSuccess\": false, \"msg\": \"绑定QQ失败\"  }");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                HomeActivity.getInstance().callJSFunc("bindThirdPartyCallback", "{\"isSuccess\": false, \"msg\": \"绑定QQ失败\"  }");
            }
        });
    }


    /**
     * Base listener for QQ login: it rejects null or empty responses with a toast, hands valid
     * JSON to `doComplete` (empty here, overridden by `loginListener`), and ignores cancel.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                QQUtil.toastMessage(UserAccountHelper.this, "登录失败", "");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // An empty JSON object is treated the same as a null response, so `doComplete` is not
            // called.
            if (null != jsonResponse && jsonResponse.length() == 0) {
                QQUtil.toastMessage(UserAccountHelper.this, "登录失败", "");
                return;
            }
            Log.d("qqlogin", response.toString());
            doComplete((JSONObject) response);

        }

        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
            // Shows the SDK's error detail and dismisses any dialog `QQUtil` may be showing.
            QQUtil.toastMessage(UserAccountHelper.this, "onError: " + e.errorDetail);
            QQUtil.dismissDialog();
        }

        @Override
        public void onCancel() {
        }
    }

}
