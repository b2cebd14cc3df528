/*
 * Runs the second step of changing the account phone number: it takes the new number from the
 * launching intent, requests an SMS code for it right away, and lets the user enter and submit
 * that code. getVerificationCode and startCountdown control the resend button. A text watcher
 * enables the submit button only for a six-character code. changeUserPhone posts the number and
 * code, then either finishes the change or shows an inline error. The token and newPhone fields
 * are filled in onCreate before any request is built, and both requests read them.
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AmendPhone2Activity extends CustomSizeActivity {
	@BindView(R.id.llContent)
	LinearLayout llContent;
	@BindView(R.id.etCode)
	EditText etCode;
	@BindView(R.id.btnVerification)
	Button btnVerification;
	@BindView(R.id.txtError)
	TextView txtError;
	@BindView(R.id.btnComplete)
	Button btnComplete;

	/**
	 * Session token sent with both requests; it stays empty when the activity was started without
	 * extras.
	 */
	private String token = "";
	private String newPhone = "";
	private CountDownTimer countDownTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amend_phone2);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// The token is loaded only in this branch, and this must happen before the automatic
			// request below, which reads it.
			token = SharedPreferencesUtil.getData(this, SharedPreferencesUtil.TOKEN_KEY, "").toString();
			Log.i(TAG, "onCreate");
			newPhone = bundle.getString("phone");
		}
		// The code is requested once automatically on entry; after that only btnVerification can
		// ask for it again.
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
				// Submit is enabled only for exactly six characters, e.g. "12345" keeps it
				// disabled and "123456" enables it; every edit also clears the previous error
				// text.
				if (etPhone == null || "".equals(etPhone.toString()) || etPhone.toString().length() != 6) {
					btnComplete.setTextColor(getResources().getColor(R.color.txt_unlogin));
					btnComplete.setEnabled(false);
				} else {
					btnComplete.setTextColor(getResources().getColor(R.color.txt_login));
					btnComplete.setEnabled(true);
				}
				txtError.setText("");
			}
		});

	}

	@OnClick({R.id.imgBack,R.id.btnComplete,R.id.btnVerification})
	void viewClick(View view)
	{
		switch (view.getId())
		{
			case R.id.imgBack:finish();break;
			// The code is trimmed before it is sent, while the six-character check in the watcher
			// counts the untrimmed text.
			case R.id.btnComplete:changeUserPhone(etCode.getText().toString().trim());break;
            case R.id.btnVerification:getVerificationCode(newPhone);break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getVerificationCode(final String phone) {
		// The number is URL-encoded so characters such as "+" survive in the query string; opt is
		// always sent with the same fixed value.
		String url = ABIApplication.baseUrl + HttpURLUtil.sendCellphoneVcode + "?cellphone=" + Uri.encode(phone)+"&opt=02";
		VolleyHttpService.getInstance().sendGetRequest(url,token, new MyVolleyRequestListener() {
			@Override
			public void onStart() {
				super.onStart();
				// The resend button is disabled as soon as the request starts; it becomes clickable
				// again when the request fails or in the onFinish of startCountdown.
				btnVerification.setEnabled(false);
			}

			@Override
			public void onResponse(VolleyHttpResult volleyHttpResult) {
				super.onResponse(volleyHttpResult);
				try {
					String result = volleyHttpResult.getData().toString();
					JSONObject jsonObj = new JSONObject(result);
					String isSuccess = jsonObj.getString("isSuccess");
					// Only the exact string "true" counts as sent; a reply without isSuccess
					// throws JSONException and gets the same failure toast.
					if("true".equals(isSuccess)) {
						startCountdown();
					} else {
						btnVerification.setEnabled(true);
						MyToastUtils.makeText(AmendPhone2Activity.this, R.string.sms_send_failed).show();
					}
				} catch (JSONException e) {
					btnVerification.setEnabled(true);
					MyToastUtils.makeText(AmendPhone2Activity.this, R.string.sms_send_failed).show();
				}
			}

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				btnVerification.setEnabled(true);
				MyToastUtils.makeText(AmendPhone2Activity.this, R.string.sms_send_failed).show();
			}
		});
	}

	/**
	 * 发送验证码倒计时60秒，每1秒递减1
	 */
	private void startCountdown() {
		// Counts down 60000 ms with a tick every 1000 ms; the label shows whole seconds left, e.g.
		// millisUntilFinished 42600 gives 42.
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
				// Disabling submit while the request runs stops a second submission; onResponse
				// and onErrorResponse both enable it again.
				btnComplete.setEnabled(false);
			}
			@Override
			public void onResponse(VolleyHttpResult volleyHttpResult) {
				super.onResponse(volleyHttpResult);
				btnComplete.setEnabled(true);
				try {
					JSONObject jsonObject = new JSONObject(volleyHttpResult.getData().toString());
					String isSuccess = jsonObject.getString("isSuccess");
					// On success the home page script is sent the new number, EventLogin(2, "") is
					// posted on the default EventBus, and this screen closes.
					if ("true".equals(isSuccess)) {
						MyToastUtils.makeSuccessText(AmendPhone2Activity.this, R.string.toast_amendphone_success).show();
						//调用js方法
						HomeActivity.getInstance().callJSFunc("onAmendPhoneSuccess",newPhone);
						EventBus.getDefault().post(new EventLogin(2, ""));
						finish();
					} else {
						String msgCode = jsonObject.getString("msgCode");//3为过期，2为不匹配
						// Codes 2 and 5 show the wrong-code message, 3 and 4 show the expired
						// message, and any other code clears the text.
						if ("2".equals(msgCode) || "5".equals(msgCode)) {
							txtError.setText(R.string.verification_error);
						} else if ("3".equals(msgCode) || "4".equals(msgCode)) {
							txtError.setText(R.string.verification_expire);
						} else {
							txtError.setText("");
						}
					}
				} catch (Exception e) {
					// Any exception in the block lands here, including a reply missing isSuccess
					// or msgCode, and shows a generic request-failure toast.
					MyToastUtils.makeText(AmendPhone2Activity.this,"网络请求失败").show();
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
