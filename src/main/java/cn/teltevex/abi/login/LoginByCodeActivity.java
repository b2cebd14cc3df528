/*
 * Logs a user in with a phone number and a six-character SMS code. Text and focus listeners run
 * judgePhone and a code-length check to keep the send-code button, the login button and the inline
 * error in step with the input. Sending a code issues a GET request and, on success, starts a
 * 60-second CountDownTimer held in timer; while timer is non-null the send button stays disabled.
 * Login is a chain: a GET request validates the code, then on success a POST request saves the
 * phone, and the returned token is stored in shared preferences before closeLogin(true) runs.
 */
package cn.teltevex.abi.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.R;
import cn.teltevex.abi.register.RegisterNameActivity;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.MyTextWatcher;
import cn.teltevex.abi.util.MyToastUtils;
import cn.teltevex.abi.util.MyVolleyRequestListener;
import cn.teltevex.abi.util.SharedPreferencesUtil;
import cn.teltevex.abi.view.ProtocolDialog;

import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpParamsEntity;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;

import org.json.JSONObject;

public class LoginByCodeActivity extends BaseLoginActivity {
  @BindView(R.id.llContent) LinearLayout llContent;
  @BindView(R.id.etMobile) EditText etMobile;
  @BindView(R.id.btnVerification) TextView btnVerification;
  @BindView(R.id.etVerification) EditText etVerification;
  @BindView(R.id.errorVerification) TextView errorVerification;

