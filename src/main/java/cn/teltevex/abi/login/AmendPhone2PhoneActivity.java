/*
 * Runs the verification step of a phone-number change. The new number arrives in the launching
 * intent, and an SMS code is requested for it at once. The user types the code and submits it.
 * Unlike a text message, failures are shown through the imgError1 icon together with a toast. The
 * token and newPhone fields set in onCreate feed both the code request and the change request. The
 * resend button stays locked from the request's start until the 60-second countdown ends, or until
 * the request fails.
 */
package cn.teltevex.abi.login;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AmendPhone2PhoneActivity extends CustomSizeActivity {
	@BindView(R.id.llContent)
	LinearLayout llContent;
	@BindView(R.id.etCode)
	EditText etCode;
	@BindView(R.id.btnVerification)
	Button btnVerification;
	/**
	 * Error icon; hidden on every edit and shown when the server rejects the code as wrong or
	 * expired.
	 */
	@BindView(R.id.imgError1)
	ImageView imgError1;
	@BindView(R.id.btnComplete)
	Button btnComplete;

	/**
	 * Token from shared preferences, passed to both requests; stays empty if the intent had no
	 * extras.
	 */
	private String token = "";
	private String newPhone = "";
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amend_phone2_p);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Loading the token inside this branch, before the automatic request, is what lets
			// that first request carry it.
			token = SharedPreferencesUtil.getData(this, SharedPreferencesUtil.TOKEN_KEY, "").toString();
			Log.i(TAG, "onCreate");
			newPhone = bundle.getString("phone");
		}
		// The first code is requested without user action; later requests go through
		// btnVerification.
		if (!newPhone.isEmpty()) {//发送验证码
			getVerificationCode(newPhone);
		}
		initView();
	}

	private void initView() {
		CommonUtil.controlKeyboardLayout(llContent, btnComplete);
		MyTextWatcher.addEditWatch(etCode, new MyTextWatcher.WatcherListener() {
			@Override
			public void afterTextChanged(Editable etPhone) {
				// Submit becomes usable only at exactly six characters, e.g. "1234567" disables it
				// again; each edit also hides the error icon.
				if (etPhone == null || "".equals(etPhone.toString()) || etPhone.toString().length() != 6) {
					btnComplete.setTextColor(getResources().getColor(R.color.txt_unlogin));
					btnComplete.setEnabled(false);
				} else {
					btnComplete.setTextColor(getResources().getColor(R.color.txt_login));
					btnComplete.setEnabled(true);
				}
				imgError1.setVisibility(View.INVISIBLE);
			}
		});

	}

	@OnClick({R.id.imgBack,R.id.btnComplete,R.id.btnVerification})
	void viewClick(View view)
	{
		switch (view.getId())
		{
			case R.id.imgBack:finish();break;
			// Trimmed text is submitted, although the watcher's length check uses the text before
			// trimming.
			case R.id.btnComplete:changeUserPhone(etCode.getText().toString().trim());break;
            case R.id.btnVerification:getVerificationCode(newPhone);break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getVerificationCode(final String phone) {
		// Uri.encode protects characters such as "+" in the number; the opt parameter is always
		// the same fixed value.
		String url = ABIApplication.baseUrl + HttpURLUtil.sendCellphoneVcode + "?cellphone=" + Uri.encode(phone)+"&opt=02";
		VolleyHttpService.getInstance().sendGetRequest(url,token, new MyVolleyRequestListener() {
			@Override
			public void onStart() {
				super.onStart();
				// Locked at request start; the countdown's onFinish or a failed request unlocks it.
				btnVerification.setEnabled(false);
			}

			@Override
			public void onResponse(VolleyHttpResult volleyHttpResult) {
				super.onResponse(volleyHttpResult);
				try {
					String result = volleyHttpResult.getData().toString();
					JSONObject jsonObj = new JSONObject(result);
					String isSuccess = jsonObj.getString("isSuccess");
					// Anything other than the string "true" counts as a send failure, and a
					// missing isSuccess throws into the catch that shows the same toast.
					if("true".equals(isSuccess)) {
						startCountdown();
					} else {
						btnVerification.setEnabled(true);
						MyToastUtils.makeText(AmendPhone2PhoneActivity.this, R.string.sms_send_failed).show();
					}
				} catch (JSONException e) {
					btnVerification.setEnabled(true);
					MyToastUtils.makeText(AmendPhone2PhoneActivity.this, R.string.sms_send_failed).show();
				}
			}

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				btnVerification.setEnabled(true);
				MyToastUtils.makeText(AmendPhone2PhoneActivity.this, R.string.sms_send_failed).show();
			}
		});
	}

	/**
	 * 发送验证码倒计时60秒，每1秒递减1
	 */
	private void startCountdown() {
		// 60000 ms counted in 1000 ms ticks; the label shows millisUntilFinished / 1000, e.g. 7900
		// ms shows 7.
		countDownTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btnVerification.setEnabled(false);
				long l = millisUntilFinished / 1000;
				btnVerification.setText(getResources().getString(R.string.sms_count_down, l + ""));
			}

			@Override
			public void onFinish() {
				btnVerification.setEnabled(true);
				btnVerification.setText(R.string.verification_get);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	private void changeUserPhone(String cellphonecode) {
		String url = ABIApplication.baseUrl + HttpURLUtil.changeUserPhone;
		VolleyHttpParamsEntity entity = new VolleyHttpParamsEntity();
		entity.addParam("cellphone", newPhone);
		entity.addParam("cellphonecode", cellphonecode);
		VolleyHttpService.getInstance().sendPostRequest(url, entity, token, new MyVolleyRequestListener() {
			@Override
			public void onStart() {
				super.onStart();
				// Locked while the change request runs so it cannot be sent twice; both response
				// paths unlock it.
				btnComplete.setEnabled(false);
			}
			@Override
			public void onResponse(VolleyHttpResult volleyHttpResult) {
				super.onResponse(volleyHttpResult);
				btnComplete.setEnabled(true);
				try {
					JSONObject jsonObject = new JSONObject(volleyHttpResult.getData().toString());
					String isSuccess = jsonObject.getString("isSuccess");
					// Success shows a toast, passes newPhone to the home page's script, posts
					// EventLogin(2, "") on the default EventBus, and closes the screen.
					if ("true".equals(isSuccess)) {
						MyToastUtils.makeSuccessText(AmendPhone2PhoneActivity.this, R.string.toast_amendphone_success).show();
						//调用js方法
						HomeActivity.getInstance().callJSFunc("onAmendPhoneSuccess",newPhone);
						EventBus.getDefault().post(new EventLogin(2, ""));
						finish();
					} else {
						String msgCode = jsonObject.getString("msgCode");//3为过期，2为不匹配
						// Codes 2 and 5 mean a wrong code and 3 and 4 an expired one; each shows
						// the icon plus a matching toast, and any other code hides the icon.
						if ("2".equals(msgCode) || "5".equals(msgCode)) {
							imgError1.setVisibility(View.VISIBLE);
							MyToastUtils.makeText(AmendPhone2PhoneActivity.this, R.string.verification_error).show();
						} else if ("3".equals(msgCode) || "4".equals(msgCode)) {
							imgError1.setVisibility(View.VISIBLE);
							MyToastUtils.makeText(AmendPhone2PhoneActivity.this, R.string.verification_expire).show();
						} else {
							imgError1.setVisibility(View.INVISIBLE);
						}
					}
				} catch (Exception e) {
					// Catches every exception from parsing or handling, such as a missing msgCode,
					// and reports a generic request failure.
					MyToastUtils.makeText(AmendPhone2PhoneActivity.this,"网络请求失败").show();
				}
			}
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				super.onErrorResponse(volleyError);
                btnComplete.setEnabled(true);
			}
		});
	}
}
