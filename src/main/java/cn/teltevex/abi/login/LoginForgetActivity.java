/*
 * Lets a user who forgot the password enter a mobile number, checks its format locally and then
 * with the server, and enables the Next button only on a server reply for the number still in the
 * field. A number can come from the launching intent, from typing, from losing focus, or from
 * ForgetByNameActivity's result. Each path goes through phoneValidity or the text watcher to
 * validateCellphone, whose reply drives enableBtn and the error text. Next passes the number and
 * token to LoginResetPwdActivity, and onDestroy posts the final number on EventBus.
 */
package cn.teltevex.abi.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import cn.teltevex.abi.register.ForgetByNameActivity;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.LoadingUtil;
import cn.teltevex.abi.util.MyTextWatcher;
import cn.teltevex.abi.util.MyToastUtils;
import cn.teltevex.abi.util.MyVolleyRequestListener;

import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 忘记密码
 */

public class LoginForgetActivity extends CustomSizeActivity {
    @BindView(R.id.llPhone)
    LinearLayout llPhone;
    @BindView(R.id.etMobile)
    EditText etMobile;

    @BindView(R.id.errorMobileOfForgetPassword)
    TextView errorMobileOfForgetPassword;
    @BindView(R.id.btnNext)
    Button btnNext;
    /**
     * Number from the launching intent, used by returnData when the field is empty. It becomes
     * null if the extras exist but lack a "phone" key.
     */
    String phone = "";
    /**
     * Sent with each validation request and passed on to the next screens.
     */
    private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forget);
        ABIApplication.getInstance().pushActivity(this);
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            token = bundle.getString("token");
            phone = bundle.getString("phone");
            // Only a non-empty numeric number is prefilled. phoneValidity then runs at once, so
            // the error text and Next match the prefilled value before any typing.
            if (null != phone && !phone.isEmpty() && CommonUtil.isNumeric(phone)) {
                // Any exception while prefilling is ignored, so the screen still opens.
                try {
                    etMobile.setText(phone);
                    etMobile.setSelection(phone.length());
                    phoneValidity(phone);
                } catch (Exception e) {
                }
            }
        }
        initView();
    }

    private void initView() {
        // Leaving the field validates whatever it holds, covering text that never hit the
        // watcher's exact 11-character case.
        etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    phoneValidity(etMobile.getText().toString().trim());
                }
            }
        });
        MyTextWatcher.addEditWatch(etMobile, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Only a length of exactly 11 triggers a check, so the server is queried when the
                // 11th digit is typed. At 10 or 12 characters the error is hidden and Next is
                // disabled.
                if (str.length() == 11) {
                    //验证手机号格式
                    if (CommonUtil.isPhoneLegal(str)) {
                        // 验证手机号是否存在
                        errorMobileOfForgetPassword.setVisibility(View.INVISIBLE);
                        validateCellphone(str);
                    } else {
                        errorMobileOfForgetPassword.setVisibility(View.VISIBLE);
                        enableBtn(false);
                    }
                } else {
                    errorMobileOfForgetPassword.setVisibility(View.INVISIBLE);
                    enableBtn(false);
                }
            }
        });
    }

    /**
     * Keeps the text colour and the enabled flag in step, so the button never looks active while
     * disabled.
     */
    private void enableBtn(boolean enable) {
        if (enable) {
            btnNext.setTextColor(getResources().getColor(R.color.txt_login));
        } else {
            btnNext.setTextColor(getResources().getColor(R.color.txt_unlogin));
        }
        btnNext.setEnabled(enable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 carries a number back from ForgetByNameActivity, started from txtNoPhone.
        // A numeric number is shown and validated like one from the intent.
        if (1 == resultCode) {
            Bundle bundle = data.getExtras();
            if (null != bundle) {
                String p = bundle.getString("phone");
                if (null != p && !p.isEmpty() && CommonUtil.isNumeric(p)) {
                    try {
                        etMobile.setText(p);
                        etMobile.setSelection(p.length());
                        phoneValidity(p);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    private void phoneValidity(String phone) {
        // Unlike the watcher, this accepts 11 or more characters, and it hides the error with
        // GONE, which frees its layout space, where the watcher's INVISIBLE keeps it. For example,
        // an empty or 10-digit string reaches the else branch and disables Next.
        if (!"".equals(phone) && phone.length() >= 11) {
            //验证手机号格式
            if (CommonUtil.isPhoneLegal(phone)) {
                // 验证手机号是否存在
                errorMobileOfForgetPassword.setVisibility(View.INVISIBLE);
                validateCellphone(phone);
            } else {
                errorMobileOfForgetPassword.setVisibility(View.VISIBLE);
                enableBtn(false);
            }
        } else {
            errorMobileOfForgetPassword.setVisibility(View.GONE);
            enableBtn(false);
        }
    }

    @OnClick({R.id.btnNext, R.id.imgBack, R.id.imgClose, R.id.txtNoPhone})
    void viewClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                //下一步
                Intent intent = new Intent(LoginForgetActivity.this, LoginResetPwdActivity.class);
                intent.putExtra("phone", etMobile.getText().toString().trim());
                intent.putExtra("token", token);
                startActivity(intent);
                break;
            case R.id.imgBack:
            case R.id.imgClose:
                //返回
                if (CommonUtil.isInputWindowShow(LoginForgetActivity.this, etMobile)) {
                    CommonUtil.hideInputWindow(LoginForgetActivity.this, etMobile);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 200);
                } else {
                    finish();
                }
                break;
            case R.id.txtNoPhone:
                //手机号没有
                Intent intent1 = new Intent(LoginForgetActivity.this, ForgetByNameActivity.class);
                intent1.putExtra("token", token);
                // An empty phone makes the next screen start blank; its result returns through
                // onActivityResult.
                intent1.putExtra("phone", "");
                startActivityForResult(intent1, 1);
                break;
        }
    }

    /**
     * 验证手机号是否存在
     */
    private void validateCellphone(final String cellphone) {
        // GET request whose query carries the number and opt=02, with the token passed alongside.
        VolleyHttpService.getInstance().sendGetRequest(ABIApplication.baseUrl + HttpURLUtil.validateCellphone + "?cellphone=" + cellphone + "&opt=02", token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                LoadingUtil.getInstance(LoginForgetActivity.this).hide();
                // A reply can arrive after the user has edited the field. A reply for a number
                // that no longer matches the trimmed text is dropped, so it cannot enable Next for
                // different input.
                if (!cellphone.equals(etMobile.getText().toString().trim())) {
                    return;
                }
                try {
                    String response = result.getData().toString();
                    JSONObject obj = new JSONObject(response);
                    // getString throws if isSuccess or msgCode is missing, which lands in the
                    // catch and shows the generic verification toast.
                    String data = obj.getString("isSuccess");
                    if ("true".equals(data)) {
                        enableBtn(true);
                    } else {
                        String msgCode = obj.getString("msgCode");
                        enableBtn(false);
                        // msgCode 0 or 1 shows the correct-number prompt, and 2 says the number is
                        // not registered. Any other code is inserted into the title_error format,
                        // so code 7 is shown inside that message.
                        if ("0".equals(msgCode) || "1".equals(msgCode)) {
                            errorMobileOfForgetPassword.setText(R.string.correct_phone_num);
                        } else if ("2".equals(msgCode)) {
                            errorMobileOfForgetPassword.setText(R.string.phone_is_not_exist_of_forget);
                        } else {
                            errorMobileOfForgetPassword.setText(getResources().getString(R.string.title_error, msgCode));
                        }
                        errorMobileOfForgetPassword.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToastUtils.makeText(LoginForgetActivity.this, R.string.toast_e_verify_phone).show();
                }
            }


            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure hides the loading indicator and toasts, but leaves Next and
                // the error text as they were.
                LoadingUtil.getInstance(LoginForgetActivity.this).hide();
                MyToastUtils.makeText(LoginForgetActivity.this, R.string.toast_e_verify_phone).show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        returnData();
    }

    /**
     * Posts event type 5 on every destroy. It carries the field's trimmed number, or the intent's
     * number when the field is empty.
     */
    private void returnData() {
        String ph = etMobile.getText().toString().trim();
        if (ph.isEmpty()) {
            ph = phone;
        }
        EventBus.getDefault().post(new EventLogin(5, ph));
    }
}
