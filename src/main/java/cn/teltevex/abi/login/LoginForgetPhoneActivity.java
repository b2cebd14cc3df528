/*
 * Forgot-password number screen that reports problems with an error icon and toasts. A number from
 * the launching intent, typing, focus loss or ForgetByNamePActivity's result goes through
 * phoneValidity or the text watcher to validateCellphone. The server reply decides whether Next is
 * enabled. Next forwards the number and token to LoginResetPwdPhoneActivity, and onDestroy posts
 * the final number on EventBus as event type 5.
 */
package cn.teltevex.abi.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.CustomSizeActivity;
import cn.teltevex.abi.R;
import cn.teltevex.abi.register.ForgetByNamePActivity;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.HttpURLUtil;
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

public class LoginForgetPhoneActivity extends CustomSizeActivity {
    @BindView(R.id.etMobile)
    EditText etMobile;
    @BindView(R.id.imgError1)
    ImageView imgError1;

    @BindView(R.id.RlPhone)
    RelativeLayout RlPhone;
    @BindView(R.id.btnNext)
    Button btnNext;
    /**
     * Token from the launching intent, attached to each validation request and forwarded to the
     * next screens.
     */
    private String token = "";
    /**
     * Intent-supplied number, used by returnData when the field is empty; null if the extras lack
     * a "phone" key.
     */
    String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forget_phone);
        ABIApplication.getInstance().pushActivity(this);
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            token = bundle.getString("token");
            phone = bundle.getString("phone");
            // Only a non-empty numeric number is prefilled, and it is validated at once so the
            // icon and Next reflect it. Exceptions during prefill are ignored, so the screen still
            // opens.
            if (null != phone && !phone.isEmpty() && CommonUtil.isNumeric(phone)) {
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
        CommonUtil.controlKeyboardLayout(RlPhone, btnNext);

        // Losing focus validates the current text, covering lengths other than exactly 11, which
        // the watcher never sends to the server.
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
                // Exactly 11 characters triggers the format check and, if it passes, one server
                // query. Any other length hides the icon and disables Next, so typing a 12th digit
                // turns Next off again.
                if (str.length() == 11) {
                    //验证手机号格式
                    if (CommonUtil.isPhoneLegal(str)) {
                        // 验证手机号是否存在
                        imgError1.setVisibility(View.INVISIBLE);
                        validateCellphone(str);
                    } else {
                        imgError1.setVisibility(View.VISIBLE);
                        enableBtn(false);
                    }
                } else {
                    imgError1.setVisibility(View.INVISIBLE);
                    enableBtn(false);
                }
            }
        });
    }

    /**
     * Accepts 11 or more characters. An illegal format here also toasts and hides the keyboard,
     * which the watcher's branch does not, so that message appears on focus loss, prefill or a
     * returned number.
     */
    private void phoneValidity(String phone) {
        if (!"".equals(phone) && phone.length() >= 11) {
            //验证手机号格式
            if (CommonUtil.isPhoneLegal(phone)) {
                // 验证手机号是否存在
                imgError1.setVisibility(View.INVISIBLE);
                validateCellphone(phone);
            } else {
                MyToastUtils.makeText(LoginForgetPhoneActivity.this, R.string.error_phone_num).show();
                CommonUtil.hideInputWindow(LoginForgetPhoneActivity.this, etMobile);
                imgError1.setVisibility(View.VISIBLE);
                enableBtn(false);
            }
        } else {
            // GONE drops the icon's layout space, whereas the watcher's INVISIBLE keeps it.
            imgError1.setVisibility(View.GONE);
            enableBtn(false);
        }
    }

    /**
     * Colour and enabled state change together, so the button never looks active while disabled.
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
        // Request code 1 matches the txtNoPhone launch, and result code 1 carries a returned
        // number; other results are ignored.
        if (1 == requestCode) {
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
    }

    @OnClick({R.id.btnNext, R.id.imgBack, R.id.imgClose, R.id.txtNoPhone})
    void viewClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                //下一步
                Intent intent = new Intent(LoginForgetPhoneActivity.this, LoginResetPwdPhoneActivity.class);
                intent.putExtra("phone", etMobile.getText().toString().trim());
                intent.putExtra("token", token);
                startActivity(intent);
                break;
            case R.id.imgBack:
            case R.id.imgClose:
                //返回
                finish();
                break;
            case R.id.txtNoPhone:
                //手机号没有
                Intent intent1 = new Intent(LoginForgetPhoneActivity.this, ForgetByNamePActivity.class);
                intent1.putExtra("token", token);
                // The number screen opens empty; its result returns through onActivityResult under
                // request code 1.
                intent1.putExtra("phone", "");
                startActivityForResult(intent1, 1);
                break;
        }
    }

    /**
     * 验证手机号是否存在
     */
    private void validateCellphone(final String cellphone) {
        VolleyHttpService.getInstance().sendGetRequest(ABIApplication.baseUrl + HttpURLUtil.validateCellphone + "?cellphone=" + cellphone + "&opt=02", token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                // A reply for a number the user has since changed is dropped, so a slow response
                // cannot enable Next for different text.
                if (!cellphone.equals(etMobile.getText().toString().trim())) {
                    return;
                }
                try {
                    String response = result.getData().toString();
                    JSONObject obj = new JSONObject(response);
                    // A missing isSuccess or msgCode key makes getString throw, which the catch
                    // turns into the generic verification toast.
                    String data = obj.getString("isSuccess");
                    if ("true".equals(data)) {
                        enableBtn(true);
                    } else {
                        imgError1.setVisibility(View.VISIBLE);
                        String msgCode = obj.getString("msgCode");
                        enableBtn(false);
                        // msgCode 0 or 1 toasts the correct-number prompt, and 2 says the number
                        // is not registered. Any other code is formatted into title_error, so code
                        // 9 is shown inside that message.
                        if ("0".equals(msgCode) || "1".equals(msgCode)) {
                            MyToastUtils.makeText(LoginForgetPhoneActivity.this, R.string.correct_phone_num).show();
                        } else if ("2".equals(msgCode)) {
                            MyToastUtils.makeText(LoginForgetPhoneActivity.this, R.string.phone_is_not_exist_of_forget).show();
                        } else {
                            MyToastUtils.makeText(LoginForgetPhoneActivity.this, getResources().getString(R.string.title_error, msgCode)).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToastUtils.makeText(LoginForgetPhoneActivity.this, R.string.toast_e_verify_phone).show();
                }
            }


            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only toasts; the icon and Next keep their current state.
                MyToastUtils.makeText(LoginForgetPhoneActivity.this, R.string.toast_e_verify_phone).show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        returnData();
    }

    /**
     * Posts event type 5 on every destroy, with the field's trimmed number, or the intent's number
     * when the field is empty.
     */
    private void returnData() {
        String ph = etMobile.getText().toString().trim();
        if (ph.isEmpty()) {
            ph = phone;
        }
        EventBus.getDefault().post(new EventLogin(5, ph));
    }
}