  /**
   * Number from the "phone" extra; the password-login route falls back to it when the mobile field
   * is empty.
   */
  private String phone = null;
  /**
   * Non-null only while a send-code countdown runs; judgePhone and onFinish check it before
   * re-enabling the send button.
   */
  protected CountDownTimer timer;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_login_bg);
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      phone = bundle.getString("phone");
      // The extra is prefilled only when it is non-empty, numeric and at most 11 characters; a
      // short value such as seven digits is then judged as focused, so both buttons are disabled
      // and no error is shown.
      if (phone != null && !phone.isEmpty() && CommonUtil.isNumeric(phone) && phone.length() <= 11) {
        try {
          etMobile.setText(phone);
          etMobile.setSelection(etMobile.getText().length());
          etMobile.setFocusable(true);
          etMobile.requestFocus();
          judgePhone(phone, true);
        } catch (Exception e) {
        }
      }
    }

    // The listeners are attached after the prefill, so the setText above does not reach the mobile
    // watcher; judgePhone was called directly instead.
    initView();
  }

  @Override protected void onDestroy() {
    // Cancelling the timer stops onTick and onFinish from touching the views after the activity is
    // destroyed.
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    super.onDestroy();
  }

  private void initView() {
    CommonUtil.controlKeyboardLayout(llContent, btnLogin);
    MyTextWatcher.addEditWatch(etMobile, new MyTextWatcher.WatcherListener() {
      @Override public void afterTextChanged(Editable editable) {
        // Clearing the field disables both buttons. Any other text goes through judgePhone as if
        // the field were focused, so a wrong 11-digit number shows no error while the user is
        // typing.
        if (editable != null && !"".equals(editable.toString())) {
          String mobile = editable.toString();
          judgePhone(mobile, true);
        } else {
          btnVerification.setEnabled(false);
          setLoginEnable(false);
        }
      }
    });
    // Losing focus passes hasFocus false, and that is the only case in which an illegal 11-digit
    // number shows the correct_phone_num error.
    etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View view, boolean hasFocus) {
        String mobile = etMobile.getText().toString();
        judgePhone(mobile, hasFocus);
      }
    });
    MyTextWatcher.addEditWatch(etVerification, new MyTextWatcher.WatcherListener() {
      @Override public void afterTextChanged(Editable editable) {
        // Login is enabled only for a code of exactly six characters with a legal phone; a
        // five-character code or a seven-character paste keeps it disabled.
        if (editable != null
            && !"".equals(editable.toString())
            && editable.toString().length() == 6
            && CommonUtil.isPhoneLegal(etMobile.getText().toString())) {
          setLoginEnable(true);
        } else {
          setLoginEnable(false);
        }
        // Editing the code hides a previous error only when the phone is legal, so a phone-format
        // error stays visible.
        if (errorVerification.getVisibility() == View.VISIBLE &&
            CommonUtil.isPhoneLegal(etMobile.getText().toString())) {
          errorVerification.setVisibility(View.GONE);
        }
      }
    });
  }

  /**
   * For a legal number, the error is hidden, the send button is enabled unless a countdown is
   * running, and login follows the six-character check. For an illegal number of exactly 11
   * characters, nothing changes except that the error appears once focus is lost. Any other length
   * hides the error and disables both buttons.
   */
  private void judgePhone(String mobile, boolean hasFocus) {
    if (CommonUtil.isPhoneLegal(mobile)) {
      errorVerification.setVisibility(View.GONE);
      if (timer == null) {
        btnVerification.setEnabled(true);
      }

      if (etVerification.getText().length() == 6) {
        setLoginEnable(true);
      } else {
        setLoginEnable(false);
      }
    } else {
      if (mobile.length() == 11) {
        if (!hasFocus) {
          errorVerification.setVisibility(View.VISIBLE);
          errorVerification.setText(R.string.correct_phone_num);
        }
      } else {
        errorVerification.setVisibility(View.GONE);
        btnVerification.setEnabled(false);
        setLoginEnable(false);
      }
    }
  }

  @OnClick({
      R.id.btnLogin, R.id.btnVerification, R.id.imgBack, R.id.passwordLogin, R.id.imgQQ,
      R.id.imgWX, R.id.userProtocol, R.id.txtNoPhone
  })
  void viewClick(View view) {
    switch (view.getId()) {
      case R.id.imgBack:
        finish();
        break;
      case R.id.btnLogin:
        // An empty or illegal number makes the click do nothing. The code is sent trimmed, and the
        // keyboard is hidden once the request is queued, without waiting for the reply.
        String mobile = etMobile.getText().toString().trim();
        if (!mobile.isEmpty() && CommonUtil.isPhoneLegal(mobile)) {
          String verificationCode = etVerification.getText().toString().trim();
          validateCellphoneCode(mobile, verificationCode);
          CommonUtil.hideInputWindow(LoginByCodeActivity.this, etVerification);
        }

        break;
      case R.id.btnVerification:
        String mobile2 = etMobile.getText().toString().trim();
        if (!mobile2.isEmpty() && CommonUtil.isPhoneLegal(mobile2)) {
          getVerification(mobile2);
        }
        break;
      case R.id.passwordLogin:
        Intent intent11 = new Intent(LoginByCodeActivity.this, LoginByPwdActivity.class);
        String mobile1 = etMobile.getText().toString().trim();
        // Falls back to the phone extra, which may be null, when the field is empty, and forwards
        // the token. This activity then finishes, while the registration route below leaves it in
        // the back stack.
        intent11.putExtra("phone", mobile1.isEmpty() ? phone : mobile1);
        intent11.putExtra("token", token);
        startActivity(intent11);
        finish();
        break;
      case R.id.imgQQ:
        qqLogin();
        break;
      case R.id.imgWX:
        wxLogin();
        break;

      case R.id.userProtocol:
        new ProtocolDialog(this);
        break;

      case R.id.txtNoPhone:
        Intent intent = new Intent(this, RegisterNameActivity.class);
        intent.putExtra("token", token);
        startActivity(intent);
        break;
      default:
        break;
    }
  }

  private void startCountdown() {
    // Runs for 60 seconds with one-second ticks. Each tick disables the button and shows the whole
    // seconds left; for example, 45800 ms left displays 45.
    timer = new CountDownTimer(60 * 1000, 1000) {
      @Override public void onTick(long millisUntilFinished) {
        btnVerification.setEnabled(false);
        btnVerification.setText(getResources().getString(R.string.sms_count_down, millisUntilFinished / 1000 + ""));
      }

      @Override public void onFinish() {
        // Clearing timer lets judgePhone enable the send button again. Here the button is
        // re-enabled only if the current trimmed number is legal, and its label is reset.
        timer = null;
        String mobile = etMobile.getText().toString().trim();
        if (!mobile.isEmpty() && CommonUtil.isPhoneLegal(mobile)) {
          btnVerification.setEnabled(true);
        } else {
          btnVerification.setEnabled(false);
        }
        btnVerification.setText(R.string.verification_get);
      }
    }.start();
  }

  /**
   * Focus moves to the code field as soon as the request is queued, before any reply arrives.
   */
  private void getVerification(String mobile) {
    getVerificationCode(mobile);
    etVerification.setFocusable(true);
    etVerification.requestFocus();
  }

  private void getVerificationCode(String mobile) {
    String requestUrl = ABIApplication.baseUrl
        + HttpURLUtil.sendCellphoneVcode
        + "?cellphone="
        + mobile
        + "&opt=02";
    VolleyHttpService.getInstance().sendGetRequest(requestUrl, token, new MyVolleyRequestListener() {
      @Override public void onStart() {
        super.onStart();
      }

      // The countdown starts only when isSuccess is the string "true". A missing key or a non-JSON
      // body throws into the catch, which shows the same failure toast as a network error and
      // leaves the send button usable.
      @Override public void onResponse(VolleyHttpResult result) {
        super.onResponse(result);
        try {
          String res = result.getData().toString();
          JSONObject rt = new JSONObject(res);
          String isSuccess = rt.getString("isSuccess");
          if ("true".equals(isSuccess)) {
            MyToastUtils.makeText(LoginByCodeActivity.this, R.string.sms_send_success).show();
            startCountdown();
          } else {
            MyToastUtils.makeText(LoginByCodeActivity.this, R.string.sms_send_failed).show();
          }
        } catch (Exception e) {
          MyToastUtils.makeText(LoginByCodeActivity.this, R.string.sms_send_failed).show();
        }
      }

      @Override public void onErrorResponse(VolleyError e) {
        MyToastUtils.makeText(LoginByCodeActivity.this, R.string.sms_send_failed).show();
      }
    });
  }

  private void validateCellphoneCode(final String mobile, String verificationCode) {
    String requestUrl = ABIApplication.baseUrl
        + HttpURLUtil.validateCellphoneCode
        + "?cellphone="
        + mobile
        + "&cellphonecode="
        + verificationCode;
    VolleyHttpService.getInstance().sendGetRequest(requestUrl, token, new MyVolleyRequestListener() {
      @Override public void onStart() {
        super.onStart();
        // The loading indicator stays up through a successful validation and is hidden in
        // insertUserInfo's response handling; every failure path in this listener hides it itself.
        showLoading("正在登录");
      }

      @Override public void onResponse(VolleyHttpResult result) {
        super.onResponse(result);
        try {
          String res = result.getData().toString();
          JSONObject rt = new JSONObject(res);
          String isSuccess = rt.getString("isSuccess");
          if ("true".equals(isSuccess)) {
            insertUserInfo(mobile, verificationCode);
          } else {
            hideLoading();
            String msgCode = rt.getString("msgCode");
            // A msgCode of 2 or 5 shows verification_error, 3 or 4 shows verification_expire, and
            // any other value hides the error line without a message.
            if ("2".equals(msgCode) || "5".equals(msgCode)) {
              errorVerification.setVisibility(View.VISIBLE);
              errorVerification.setText(R.string.verification_error);
            } else if ("3".equals(msgCode) || "4".equals(msgCode)) {
              errorVerification.setVisibility(View.VISIBLE);
              errorVerification.setText(R.string.verification_expire);
            } else {
              errorVerification.setVisibility(View.GONE);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          hideLoading();
          MyToastUtils.makeText(LoginByCodeActivity.this, R.string.verify_code_failed).show();
        }
      }

      @Override public void onErrorResponse(VolleyError e) {
        hideLoading();
        MyToastUtils.makeText(LoginByCodeActivity.this, R.string.verify_code_failed).show();
      }
    });
  }

  /**
   * 校验通过后和手机端注册等同，保存手机号和个人信息
   *
   * @param verificationCode 验证码
   */
  private void insertUserInfo(String mobile, String verificationCode) {
    // Sends the phone and code as POST parameters, along with the inherited token.
    VolleyHttpParamsEntity params = new VolleyHttpParamsEntity();
    params.addParam("cellphone", mobile);
    params.addParam("cellphonecode", verificationCode);
    VolleyHttpService.getInstance()
        .sendPostRequest(ABIApplication.baseUrl + HttpURLUtil.saveUserPhone, params, token,
            new MyVolleyRequestListener() {
              @Override public void onStart() {
                super.onStart();
              }

              @Override public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                // Loading is hidden before the body is parsed, so every outcome below ends with
                // the indicator gone.
                hideLoading();
                try {
                  String res = result.getData().toString();
                  JSONObject rt = new JSONObject(res);
                  String isSuccess = rt.getString("isSuccess");
                  if ("true".equals(isSuccess)) {
                    // A success body must carry rows.token; if it is absent, getJSONObject or
                    // getString throws and the failure toast is shown.
                    JSONObject rows = rt.getJSONObject("rows");
                    String uToken = rows.getString("token");

                    // The new token and the code login type are both saved before
                    // closeLogin(true), so anything that reads them afterwards sees this login.
                    SharedPreferencesUtil.saveData(LoginByCodeActivity.this, SharedPreferencesUtil.TOKEN_KEY, uToken);
                    SharedPreferencesUtil.saveData(LoginByCodeActivity.this, SharedPreferencesUtil.LOGIN_TYPE,
                        SharedPreferencesUtil.LOGIN_TYPE_CODE);
                    closeLogin(true);
                  } else {
                    MyToastUtils.makeText(LoginByCodeActivity.this, R.string.failed_create_user).show();
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                  MyToastUtils.makeText(LoginByCodeActivity.this, R.string.failed_create_user).show();
                }
              }

              @Override public void onErrorResponse(VolleyError e) {
                hideLoading();
                MyToastUtils.makeText(LoginByCodeActivity.this, R.string.failed_create_user).show();
              }
            });
  }
}
