/*
 * Collects a login name and a password typed twice, checks them, and forwards them to
 * SecretPActivity. Text watchers on the three fields hide that field's error icon and recompute
 * whether btnNext is enabled. A btnNext click checks the name length locally, then asks the server
 * about the name; only after a successful reply are the passwords checked and the next screen
 * started. The token read from the launching intent is used both by the request and by the next
 * activity. An EventLogin subscriber closes the screen for certain result codes.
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

import butterknife.BindView;
import butterknife.OnClick;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.CustomSizeActivity;
import cn.teltevex.abi.R;
import cn.teltevex.abi.login.EventLogin;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.MyTextWatcher;
import cn.teltevex.abi.util.MyToastUtils;
import cn.teltevex.abi.util.MyVolleyRequestListener;

import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpParamsEntity;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 用户名设置
 */
public class RegisterNamePActivity extends CustomSizeActivity {
    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.imgError1)
    ImageView imgError1;
    @BindView(R.id.imgError2)
    ImageView imgError2;
    @BindView(R.id.imgError3)
    ImageView imgError3;
    @BindView(R.id.imgPwdShow)
    ImageView imgPwdShow;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.etRePassword)
    EditText etRePassword;
    @BindView(R.id.btnNext)
    Button btnNext;
    /**
     * Read once in onCreate from the "token" extra. It stays null when the intent has no extras,
     * and it is passed to both the name search and SecretPActivity.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_name_p);
        initView();
        if (getIntent().getExtras() != null) {
            token = getIntent().getExtras().getString("token");
        }
    }

    private void initView() {
        // Each watcher hides only its own field's error icon, so an error shown for one field
        // stays until that field is edited.
        MyTextWatcher.addEditWatch(etName, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                imgError1.setVisibility(View.INVISIBLE);
                judgeInput();
            }
        });

        MyTextWatcher.addEditWatch(etPassword, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                imgError2.setVisibility(View.INVISIBLE);
                judgeInput();
            }
        });

        MyTextWatcher.addEditWatch(etRePassword, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                imgError3.setVisibility(View.INVISIBLE);
                judgeInput();
            }
        });
    }


    /**
     * Enables btnNext only when all three fields are non-empty after trimming; lengths and
     * matching are checked later, on click. For example, a name of only spaces trims to "" and
     * leaves the button disabled.
     */
    private void judgeInput() {
        enableBtnNext(false);
        String name = etName.getText().toString().trim();
        String pwd = etPassword.getText().toString().trim();
        String rePwd = etRePassword.getText().toString().trim();
        if (!name.isEmpty() && !pwd.isEmpty() && !rePwd.isEmpty()) {
            enableBtnNext(true);
        }
    }

    /**
     * Keeps text color and enabled state in step: txt_login when enabled, txt_unlogin when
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

    @OnClick({R.id.imgBack, R.id.imgClose, R.id.imgPwdShow, R.id.imgError2, R.id.btnNext})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
            case R.id.imgClose:
                finish();
                break;
            // After a bad password, imgError2 is shown and imgPwdShow is hidden. Tapping imgError2
            // restores imgPwdShow and toggles visibility the same way a tap on imgPwdShow does.
            case R.id.imgError2:
            case R.id.imgPwdShow:
                imgError2.setVisibility(View.INVISIBLE);
                imgPwdShow.setVisibility(View.VISIBLE);
                // Both fields are switched together so the confirmation always matches the first
                // field.
                if (etPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    imgPwdShow.setImageResource(R.drawable.a_password_no);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etRePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    imgPwdShow.setImageResource(R.drawable.a_password_off);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    etRePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // When switching to visible text, focus moves to the password field with the
                    // cursor at the end.
                    etPassword.setFocusable(true);
                    etPassword.requestFocus();
                    etPassword.setSelection(etPassword.getText().toString().length());
                }
                etPassword.setSelection(etPassword.getText().length());
                break;
            case R.id.btnNext:
                // The trimmed name must be 6 to 12 characters, inclusive. "user1" (5) is rejected
                // with imgError1 shown; "user12" (6) goes on to the server check.
                String name = etName.getText().toString().trim();
                if (name.length() < 6 || name.length() > 12) {
                    MyToastUtils.makeText(this, R.string.register_name_error).show();
                    imgError1.setVisibility(View.VISIBLE);
                    return;
                }
                searchUserByName(name);
                break;
        }
    }

    /**
     * Posts the name as "loginname" with the token. btnNext is disabled in onStart and re-enabled
     * in both onResponse and onErrorResponse, so the button cannot start a second search while one
     * is pending.
     */
    private void searchUserByName(final String name) {
        VolleyHttpParamsEntity requestEntity = new VolleyHttpParamsEntity();
        requestEntity.addParam("loginname", name);
        VolleyHttpService.getInstance().sendPostRequest(ABIApplication.baseUrl + HttpURLUtil.searchUserByName, requestEntity, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
                btnNext.setEnabled(false);
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                btnNext.setEnabled(true);
                try {
                    String data = result.getData().toString();
                    JSONObject object = new JSONObject(data);
                    // isSuccess is compared as text, so a JSON boolean true and the string "true"
                    // both pass. The password checks run only after the server accepts the name.
                    if ("true".equals(object.getString("isSuccess"))) {
                        String pwd = etPassword.getText().toString().trim();
                        String rePwd = etRePassword.getText().toString().trim();
                        // The trimmed password must be 6 to 20 characters, and the retyped value
                        // must then match exactly. Either failure stops before navigation.
                        if (pwd.length() < 6 || pwd.length() > 20) {
                            MyToastUtils.makeText(RegisterNamePActivity.this, R.string.register_pwd_error).show();
                            imgError2.setVisibility(View.VISIBLE);
                            imgPwdShow.setVisibility(View.INVISIBLE);
                            return;
                        }
                        if (!pwd.equals(rePwd)) {
                            MyToastUtils.makeText(RegisterNamePActivity.this, R.string.register_pwd_notequals).show();
                            imgError3.setVisibility(View.VISIBLE);
                            return;
                        }
                        // Hands the trimmed name, the trimmed password and the token to
                        // SecretPActivity. This screen is not finished here.
                        Intent intent = new Intent(RegisterNamePActivity.this, SecretPActivity.class);
                        intent.putExtra("username", name);
                        intent.putExtra("password", pwd);
                        intent.putExtra("token", token);
                        RegisterNamePActivity.this.startActivity(intent);
                    } else {
                        imgError1.setVisibility(View.VISIBLE);
                        MyToastUtils.makeText(RegisterNamePActivity.this, object.getString("message")).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToastUtils.makeText(RegisterNamePActivity.this, R.string.error_data_parse).show();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                btnNext.setEnabled(true);
            }
        });
    }

    /**
     * Runs on the main thread and closes this screen only for result codes 2 and 4; every other
     * code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void userEventBus(EventLogin eventLogin) {
        int result_code = eventLogin.getResult_code();
        if (result_code == 2 || result_code == 4) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
