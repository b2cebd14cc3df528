/*
 * Lets a user sign in with an account name and password: two text fields decide whether the login
 * button is enabled, one click handler routes every tappable control, and a POST request sends the
 * credentials. The button stays disabled until both trimmed inputs reach six characters.
 * judgeLoginName and the password watcher re-check this on each edit. When a response's isSuccess
 * reads "true", the returned token and the password login type are saved to shared preferences and
 * the screen closes with a true flag. Otherwise an inline error line appears, and the next
 * password edit hides it again.
 */
package cn.teltevex.abi.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.R;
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

/**
 * The view fields below are assigned by LoginByPwdActivity_ViewBinding from the layout set in
 * onCreate, and that class sets them back to null in unbind.
 */
public class LoginByPwdActivity extends BaseLoginActivity {
    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.etMobile)
    EditText etMobile;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.imgPwdShow)
    ImageView imgPwdShow;
    @BindView(R.id.errorAccountOrPassword)
    TextView errorAccountOrPassword;
    @BindView(R.id.ll_login)
    LinearLayout ll_login;

    private String phoneNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_pwd);
        // An optional "phone" extra prefills the account field with the cursor at its end; a
        // missing bundle or key leaves the field empty. The view fields must already be bound once
        // setContentView returns, or this prefill fails.
        Bundle bd = getIntent().getExtras();
        if(bd != null) {
            String phone = bd.getString("phone");
            if (phone != null) {
                etMobile.setText(phone);
                etMobile.setSelection(phone.length());
            }
        }
        // initView runs after the prefill, so judgeLoginName sees the extra's text when it sets
        // the first button state.
        initView();
    }

    private void initView() {
        // The watchers are not added yet, so the prefill above triggered no check; this call sets
        // the starting enabled state.
        judgeLoginName();
        /*界面底部登陆按钮跟随键盘布局变化*/
        CommonUtil.controlKeyboardLayout(llContent, btnLogin);

        // 动态监听输入框输入的内容
        MyTextWatcher.addEditWatch(etMobile, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                judgeLoginName();
            }
        });
        etMobile.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter in the account field moves focus to the password field and consumes the
                // key, so the field's default Enter handling does not run.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    etPassword.setFocusable(true);
                    etPassword.setFocusableInTouchMode(true);
                    etPassword.requestFocus();
                    return true;
                }
                return false;
            }
        });
        // 动态监听输入框输入的内容
        MyTextWatcher.addEditWatch(etPassword, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Same six-character rule as judgeLoginName, checked from the password side:
                // password "abc123" with account "138001" enables; account "13800" (five
                // characters) keeps it disabled.
                if (etPassword.getText().toString().trim().length() >= 6&& etMobile.getText().toString().trim().length()>=6) {
                    setLoginEnable(true);
                } else {
                    setLoginEnable(false);
                }
                // Any password edit clears the server error shown after a failed login.
                if (errorAccountOrPassword.getVisibility() == View.VISIBLE) {
                    errorAccountOrPassword.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 判断登录名是否可以点击
     */
    private void judgeLoginName() {
        // An account made only of spaces trims to length 0 and fails the length test. A too-short
        // account also hides the error line; the other branch leaves the error line unchanged.
        if ("".equals(etMobile.getText().toString()) || etMobile.getText().toString().trim().length() < 6) {
            errorAccountOrPassword.setVisibility(View.GONE);
            setLoginEnable(false);
        } else {
            if (etPassword.getText().toString().trim().length() >= 6) {
                setLoginEnable(true);
            } else {
                setLoginEnable(false);
            }
        }
    }

    @OnClick({R.id.btnLogin, R.id.imgBack, R.id.imgWX, R.id.tvForgetPassword, R.id.imgQQ, R.id.userProtocol
            , R.id.imgPwdShow, R.id.tvVerification})
    void viewClick(View v) {
        switch (v.getId()) {
            case R.id.imgQQ://qq登陆
                this.qqLogin();
                break;
            case R.id.imgWX://微信登录
                this.wxLogin();
                break;
            case R.id.userProtocol:// 弹出用户协议
                new ProtocolDialog(LoginByPwdActivity.this);
                break;
            case R.id.tvVerification://验证码登录
                // Passes the trimmed account on as the "phone" extra and finishes this screen, so
                // the two login modes replace each other instead of stacking.
                Intent intent = new Intent(this, LoginByCodeActivity.class);
                intent.putExtra("phone",etMobile.getText().toString().trim());
                startActivity(intent);
                finish();
                break;
            case R.id.btnLogin:
                // The request is only queued here; its result arrives later in the listener, after
                // the keyboard has been hidden.
                validateAccountAndPassword(etMobile.getText().toString().trim(), etPassword.getText().toString().trim());
                CommonUtil.hideInputWindow(LoginByPwdActivity.this, etPassword);
                break;
            case R.id.imgPwdShow://密文、明文转换事件
                // The current input type decides the direction: visible text becomes masked with
                // the a_password_no icon, and any other type becomes visible with a_password_off.
                if (etPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {//密文
                    imgPwdShow.setImageResource(R.drawable.a_password_no);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {//明文
                    imgPwdShow.setImageResource(R.drawable.a_password_off);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Puts the cursor back at the end of the text after the input type change.
                etPassword.setSelection(etPassword.getText().length());
                break;
            case R.id.imgBack://返回按钮
                closeLogin(false);
                break;
            case R.id.tvForgetPassword://忘记密码
                // This screen is not finished, so leaving the reset flow returns here; the current
                // token is passed along with the account.
                Intent intent1 = new Intent(this, LoginForgetActivity.class);
                intent1.putExtra("phone",etMobile.getText().toString().trim());
                intent1.putExtra("token",token);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    /**
     * 验证账号密码是否正确
     */
    private void validateAccountAndPassword(String name, String pwd) {
        // Credentials are sent as the loginname and loginpwd parameters, already trimmed by the
        // caller.
        VolleyHttpParamsEntity entity = new VolleyHttpParamsEntity();
        entity.addParam("loginname", name);
        entity.addParam("loginpwd", pwd);
        VolleyHttpService.getInstance().sendPostRequest(ABIApplication.baseUrl + HttpURLUtil.login, entity, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading("正在登录...");
            }
            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                hideLoading();
                try {
                    String temp = result.getData().toString();
                    JSONObject jsonObject = new JSONObject(temp);
                    // isSuccess is compared as text, so only "true" counts; org.json's getString
                    // also turns a boolean true into "true".
                    if ("true".equals(jsonObject.getString("isSuccess"))) {
                        // A success response must contain rows.token. A missing key throws and
                        // falls into the catch below, which shows the login_failed toast instead
                        // of closing.
                        JSONObject rows = jsonObject.getJSONObject("rows");
                        String token = rows.getString("token");
                        SharedPreferencesUtil.saveData(LoginByPwdActivity.this, SharedPreferencesUtil.TOKEN_KEY, token);
                        // Records that this session came from password login, next to the saved
                        // token.
                        SharedPreferencesUtil.saveData(LoginByPwdActivity.this, SharedPreferencesUtil.LOGIN_TYPE, SharedPreferencesUtil.LOGIN_TYPE_PWD);
                        closeLogin(true);
                    }else {
                        errorAccountOrPassword.setText(R.string.correct_account_or_password);
                        errorAccountOrPassword.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Any parse failure ends here, including data that is not JSON or a null
                    // result.
                    e.printStackTrace();
                    MyToastUtils.makeText(LoginByPwdActivity.this,R.string.login_failed).show();
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error only removes the loading indicator; no message is shown and
                // the inputs stay as they were.
                super.onErrorResponse(error);
                hideLoading();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the login flow with a false flag, the same as the back icon.
        closeLogin(false);
    }

    @Override
    public void userEventBus(EventLogin eventLogin) {
        super.userEventBus(eventLogin);
        // Result code 5 carries an account value that replaces the account text, with the cursor
        // at its end; other codes are left to the superclass.
        if(eventLogin.getResult_code()==5){
            etMobile.setText(eventLogin.getResult_val());
            etMobile.setSelection(etMobile.getText().toString().length());
        }
    }
}
