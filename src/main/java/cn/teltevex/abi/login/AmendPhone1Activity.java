/*
 * Collects the user's current phone number and a replacement number, checks both as they are
 * typed, and on Next asks the server whether the new number is already bound before opening
 * AmendPhone2Activity with it. onCreate reads the expected old number from the "phone" extra and
 * the token from shared preferences, and viewClick and cellphoneExist both rely on them later.
 * Text watchers and focus listeners write messages into txtError, while phoneValidity turns
 * btnNext on only when both fields pass CommonUtil.isPhoneLegal. A login event with result code 2
 * closes the screen.
 */
package cn.teltevex.abi.login;

import android.content.Intent;
import android.os.Bundle;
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
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.MyTextWatcher;
import cn.teltevex.abi.util.MyToastUtils;
import cn.teltevex.abi.util.MyVolleyRequestListener;
import cn.teltevex.abi.util.SharedPreferencesUtil;

import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AmendPhone1Activity extends CustomSizeActivity {
    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.etOldPhone)
    EditText etOldPhone;
    @BindView(R.id.etNewPhone)
    EditText etNewPhone;
    @BindView(R.id.btnNext)
    Button btnNext;
    @BindView(R.id.txtError)
    TextView txtError;

    /**
     * Sent with the bound-number request; stays empty unless the launching intent carried extras.
     */
    private String token = "";
    /**
     * Reference value that the typed old number must equal exactly before the server check runs.
     */
    private String phoneNum = "";//当前旧手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amend_phone);


        Bundle bundle = getIntent().getExtras();
        // Token and old number are loaded only when extras exist; with no extras phoneNum stays
        // "", so viewClick's old-number match fails for any non-empty input.
        if(bundle != null){
            token = SharedPreferencesUtil.getData(AmendPhone1Activity.this, SharedPreferencesUtil.TOKEN_KEY, "").toString();
            Log.i(TAG, "onCreate");
            phoneNum = bundle.getString("phone");
        }

        initView();
    }

    private void initView() {
        CommonUtil.controlKeyboardLayout(llContent,btnNext);

        //手机号输入框编辑事件监听
        MyTextWatcher.addEditWatch(etOldPhone, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing first means every edit wipes the previous message, including one set by
                // the other field or by viewClick.
                txtError.setText("");
                String phone = etOldPhone.getText().toString().trim();

                // The format error appears only at exactly 11 characters after trimming, so
                // partial input such as "1380013" shows nothing while it is still being typed.
                if (phone.length() == 11 && !CommonUtil.isPhoneLegal(phone)) {
                    txtError.setText(R.string.error_phone_oldp);
                }

                // Next is re-evaluated after every edit of either field, so it tracks both numbers
                // together.
                phoneValidity();
            }
        });
        MyTextWatcher.addEditWatch(etNewPhone, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                txtError.setText("");
                String phone = etNewPhone.getText().toString().trim();
                if (phone.length() == 11 && !CommonUtil.isPhoneLegal(phone)) {
                    txtError.setText(R.string.error_phone_newp);
                }
                phoneValidity();
            }
        });

        //输入框焦点改变事件
        etOldPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the same 11-character check runs again, bringing the message
                // back if another edit had cleared it.
                if (!hasFocus) {
                    String phone = etOldPhone.getText().toString().trim();
                    if (phone.length() == 11 && !CommonUtil.isPhoneLegal(phone)) {
                        txtError.setText(R.string.error_phone_oldp);
                        return;
                    }
                }
            }
        });
        etNewPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String phone = etNewPhone.getText().toString().trim();
                    if (phone.length() == 11 && !CommonUtil.isPhoneLegal(phone)) {
                        txtError.setText(R.string.error_phone_newp);
                        return;
                    }
                }
            }
        });
    }

    /**
     * 手机号格式验证
     */
    private void phoneValidity() {
        // Next starts disabled on each call and is re-enabled only when both numbers pass, so one
        // failing field keeps it off.
        btnNext.setTextColor(getResources().getColor(R.color.txt_unlogin));
        btnNext.setEnabled(false);
        String oldPhone = etOldPhone.getText().toString().trim();
        String newPhone = etNewPhone.getText().toString().trim();
        if (CommonUtil.isPhoneLegal(oldPhone) && CommonUtil.isPhoneLegal(newPhone)) {
            btnNext.setTextColor(getResources().getColor(R.color.txt_login));
            btnNext.setEnabled(true);
        }
    }

    /**
     * 单击事件
     */
    @OnClick({R.id.btnNext, R.id.imgBack})
    void viewClick(View view) {
        int vid = view.getId();
        switch (vid) {
            case R.id.btnNext:
                String oldPhone = etOldPhone.getText().toString().trim();
                String newPhone = etNewPhone.getText().toString().trim();

                // Exact string match against the number passed in; for example, typing
                // "13800138000" when the extra held "13800138001" stops here with focus back on
                // the old field.
                if (!oldPhone.equals(phoneNum)) {
                    txtError.setText(R.string.error_oldphone);
                    etOldPhone.setFocusable(true);
                    etOldPhone.requestFocus();
                    return;
                }
                // An unchanged number is refused before any request is made; the message comes
                // from R.string.error_equal_pwd.
                if(oldPhone.equals(newPhone)){
                    txtError.setText(R.string.error_equal_pwd);
                    etNewPhone.setFocusable(true);
                    etNewPhone.requestFocus();
                    return;
                }

                // The keyboard is hidden before the request, which moves on to the next screen
                // only in its callback.
                CommonUtil.hideInputWindow(AmendPhone1Activity.this,etNewPhone);

                cellphoneExist(newPhone);
                break;
            case R.id.imgBack:
                finish();
                break;
        }
    }

    /**
     * 检测手机号是否被绑定
     *
     * @param phone 手机号
     */
    private void cellphoneExist(final String phone) {
        // The new number travels as the cellphone query parameter on a GET request carrying the
        // token.
        String url = ABIApplication.baseUrl + HttpURLUtil.cellphoneExist + "?cellphone=" + phone;
        VolleyHttpService.getInstance().sendGetRequest(url, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                try {
                    String jsonStr = result.getData().toString();
                    JSONObject jsonobject = new JSONObject(jsonStr);
                    // isSuccess is compared as the string "true"; success means the number is not
                    // bound elsewhere, and the new number is passed on as the "phone" extra.
                    if ("true".equals(jsonobject.getString("isSuccess"))) {
                        Intent intent = new Intent(AmendPhone1Activity.this, AmendPhone2Activity.class);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                    } else {
                        // On a refusal the user stays here with focus on the new-number field so
                        // it can be corrected.
                        MyToastUtils.makeText(AmendPhone1Activity.this, "该手机号已经绑定其他账号").show();
                        etNewPhone.setFocusable(true);
                        etNewPhone.requestFocus();
                    }
                } catch (Exception e) {
                    MyToastUtils.makeText(AmendPhone1Activity.this, "网络请求失败").show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
    }

    /**
     * 登录事件结果码为 2 时关闭页面
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEventBus(EventLogin msg) {
        // Only result code 2 is acted on; any other code leaves the screen open.
        if (msg.getResult_code() == 2) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
