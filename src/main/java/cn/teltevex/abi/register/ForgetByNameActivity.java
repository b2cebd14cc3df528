/*
 * First step of recovering an account by login name. The name field enables Next once its trimmed
 * text reaches 6 characters. Next posts the name to a user search, and the response either warns
 * that the name is unknown or opens AnswerQuestionActivity with the name and token. Tapping the
 * phone link hands the typed text back to the caller with result code 1. Back, close and the
 * system back key all clear the app's activity stack. Each destroy posts the current name as
 * EventLogin(5, ...).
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
import cn.teltevex.abi.login.LoginForgetActivity;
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

public class ForgetByNameActivity extends CustomSizeActivity {

    @BindView(R.id.etLoginName)
    EditText etLoginName;
    @BindView(R.id.btnNext)
    Button btnNext;
    @BindView(R.id.RlPhone)
    RelativeLayout RlPhone;

    /**
     * Taken from the "token" extra and sent with the search and on to AnswerQuestionActivity.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_by_name);
        // Registered with the application so that clearActivity, called from back, close and
        // onBackPressed, can finish this screen along with the others.
        ABIApplication.getInstance().pushActivity(this);
        initView();

        // When extras exist, the "phone" extra fills the field with the cursor at the end, and
        // judgeInput is called directly so Next matches the prefilled text.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            token = bundle.getString("token");
            String phone = bundle.getString("phone");
            etLoginName.setText(phone);
            etLoginName.setSelection(phone.length());
            judgeInput();
        }
    }

    private void initView() {
        CommonUtil.controlKeyboardLayout(RlPhone, btnNext);

        MyTextWatcher.addEditWatch(etLoginName, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                judgeInput();
            }
        });
    }

    private void judgeInput() {
        String loginName = etLoginName.getText().toString().trim();
        // Counts the trimmed text, for example "  abcde " is 5 characters and keeps Next disabled,
        // while "abcdef" enables it.
        if (loginName.length() >= 6) {
            btnNext.setEnabled(true);
            btnNext.setTextColor(getResources().getColor(R.color.txt_login));
        } else {
            btnNext.setEnabled(false);
            btnNext.setTextColor(getResources().getColor(R.color.txt_unlogin));
        }
    }

    @OnClick({R.id.imgBack, R.id.imgClose, R.id.txtPhone, R.id.btnNext})
    void onViewClick(View view) {
        switch (view.getId()) {
            // Back falls through to close; both clear the whole activity stack rather than just
            // finishing this screen.
            case R.id.imgBack://返回
            case R.id.imgClose://关闭
                ABIApplication.getInstance().clearActivity();
                break;
            case R.id.txtPhone://通过手机号找回
                Intent intent = new Intent(this, LoginForgetActivity.class);
                String loginName = etLoginName.getText().toString().trim();
                // Text of up to 11 characters is returned as the "phone" extra; a longer name, for
                // example 12 characters, goes back with no extra.
                if (loginName.length() <= 11) {
                    intent.putExtra("phone", loginName);
                }
                // Result code 1 with this intent is what the calling screen receives before this
                // one finishes.
                setResult(1, intent);
                finish();
                break;
            case R.id.btnNext:
                // The trimmed text goes to the search, so the 6-character rule applies to exactly
                // what is sent.
                String username = etLoginName.getText().toString().trim();
                searchUserByName(username);
                break;
        }
    }

    /**
     * 通过用户名查找用户
     */
    private void searchUserByName(final String loginname) {
        VolleyHttpParamsEntity entity = new VolleyHttpParamsEntity();
        entity.addParam("loginname", loginname);

        String url = ABIApplication.baseUrl + HttpURLUtil.searchUserByName;
        VolleyHttpService.getInstance().sendPostRequest(url, entity, this.token, new MyVolleyRequestListener() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                try {
                    String data = result.getData().toString();
                    JSONObject jsonObj = new JSONObject(data);
                    String isSuccess = jsonObj.getString("isSuccess");
                    // isSuccess "true" means the name was not found, and only a toast appears. Any
                    // other value opens the security-question screen, and this screen stays on the
                    // stack beneath it.
                    if ("true".equals(isSuccess)) {
                        //用户名不存在
                        MyToastUtils.makeText(ForgetByNameActivity.this,R.string.forget_name_notexist).show();
                    } else {
                        //用户名存在
                        Intent intent = new Intent(ForgetByNameActivity.this, AnswerQuestionActivity.class);
                        intent.putExtra("token", ForgetByNameActivity.this.token);
                        intent.putExtra("loginname", loginname);
                        ForgetByNameActivity.this.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToastUtils.makeText(ForgetByNameActivity.this, R.string.login_failed).show();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only goes to the shared listener; no message or state change
                // happens here.
                super.onErrorResponse(error);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back key clears the stack instead of popping only this screen.
        ABIApplication.getInstance().clearActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including one caused by clearActivity, so the previous screen
        // always gets the last typed name.
        returnData();
    }

    /**
     * 返回忘记用户名页面输入的用户名
     */
    private void returnData() {
        String name = etLoginName.getText().toString().trim();
        // The value 5 in EventLogin marks this as the name returned from this screen, taken from
        // the trimmed field.
        EventBus.getDefault().post(new EventLogin(5, name));
    }
}
