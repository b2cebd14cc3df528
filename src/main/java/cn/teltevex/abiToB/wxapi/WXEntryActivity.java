/*
 * Handles results the WeChat SDK returns to the app. Share results are rebroadcast, and an
 * authorization code starts a chain of network calls: the code is exchanged for an access token
 * and openid, those fetch the user profile, and the profile then either logs in through the app
 * server or, when a bind flag is stored in preferences, is checked and bound. Each step is an
 * asynchronous Volley callback that starts the next, and each end of the authorization chain
 * finishes the activity. Bind outcomes go as JSON strings to a JavaScript callback on the home
 * screen, and login success is posted on EventBus.
 */
package cn.teltevex.abiToB.wxapi;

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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpParamsEntity;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	/**
	 * Backup token read in onCreate; thirdLoginForWX sends it with the login request and, on
	 * success, saves it under the main token key.
	 */
	private String token;
	private String TAG = WXEntryActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null state means the system recreated this activity, so it is closed instead of
		// handling its intent again; api and token are set only in this branch.
		if (savedInstanceState == null) {
			setContentView(R.layout.activity_wx);
			token = (String) SharedPreferencesUtil.getData(WXEntryActivity.this, SharedPreferencesUtil.TOKEN_BAK_KEY, "");
			api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
			// handleIntent parses the SDK result carried by the intent and calls back onReq or
			// onResp on this activity.
			api.handleIntent(getIntent(), this);
		} else {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent first keeps getIntent in step with the delivery being handled;
		// the call below relies on api having been created in onCreate.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests from the SDK are not acted on; the activity simply closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only send-auth and send-message responses are handled; any other type leaves the
		// activity open.
		switch (resp.getType()) {
		case ConstantsAPI.COMMAND_SENDAUTH:
			// Denied, cancelled and any other error code finish at once; only ERR_OK keeps the
			// activity alive for the token exchange, whose callbacks finish it later.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Logger.getLogger().d("用户拒绝授权");
				this.finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Logger.getLogger().d("用户取消");
				this.finish();
				break;
			case BaseResp.ErrCode.ERR_OK: // 用户同意授权
				// The cast holds because this branch is reached only for send-auth responses,
				// whose code field is the one-time authorization code.
				getAccessToken(((SendAuth.Resp) resp).code);
				break;
			default:
				this.finish();
				break;
			}
			break;
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				// Success is rebroadcast under the application's share-success action; a cancel or
				// other error just closes.
				Intent intent = new Intent(ABIApplication.WXSHARE_ACTION_SUCCESS);
				sendBroadcast(intent);
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			}
			this.finish();
			break;
		}
	}

	/*
	 * 获取Access Token
	 */
	private void getAccessToken(String code) {
		// The code is exchanged by a GET that carries the app id, secret and code as query
		// parameters.
		String url = ServerConfig.getInstance().getServerUrl("WXApiServer") + "/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + code + "&grant_type=authorization_code";
		// Volley get请求
		VolleyHttpService.getInstance().sendGetRequest(url, new MyVolleyRequestListener() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onResponse(VolleyHttpResult response) {
				super.onResponse(response);

				Log.i(TAG, "onResponse");
				JSONObject obj = null;
				try {
					obj = new JSONObject(response.getData().toString());
					// An errcode field marks a failed exchange; it is checked before reading
					// access_token and openid, which would otherwise throw.
					if (obj.has("errcode")) {
						String errcode = obj.getString("errcode");

						MyToastUtils.makeText(WXEntryActivity.this, R.string.toast_e_wx_auth).show();
						WXEntryActivity.this.finish();
						return;
					}
					String access_token = obj.getString("access_token");
					String openid = obj.getString("openid");
					// 获取用户信息
					getUserInfo(access_token, openid);

				} catch (JSONException e) {
					// A non-JSON body or a missing field lands here and ends the flow with the
					// same auth-failure toast.
					e.printStackTrace();
					Logger.getLogger().e(e.toString());
					MyToastUtils.makeText(WXEntryActivity.this, R.string.toast_e_wx_auth).show();
					WXEntryActivity.this.finish();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				MyToastUtils.makeText(WXEntryActivity.this, R.string.toast_e_wx_auth).show();
				WXEntryActivity.this.finish();
			}
		});
	}

	/*
	 * 获取用户账号信息
	 */
	private void getUserInfo(String access_token, String openId) {
		String getUserInfo_url = ServerConfig.getInstance().getServerUrl("WXApiServer") + "/userinfo?access_token=" + access_token + "&openid=" + openId;
		// 通过Volley请求用户信息
		final RequestQueue requestQueue = VolleyHttpService.getInstance().getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.GET, getUserInfo_url, new Response.Listener<String>() {
			@Override
			public void onResponse(String rawResponse) {
				try {
					// 响应按 ISO-8859-1 解码，重新按 UTF-8 转换
					String response = new String(rawResponse.getBytes("ISO-8859-1"), "UTF-8");
					Log.i(TAG, "onResponse: " + response);
					JSONObject obj = new JSONObject(response);
					if (obj.has("errcode")) {
						String errcode = obj.getString("errcode");
						String errmsg = obj.getString("errmsg");
						Logger.getLogger().d(errcode + "..." + errmsg);

						MyToastUtils.makeText(WXEntryActivity.this, R.string.toast_e_wx_getinfo).show();
						WXEntryActivity.this.finish();
						return;
					}

					// All five fields are required; a missing one, such as unionid, throws and
					// takes the outer catch, which reports through the JavaScript bind callback
					// even in login mode.
					String openid = obj.getString("openid");
					String unionid = obj.getString("unionid");
					String nickname = obj.getString("nickname");
					// Sex is reduced to two strings: 1 stays "1", while 0, 2 or any other number
					// becomes "2"; a missing or non-numeric value throws.
					String sex = obj.getInt("sex") == 1 ? "1" : "2";
					String headimgurl = obj.getString("headimgurl");
					
					// The stored bind flag selects bind mode; without it the profile is used to
					// log in.
					if((boolean)(SharedPreferencesUtil.getData(WXEntryActivity.this, SharedPreferencesUtil.KEY_BINDWX, false))){
						//绑定微信，判断此微信账号信信息是否已经存在，如果存在不允许绑定账号
						String validateUrl = ABIApplication.baseUrl + HttpURLUtil.thirdPartyExist+"?openId="+unionid+"&thirdPartyType=WX";
						String token = (String) SharedPreferencesUtil.getData(WXEntryActivity.this, SharedPreferencesUtil.TOKEN_KEY, "");
						VolleyHttpService.getInstance().sendGetRequest(validateUrl, token, new MyVolleyRequestListener() {
							@Override
							public void onStart() {
								super.onStart();
							}
							
							@Override
							public void onResponse(
									VolleyHttpResult response) {
								super.onResponse(response);
								
								try {
									String result = response.getData()
											.toString();
									JSONObject obj = new JSONObject(result);
									String isSuccess = obj.getString("isSuccess");
									// Any isSuccess other than the exact string true means no
									// account holds this unionid yet, so binding proceeds; true
									// means it is taken and the bind is refused.
									if(!"true".equals(isSuccess)){
										// 把用户信息封装成统一格式，并尝试和服务器交互
										bindThirdPartUser(openid, unionid, nickname, sex, headimgurl);
										
									}else{
										HomeActivity.getInstance().callJSFunc("bindThirdPartyCallback","{\"isSuccess\": false, \"msg\": \"此微信账户信息已经存在\"  }");
										WXEntryActivity.this.finish();
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
									HomeActivity.getInstance().callJSFunc("bindThirdPartyCallback" , "{\"isSuccess\": false, \"msg\": \"绑定微信失败\"  }");
									WXEntryActivity.this.finish();
								}
								
							}
							
							@Override
							public void onErrorResponse(VolleyError error) {
								super.onErrorResponse(error);
								HomeActivity.getInstance().callJSFunc("bindThirdPartyCallback","{\"isSuccess\": false, \"msg\": \"绑定微信失败\"  }");
								WXEntryActivity.this.finish();
							}
						});
						
						// The flag is removed as soon as the check is queued, before its reply
						// arrives, so the next authorization logs in unless the flag is set again.
						SharedPreferencesUtil.removeVal(WXEntryActivity.this, SharedPreferencesUtil.KEY_BINDWX);
					}else{
						thirdLoginForWX(openid, unionid, nickname, sex, headimgurl);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.getLogger().e(e.toString());
					HomeActivity.getInstance().callJSFunc("bindThirdPartyCallback","{\"isSuccess\": false, \"msg\": \"微信用户信息获取失败，请重试！\"  }");
					WXEntryActivity.this.finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MyToastUtils.makeText(WXEntryActivity.this, R.string.toast_e_wx_getinfo).show();
				WXEntryActivity.this.finish();
			}
		});
		// Nothing is sent until the request joins the queue; the reply arrives on the listeners
		// above.
		requestQueue.add(stringRequest);
	}
	
	
	/**
	 * 使用微信第三方登录
	 * @param openid
	 * @param unionid
	 * @param nickName
	 * @param sex
	 * @param avatarUrl
	 */
	private void thirdLoginForWX(final String openid, final String unionid, final String nickName,final String sex,final String avatarUrl) {
		// Login sends only the source, openid and unionid; the other profile fields are used only
		// to build the bind-phone screen's ThirdUser.
		final VolleyHttpParamsEntity params = new VolleyHttpParamsEntity();//传输数据 Map
			params.addParam("registersource", "WX");
			params.addParam("openid", openid);
			params.addParam("unionid", unionid);
			String url = ABIApplication.baseUrl + HttpURLUtil.thirdLogin;
			// Volley post请求
			VolleyHttpService.getInstance().sendPostRequest(url, params,token, new MyVolleyRequestListener() {
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onResponse(VolleyHttpResult response) {
					super.onResponse(response);
					
					try {
						JSONObject jsonObject = new JSONObject(response.getData().toString());
						// On success the backup token is saved as the main token and an EventLogin
						// with code 3 is posted for subscribers.
						if ("true".equals(jsonObject.getString("isSuccess"))) {
							SharedPreferencesUtil.saveData(WXEntryActivity.this, SharedPreferencesUtil.TOKEN_KEY, token);
							EventBus.getDefault().post(new EventLogin(3, ""));
						}else{
							// msgCode 1 opens the bind-phone screen, choosing the phone or the
							// other layout via CommonUtil.isPhone; for any failure the server
							// message is toasted, and a missing msgCode or message throws into the
							// login-failed toast.
							if(jsonObject.getString("msgCode").equals("1")){
								Intent intent = new Intent(WXEntryActivity.this,CommonUtil.isPhone(WXEntryActivity.this)?LoginBindPhonePActivity.class:LoginBindPhoneActivity.class);
								intent.putExtra("party", "WX");
								ThirdUser third=new ThirdUser();
								third.setNickname(nickName);
								third.setOpenid(openid);
								third.setUnionId(unionid);
								third.setPlatformType("YDD");
								third.setRegistersource("WX");
								third.setSex(sex);
								third.setYhtx(avatarUrl);
								intent.putExtra("third", third);
								startActivity(intent);
							}
							MyToastUtils.makeText(WXEntryActivity.this, jsonObject.getString("message")).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						MyToastUtils.makeText(WXEntryActivity.this, R.string.login_failed).show();
					}
					// Reached after every parsed or failed reply, including after starting the
					// bind-phone screen, so the activity closes whichever branch ran.
					WXEntryActivity.this.finish();
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					super.onErrorResponse(error);
					MyToastUtils.makeText(WXEntryActivity.this, R.string.login_failed).show();
					WXEntryActivity.this.finish();
				}
			});
	}
	
	/**
	 * 绑定第三方用户
	 * @param openid			授权用户唯一标识
	 * @param unionid			用户统一标识
	 * @param nickname			用户昵称
	 * @param sex				用户性别，1为男性，2为女性
	 * @param yhtx				用户头像地址
	 */
	private void bindThirdPartUser(final String openid, final String unionid, final String nickname,final String sex,final String yhtx)
	{
		// Bind sends device details plus the full profile with fixed platform and user type
		// values; yhtx carries the avatar URL.
		final VolleyHttpParamsEntity params = new VolleyHttpParamsEntity();//传输数据 Map
		params.addParam("clientTypt", "Android");//手机类型
		params.addParam("clientSystem", DeviceInfoUtil.getDeviceInfo());//手机型号
		params.addParam("clientSystemVersion", DeviceInfoUtil.getSystemVersion());//手机系统版本
		params.addParam("registersource", "WX");//注册来源
		params.addParam("openid", openid);
		params.addParam("unionid", unionid);
		params.addParam("platformType", "YDD");
		params.addParam("nickname", nickname);
		params.addParam("sex", sex);
		params.addParam("usertype", "01");
		params.addParam("yhtx", yhtx);
		
		String url = ABIApplication.baseUrl + HttpURLUtil.thirdPartyBind;
		// The bind request carries the main login token, as the existence check did.
		String token = (String) SharedPreferencesUtil.getData(WXEntryActivity.this, SharedPreferencesUtil.TOKEN_KEY, "");
		// Volley post请求
		VolleyHttpService.getInstance().sendPostRequest(url, params ,token, new MyVolleyRequestListener() {
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onResponse(VolleyHttpResult response) {
				super.onResponse(response);
				try {
					String result = response.getData()
							.toString();
					JSONObject obj = new JSONObject(result);
					String isSuccess = obj.getString("isSuccess");
					
					// Only the exact string true counts as success; the success payload is built
					// by concatenation, giving {"isSuccess": true  }.
					if("true".equals(isSuccess)){
						Logger.getLogger().i("绑定微信用户成功");
						HomeActivity.getInstance().callJSFunc("bindThirdPartyCallback",
								"{\"isSuccess\": " + isSuccess + "  }");
					}
					else{
						Logger.getLogger().e("创建微信用户失败");
						HomeActivity.getInstance().callJSFunc("bindThirdPartyCallback","{\"isSuccess\": false, \"msg\": \"绑定微信失败\"  }");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					HomeActivity.getInstance().callJSFunc("bindThirdPartyCallback" ,"{\"isSuccess\": false, \"msg\": \"绑定微信失败\"  }");
				}
				// Finishing here, after both branches and the parse failure, closes the activity
				// once per reply.
				WXEntryActivity.this.finish();
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				// A network or server error sends the same failure payload as a parse failure, so
				// the JavaScript side cannot tell them apart.
				HomeActivity.getInstance().callJSFunc("bindThirdPartyCallback" ,"{\"isSuccess\": false, \"msg\": \"绑定微信失败\"  }");
				WXEntryActivity.this.finish();
			}
		});
	}
}
