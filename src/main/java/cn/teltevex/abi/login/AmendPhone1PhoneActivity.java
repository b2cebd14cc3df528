/*
 * Lets the user swap their bound phone number for a new one: it checks both numbers as they are
 * typed, re-checks them on Next, and asks the server whether the new number is free before opening
 * AmendPhone2PhoneActivity. Errors are shown with two icons, imgError1 for the old field and
 * imgError2 for the new one, together with toasts. Each edit hides that field's icon, recomputes
 * the Next button, then runs an 11-character format check; losing focus checks any non-empty
 * value. onCreate supplies the expected old number and token that viewClick and cellphoneExist
 * use, and a login event with result code 2 closes the screen.
 */
package cn.teltevex.abi.login;

import android.content.Intent;
import android.os.Bundle;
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

public class AmendPhone1PhoneActivity extends CustomSizeActivity {
    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.etOldPhone)
    EditText etOldPhone;
    @BindView(R.id.etNewPhone)
    EditText etNewPhone;
    @BindView(R.id.btnNext)
    Button btnNext;
    @BindView(R.id.imgError1)
    ImageView imgError1;
    @BindView(R.id.imgError2)
    ImageView imgError2;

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
        setContentView(R.layout.activity_amend_phone_p);


        Bundle bundle = getIntent().getExtras();
        // Token and old number are loaded only when extras exist; with no extras phoneNum stays
        // "", so the old-number match in viewClick fails for any non-empty input.
        if(bundle != null){
            token = SharedPreferencesUtil.getData(AmendPhone1PhoneActivity.this, SharedPreferencesUtil.TOKEN_KEY, "").toString();
            Log.i(TAG, "onCreate");
            phoneNum = bundle.getString("phone");
        }

        initView();
    }

    private void initView() {
        // This screen passes the new-number field to CommonUtil.controlKeyboardLayout.
        CommonUtil.controlKeyboardLayout(llContent,etNewPhone);

        //手机号输入框编辑事件监听
        MyTextWatcher.addEditWatch(etOldPhone, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // The icon is hidden first so that it stays visible only while the current text
                // still fails the check below.
                imgError1.setVisibility(View.INVISIBLE);
                // Next is updated before the format check, so the button state never depends on
                // whether a toast is shown.
                phoneValidity();
                checkPhone1();
            }
        });
        MyTextWatcher.addEditWatch(etNewPhone, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                imgError2.setVisibility(View.INVISIBLE);
                phoneValidity();
                checkPhone2();
            }
        });

        //输入框焦点改变事件
        etOldPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any non-empty invalid value is flagged here, unlike the edit check; for example,
                // leaving the field with "1380013" shows the toast and the icon, while an empty
                // field shows nothing.
                if (!hasFocus) {
                    //弹出提示
                    String phone = etOldPhone.getText().toString();
                    if (!"".equals(phone) && !CommonUtil.isPhoneLegal(phone)) {
                        MyToastUtils.makeText(AmendPhone1PhoneActivity.this, R.string.error_phone_oldp).show();
                        CommonUtil.hideInputWindow(AmendPhone1PhoneActivity.this, etOldPhone);
                        imgError1.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        etNewPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    //弹出提示
                    String phone = etNewPhone.getText().toString();
                    if (!"".equals(phone) && !CommonUtil.isPhoneLegal(phone)) {
                        MyToastUtils.makeText(AmendPhone1PhoneActivity.this, R.string.error_phone_newp).show();
                        CommonUtil.hideInputWindow(AmendPhone1PhoneActivity.this, etOldPhone);
                        imgError2.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 手机号格式验证
     */
    private void phoneValidity() {
        String oldPhone = etOldPhone.getText().toString().trim();
        String newPhone = etNewPhone.getText().toString().trim();
        // Both branches set the colour and the enabled flag, so the button always shows the result
        // of the latest check.
        if (CommonUtil.isPhoneLegal(oldPhone) && CommonUtil.isPhoneLegal(newPhone)) {
            btnNext.setTextColor(getResources().getColor(R.color.txt_login));
            btnNext.setEnabled(true);
        } else {
            btnNext.setTextColor(getResources().getColor(R.color.txt_unlogin));
            btnNext.setEnabled(false);
        }
    }

    /**
     * 手机号格式验证
     */
    private void checkPhone1() {
        String phone = etOldPhone.getText().toString().trim();
        // Flags only a full 11-character entry that fails the format, such as an 11-digit string
        // that isPhoneLegal rejects, and hides the keyboard so the toast can be read.
        if (phone.length() == 11 && !CommonUtil.isPhoneLegal(phone)) {
            imgError1.setVisibility(View.VISIBLE);
            MyToastUtils.makeText(AmendPhone1PhoneActivity.this, R.string.error_phone_oldp).show();
            CommonUtil.hideInputWindow(AmendPhone1PhoneActivity.this, etOldPhone);
        }
    }

    /**
     * Same 11-character check as checkPhone1, applied to the new-number field with imgError2.
     */
    private void checkPhone2() {
        String phone = etNewPhone.getText().toString().trim();
        if (phone.length() == 11 && !CommonUtil.isPhoneLegal(phone)) {
            imgError2.setVisibility(View.VISIBLE);
            MyToastUtils.makeText(AmendPhone1PhoneActivity.this, R.string.error_phone_newp).show();
            CommonUtil.hideInputWindow(AmendPhone1PhoneActivity.this, etNewPhone);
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

                // Format is checked again here even though Next is normally disabled until both
                // numbers pass; the empty case is tested explicitly before isPhoneLegal.
                if (oldPhone.isEmpty() || !CommonUtil.isPhoneLegal(oldPhone)) {
                    imgError1.setVisibility(View.VISIBLE);
                    MyToastUtils.makeText(AmendPhone1PhoneActivity.this, R.string.error_phone_oldp).show();
                    etOldPhone.setFocusable(true);
                    etOldPhone.requestFocus();
                    return;
                }

                if (newPhone.isEmpty() || !CommonUtil.isPhoneLegal(newPhone)) {
                    imgError2.setVisibility(View.VISIBLE);
                    MyToastUtils.makeText(AmendPhone1PhoneActivity.this, R.string.error_phone_newp).show();
                    etNewPhone.setFocusable(true);
                    etNewPhone.requestFocus();
                    return;
                }

                // The old number is compared with the stored one only after both formats pass, so
                // a malformed entry gets the format message rather than the mismatch message.
                if (!oldPhone.equals(phoneNum)) {
                    imgError1.setVisibility(View.VISIBLE);
                    MyToastUtils.makeText(AmendPhone1PhoneActivity.this, R.string.error_oldphone).show();
                    etOldPhone.setFocusable(true);
                    etOldPhone.requestFocus();
                    return;
                }
                // Equal numbers mark imgError2 while focus moves to the new-number field.
                if(oldPhone.equals(newPhone)){
                    imgError2.setVisibility(View.VISIBLE);
                    MyToastUtils.makeText(AmendPhone1PhoneActivity.this, R.string.error_equal_pwd).show();
                    etNewPhone.setFocusable(true);
                    etNewPhone.requestFocus();
                    return;
                }

                // The keyboard is hidden before the request, which moves on to the next screen
                // only in its callback.
                CommonUtil.hideInputWindow(AmendPhone1PhoneActivity.this,etNewPhone);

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
                        Intent intent = new Intent(AmendPhone1PhoneActivity.this, AmendPhone2PhoneActivity.class);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                    } else {
                        // On a refusal the user stays here with focus on the new-number field; the
                        // error icons are left as they are.
                        MyToastUtils.makeText(AmendPhone1PhoneActivity.this, "该手机号已经绑定其他账号").show();
                        etNewPhone.setFocusable(true);
                        etNewPhone.requestFocus();
                    }
                } catch (Exception e) {
                    MyToastUtils.makeText(AmendPhone1PhoneActivity.this, "网络请求失败").show();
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
