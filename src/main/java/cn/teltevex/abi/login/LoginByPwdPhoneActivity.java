/*
 * Password sign-in variant built on the activity_login_by_pwd_phone layout. It uses the same
 * six-character enabling rule and the same POST login as LoginByPwdActivity, but reports errors
 * through icons and toasts. A failed login replaces the show-password icon with imgError2 and
 * shows a toast. Editing the password or tapping either icon brings the show-password icon back,
 * and an account shorter than six characters resets both error icons. Switching to code login
 * passes the account on only when it is at most eleven characters long.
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

public class LoginByPwdPhoneActivity extends BaseLoginActivity {
    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.etMobile)
    EditText etMobile;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.imgError1)
    ImageView imgError1;
    @BindView(R.id.imgError2)
    ImageView imgError2;
    @BindView(R.id.imgPwdShow)
    ImageView imgPwdShow;
    @BindView(R.id.ll_login)
    LinearLayout ll_login;

    private String phoneNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_pwd_phone);
        // An optional "phone" extra prefills the account field with the cursor at its end. The
        // view fields must already be bound once setContentView returns.
        Bundle bd = getIntent().getExtras();
        if(bd != null) {
            String phone = bd.getString("phone");
            if (phone != null) {
                etMobile.setText(phone);
                etMobile.setSelection(phone.length());
            }
        }
        initView();
    }

    private void initView() {
        judgeLoginName();
        /*界面底部登陆按钮跟随键盘布局变化*/
        CommonUtil.controlKeyboardLayout(llContent, etPassword);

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
                // key.
                if(keyCode == KeyEvent.KEYCODE_ENTER){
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
                // An empty or null text disables the button. Otherwise the raw length is used, not
                // trimmed as in judgeLoginName, so "12345 " counts as six here; the account must
                // still trim to six or more.
                if(s!=null&&!"".equals(s.toString())) {
                    if (s.toString().length() >= 6&&etMobile.getText().toString().trim().length()>=6) {
                        setLoginEnable(true);
                    } else {
                        setLoginEnable(false);
                    }
                }else {
                    setLoginEnable(false);
                }
                // After a failed login the error icon sits where the show-password icon was, and
                // the first password edit swaps them back.
                if (imgError2.getVisibility() == View.VISIBLE) {
                    imgPwdShow.setVisibility(View.VISIBLE);
                    imgError2.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 判断登录名是否可以点击
     */
    private void judgeLoginName() {
        // Only the trimmed length is checked: "  12345" trims to five and disables. A short
        // account also hides both error icons; imgError1 stays in the layout as INVISIBLE while
        // imgError2 is removed as GONE.
        if (etMobile.getText().toString().trim().length() < 6) {
            imgError1.setVisibility(View.INVISIBLE);
            imgError2.setVisibility(View.GONE);
            imgPwdShow.setVisibility(View.VISIBLE);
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
            , R.id.imgPwdShow, R.id.imgError2, R.id.tvVerification})
    void viewClick(View v) {
        switch (v.getId()) {
            case R.id.imgQQ://qq登陆
                this.qqLogin();
                break;
            case R.id.imgWX://微信登录
                this.wxLogin();
                break;
            case R.id.userProtocol:// 弹出用户协议
                new ProtocolDialog(LoginByPwdPhoneActivity.this);
                break;
            case R.id.tvVerification://验证码登录
                Intent intent = new Intent(this, LoginByCodePhoneActivity.class);
                String phone = etMobile.getText().toString().trim();
                // The account is passed on only when it has at most 11 characters; a 13-character
                // entry opens the code screen with no "phone" extra.
                if(phone.length()<=11) {
                    intent.putExtra("phone", phone);
                }
                startActivity(intent);
                // Finishing here means the code and password screens replace each other instead of
                // stacking.
                finish();
                break;
            case R.id.btnLogin:
                validateAccountAndPassword(etMobile.getText().toString().trim(), etPassword.getText().toString().trim());
                CommonUtil.hideInputWindow(LoginByPwdPhoneActivity.this, etPassword);
                break;
            case R.id.imgPwdShow:
            // Tapping the error icon works like tapping the toggle. It hides the error, shows the
            // toggle and flips the password's visibility in the same tap.
            case R.id.imgError2:
                imgError2.setVisibility(View.INVISIBLE);
                imgPwdShow.setVisibility(View.VISIBLE);
                // Visible text becomes masked with a_password_no; any other input type becomes
                // visible with a_password_off.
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
                // This screen stays open under the reset flow and passes along both the trimmed
                // account and the current token.
                Intent intentForget = new Intent(this, LoginForgetPhoneActivity.class);
                intentForget.putExtra("phone",etMobile.getText().toString().trim());
                intentForget.putExtra("token",token);
                startActivity(intentForget);
                break;
            default:
                break;
        }
    }

    /**
     * 验证账号密码是否正确
     */
    private void validateAccountAndPassword(String name, String pwd) {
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
                    // Only the text "true" counts as success; a missing rows.token throws into the
                    // catch below.
                    if ("true".equals(jsonObject.getString("isSuccess"))) {
                        JSONObject rows = jsonObject.getJSONObject("rows");
                        String token = rows.getString("token");
                        SharedPreferencesUtil.saveData(LoginByPwdPhoneActivity.this, SharedPreferencesUtil.TOKEN_KEY, token);
                        SharedPreferencesUtil.saveData(LoginByPwdPhoneActivity.this, SharedPreferencesUtil.LOGIN_TYPE, SharedPreferencesUtil.LOGIN_TYPE_PWD);
                        closeLogin(true);
                    }else {
                        // A failure puts the error icon in place of the toggle and shows a toast;
                        // this layout has no inline error text.
                        imgPwdShow.setVisibility(View.GONE);
                        imgError2.setVisibility(View.VISIBLE);

                        MyToastUtils.makeText(LoginByPwdPhoneActivity.this,R.string.correct_account_or_password).show();
                    }
                } catch (Exception e) {
                    // Any parse failure, including data that is not JSON or a null result, ends
                    // here with the login_failed toast.
                    e.printStackTrace();
                    MyToastUtils.makeText(LoginByPwdPhoneActivity.this,R.string.login_failed).show();
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error only removes the loading indicator.
                super.onErrorResponse(error);
                hideLoading();
            }
        });
    }

    @Override
    public void onBackPressed() {
        closeLogin(false);
    }

    @Override
    public void userEventBus(EventLogin eventLogin) {
        super.userEventBus(eventLogin);
        // Result code 5 replaces the account text with the event's value and puts the cursor at
        // its end.
        if(eventLogin.getResult_code()==5){
            etMobile.setText(eventLogin.getResult_val());
            etMobile.setSelection(etMobile.getText().toString().length());
        }
    }
}
