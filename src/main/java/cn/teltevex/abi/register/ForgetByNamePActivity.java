/*
 * Screen for the forgotten-password flow that starts from a login name. A trimmed name of 6 to 12
 * characters enables the next button, which posts the name to the searchUserByName endpoint with
 * the token from the launching intent. A response whose isSuccess is "true" shows the
 * forget_name_notexist toast; any other parsed response opens AnswerQuestionActivity with the
 * token and the name. The phone link returns result code 1 with the typed text. The activity
 * registers itself with ABIApplication on creation, back, close and the system back key all call
 * ABIApplication.clearActivity, and every destroy posts EventLogin code 5 with the current name.
 */
package cn.teltevex.abi.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.CustomSizeActivity;
import cn.teltevex.abi.R;
import cn.teltevex.abi.login.EventLogin;
import cn.teltevex.abi.login.LoginForgetPhoneActivity;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.MyTextWatcher;
import cn.teltevex.abi.util.MyToastUtils;
import cn.teltevex.abi.util.MyVolleyRequestListener;

import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpParamsEntity;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ForgetByNamePActivity extends CustomSizeActivity {
    @BindView(R.id.etLoginName)
    EditText etLoginName;
    @BindView(R.id.btnNext)
    Button btnNext;
    @BindView(R.id.RlPhone)
    RelativeLayout RlPhone;

    /**
     * Session token read from the "token" extra and stays null when the intent has no extras. It
     * is sent with the lookup request and forwarded to AnswerQuestionActivity.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_by_name_p);
        ABIApplication.getInstance().pushActivity(this);
        initView();
        // The name field is prefilled from the "phone" extra and the cursor is placed after its
        // last character. judgeInput then sets the button state for the prefilled text.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            this.token = data.getString("token");
            String loginname = data.getString("phone");
            etLoginName.setText(loginname);
            etLoginName.setSelection(loginname.length());
            judgeInput();
        }
    }

    private void initView() {
        CommonUtil.controlKeyboardLayout(RlPhone, btnNext);
        //请输入6-12位用户名
        MyTextWatcher.addEditWatch(etLoginName, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                judgeInput();
            }
        });
    }

    /**
     * The button is enabled and recoloured only when the trimmed name has 6 to 12 characters. For
     * example, " abc " trims to 3 characters and disables it, while "abcdef" (6) enables it.
     */
    private void judgeInput() {
        String loginname = etLoginName.getText().toString().trim();
        if (loginname.length() >= 6 && loginname.length() <= 12) {
            btnNext.setEnabled(true);
            btnNext.setTextColor(getResources().getColor(R.color.txt_login));
        } else {
            btnNext.setEnabled(false);
            btnNext.setTextColor(getResources().getColor(R.color.txt_unlogin));
        }
    }

    @OnClick({R.id.imgBack, R.id.imgClose, R.id.btnNext, R.id.txtPhone})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.imgClose:
            case R.id.imgBack:
                ABIApplication.getInstance().clearActivity();
                break;
            case R.id.txtPhone:
                Intent intent = new Intent(this, LoginForgetPhoneActivity.class);
                String phone = etLoginName.getText().toString().trim();
                // Only text of at most 11 characters is handed back as "phone"; a 12-character
                // name returns the intent without that extra. setResult runs before finish so the
                // caller receives code 1.
                if (phone.length() <= 11) {
                    intent.putExtra("phone", phone);
                }
                setResult(1, intent);
                finish();
                break;
            case R.id.btnNext:
                String loginname = etLoginName.getText().toString().trim();
                searchUserByName(loginname);
                break;
        }
    }

    // 验证用户名是否存在
    private void searchUserByName(final String loginname) {
        // The name is the single form parameter of the lookup, sent under the key "loginname".
        VolleyHttpParamsEntity entity = new VolleyHttpParamsEntity();
        entity.addParam("loginname", loginname);

        VolleyHttpService.getInstance().sendPostRequest(ABIApplication.baseUrl + HttpURLUtil.searchUserByName,
                entity, this.token,
                new MyVolleyRequestListener() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onResponse(VolleyHttpResult result) {
                        super.onResponse(result);
                        try {
                            // The payload is parsed as JSON. Unparsable data or a missing
                            // isSuccess key throws into the catch, which shows login_failed
                            // instead of navigating.
                            String data = result.getData().toString();
                            JSONObject obj = new JSONObject(data);
                            // isSuccess is compared as a string. "true" keeps the user here with
                            // the not-exist toast, and any other value, such as "false", continues
                            // to the security question step.
                            if ("true".equals(obj.getString("isSuccess"))) {
                                MyToastUtils.makeText(ForgetByNamePActivity.this, R.string.forget_name_notexist).show();
                            } else {
                                //跳转至回答安全问题页面
                                Intent intent = new Intent(ForgetByNamePActivity.this, AnswerQuestionActivity.class);
                                intent.putExtra("token", token);
                                intent.putExtra("loginname", loginname);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyToastUtils.makeText(ForgetByNamePActivity.this, R.string.login_failed).show();
                        }
                    }

                    // Network errors are left to the base listener, and nothing is shown and no
                    // navigation happens here.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                });
    }

    /**
     * System back makes the same clearActivity call as the back and close icons instead of only
     * finishing this screen.
     */
    @Override
    public void onBackPressed() {
        ABIApplication.getInstance().clearActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        returnData();
    }

    /**
     * Runs on every destroy, whichever way the screen was left, so subscribers receive code 5 with
     * the last trimmed name.
     */
    private void returnData() {
        String loginname = etLoginName.getText().toString().trim();
        EventBus.getDefault().post(new EventLogin(5, loginname));
    }
}
