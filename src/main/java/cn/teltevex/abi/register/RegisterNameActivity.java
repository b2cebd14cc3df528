/*
 * Registration step where the user chooses a login name and password. Typing in any of the three
 * fields hides that field's error line and re-evaluates the next button, which needs all three
 * trimmed fields to be non-empty. Pressing next checks the name length locally, then posts the
 * name to searchUserByName with the token from the intent. Only when the response's isSuccess is
 * "true" are the password rules checked, and passing them opens SecretActivity with the name,
 * password and token. The screen closes itself when an EventLogin with code 2 or 4 arrives on the
 * main thread.
 */
package cn.teltevex.abi.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.CustomSizeActivity;
import cn.teltevex.abi.R;
import cn.teltevex.abi.login.EventLogin;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.MyTextWatcher;
import cn.teltevex.abi.util.MyToastUtils;
import cn.teltevex.abi.util.MyVolleyRequestListener;
import cn.teltevex.abi.view.ProtocolDialog;

import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpParamsEntity;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RegisterNameActivity extends CustomSizeActivity {
    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.error1)
    TextView error1;
    @BindView(R.id.error2)
    TextView error2;
    @BindView(R.id.error3)
    TextView error3;
    @BindView(R.id.imgPwdShow)
    ImageView imgPwdShow;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.etRePassword)
    EditText etRePassword;
    @BindView(R.id.btnNext)
    Button btnNext;

    /**
     * Token taken from the "token" extra and null when there are no extras. It is sent with the
     * lookup and forwarded to SecretActivity.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_name);
        initView();
        if (getIntent().getExtras() != null) {
            token = getIntent().getExtras().getString("token");
        }
    }

    private void initView() {
        CommonUtil.controlKeyboardLayout(llContent, btnNext);
        // Each watcher clears only its own error line, so errors under the other fields stay
        // visible until those fields change.
        MyTextWatcher.addEditWatch(etName, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                error1.setVisibility(View.INVISIBLE);
                judgeInput();
            }
        });
        MyTextWatcher.addEditWatch(etPassword, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                error2.setVisibility(View.INVISIBLE);
                judgeInput();
            }
        });
        MyTextWatcher.addEditWatch(etRePassword, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                error3.setVisibility(View.INVISIBLE);
                judgeInput();
            }
        });
    }

    /**
     * The button is first switched off and turned back on only when no trimmed field is empty. A
     * password of only spaces trims to nothing and keeps it disabled. Length and matching rules
     * are not checked here.
     */
    private void judgeInput() {
        enableBtnNext(false);
        String loginname = etName.getText().toString().trim();
        String pwd = etPassword.getText().toString().trim();
        String rePwd = etRePassword.getText().toString().trim();
        if (loginname.isEmpty() || pwd.isEmpty() || rePwd.isEmpty()) {
            return;
        }
        enableBtnNext(true);
    }

    /**
     * Colour and enabled state change together, so the button never looks active while it is
     * disabled.
     */
    private void enableBtnNext(boolean enable) {
        if (enable) {
            btnNext.setTextColor(getResources().getColor(R.color.txt_login));
        } else {
            btnNext.setTextColor(getResources().getColor(R.color.txt_unlogin));
        }
        btnNext.setEnabled(enable);
    }

    @OnClick({R.id.imgBack, R.id.imgClose, R.id.btnNext, R.id.userProtocol, R.id.imgPwdShow})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.userProtocol:
                // The dialog instance is not kept by this activity.
                new ProtocolDialog(this);
                break;
            case R.id.imgPwdShow:
                // A visible password switches both fields back to hidden password text. Otherwise
                // both fields are made visible and focus moves to etPassword.
                if (etPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    imgPwdShow.setImageResource(R.drawable.a_password_no);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etRePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    imgPwdShow.setImageResource(R.drawable.a_password_off);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    etRePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    etPassword.setFocusable(true);
                    etPassword.requestFocus();
                    etPassword.setSelection(etPassword.getText().toString().length());
                }
                // In either branch the cursor ends after the last character of the password once
                // its input type has changed.
                etPassword.setSelection(etPassword.getText().length());
                break;
            case R.id.imgClose:
            case R.id.imgBack:
                // Back and close only finish this activity.
                finish();
                break;
            case R.id.btnNext:
                String loginname = etName.getText().toString().trim();
                // The name length is checked before any request. A trimmed name of 5 or 13
                // characters shows register_name_error in error1 and sends nothing, while 6 to 12
                // characters go on to the lookup.
                if (loginname.length() < 6 || loginname.length() > 12) {
                    error1.setText(getString(R.string.register_name_error));
                    error1.setVisibility(View.VISIBLE);
                    return;
                }
                searchUserByName(loginname);
                break;
        }
    }

    // 验证用户名是否存在
    private void searchUserByName(final String loginname) {
        VolleyHttpParamsEntity entity = new VolleyHttpParamsEntity();
        entity.addParam("loginname", loginname);

        VolleyHttpService.getInstance().sendPostRequest(ABIApplication.baseUrl + HttpURLUtil.searchUserByName,
                entity, token,
                new MyVolleyRequestListener() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The button is disabled while the request is in flight so a second lookup
                        // cannot be started from it.
                        enableBtnNext(false);
                    }

                    @Override
                    public void onResponse(VolleyHttpResult result) {
                        super.onResponse(result);
                        // The button is re-enabled on any response, before parsing, so it stays
                        // usable after a validation error below.
                        enableBtnNext(true);
                        try {
                            String data = result.getData().toString();
                            JSONObject obj = new JSONObject(data);
                            // Here isSuccess "true" means the name can be used. The password rules
                            // are then checked in order: length 6 to 20, then equality with the
                            // repeat field. For example, "abc" shows error2, and "abcdef" against
                            // "abcdeg" shows error3.
                            if ("true".equals(obj.getString("isSuccess"))) {
                                String password = etPassword.getText().toString().trim();
                                String rePassword = etRePassword.getText().toString().trim();
                                if (password.length() < 6 || password.length() > 20) {
                                    error2.setText(getString(R.string.register_pwd_error));
                                    error2.setVisibility(View.VISIBLE);
                                } else if (!password.equals(rePassword)) {
                                    error3.setText(getString(R.string.register_pwd_notequals));
                                    error3.setVisibility(View.VISIBLE);
                                } else {
                                    //跳转至补全安全信息页面
                                    Intent intent = new Intent(RegisterNameActivity.this, SecretActivity.class);
                                    intent.putExtra("username", loginname);
                                    intent.putExtra("password", password);
                                    intent.putExtra("token", token);
                                    startActivity(intent);
                                }
                            } else {
                                // Any other isSuccess value shows the server's message text under
                                // the name field. A missing message key throws into the catch
                                // below.
                                error1.setText(obj.getString("message"));
                                error1.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            // Non-JSON data or a missing isSuccess key ends in the login_failed
                            // toast.
                            e.printStackTrace();
                            MyToastUtils.makeText(RegisterNameActivity.this, R.string.login_failed).show();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // After a network error the button follows the current field contents,
                        // so the lookup can be retried without editing a field.
                        judgeInput();
                    }
                });
    }

    /**
     * Delivered on the main thread because it may finish the activity. Result codes 2 and 4 close
     * this screen, and all other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void userEventBus(EventLogin event) {
        int result_code = event.getResult_code();
        if (result_code == 2 || result_code == 4) {
            finish();
        }
    }

    /**
     * Adds nothing beyond the parent's cleanup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
