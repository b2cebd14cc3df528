/*
 * Runs the security-question step before the password reset screen: it fetches a user's three
 * questions and stored answers, checks typed answers against them, then opens ResetPwdActivity.
 * onCreate reads the token and login name from the intent extras and calls getSecretIssue, whose
 * response fills the question labels and the answer1 to answer3 and userId fields. Text watchers
 * hide each row's marks and call enableBtn, which turns Next on only when all three boxes have
 * content. Focus loss, keyboard changes and the Next click call judgeInput, which shows a tick or
 * an error on each filled row. Next proceeds only when no error text is visible, passing token and
 * userId on.
 */
package cn.teltevex.abi.register;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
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
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.MyTextWatcher;
import cn.teltevex.abi.util.MyToastUtils;
import cn.teltevex.abi.util.MyVolleyRequestListener;

import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;

import org.json.JSONObject;

/*
 * 忘记密码中的回答问题
 */

public class AnswerQuestionActivity extends CustomSizeActivity {

    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.btnNext)
    Button btnNext;
    @BindView(R.id.txtq1)
    TextView txtq1;
    @BindView(R.id.txtq2)
    TextView txtq2;
    @BindView(R.id.txtq3)
    TextView txtq3;
    @BindView(R.id.etAnswer1)
    EditText etAnswer1;
    @BindView(R.id.etAnswer2)
    EditText etAnswer2;
    @BindView(R.id.etAnswer3)
    EditText etAnswer3;
    @BindView(R.id.imgError1)
    ImageView imgError1;
    @BindView(R.id.imgError2)
    ImageView imgError2;
    @BindView(R.id.imgError3)
    ImageView imgError3;
    @BindView(R.id.txtError1)
    TextView txtError1;
    @BindView(R.id.txtError2)
    TextView txtError2;
    @BindView(R.id.txtError3)
    TextView txtError3;

    /**
     * Set from the response's userid value, not from the intent; it is forwarded to
     * ResetPwdActivity and stays null until the question request succeeds.
     */
    private String userId;
    /**
     * Expected answers from the server, null until getSecretIssue succeeds; while null, judgeInput
     * marks every non-empty answer wrong, because equals against null is false.
     */
    private String answer1;
    private String answer2;
    private String answer3;
    /**
     * Token from the intent extras; it is sent with the question request and passed on to
     * ResetPwdActivity.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_question);
        // Registers this activity with ABIApplication; the close button later calls clearActivity
        // on the same instance.
        ABIApplication.getInstance().pushActivity(this);
        initView();
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            token = extra.getString("token");
            // This local shadows the field: the login name only builds the request URL, while the
            // field is filled later from the server's userid.
            String userId = extra.getString("loginname");
            // With no extras no request is made, so the labels keep their layout text and the
            // expected answers stay null.
            getSecretIssue(userId);
        }
    }

    private void initView() {
        // On non-phone devices the keyboard adjustment against Next is set up once here; on phones
        // it is set up for each field when that field gains focus, in the listeners below.
        if (!CommonUtil.isPhone(this)) {
            CommonUtil.controlKeyboardLayout(llContent, btnNext);
        }
        MyTextWatcher.addEditWatch(etAnswer1, new MyTextWatcher.WatcherListener() {

            @Override
            public void afterTextChanged(Editable editable) {
                // Editing clears this row's tick or error so an old verdict is not shown; a new
                // one appears on focus loss, a keyboard change or Next.
                imgError1.setVisibility(View.INVISIBLE);
                txtError1.setVisibility(View.INVISIBLE);
                enableBtn();
            }
        });
        etAnswer1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Losing focus rechecks all three rows, not only this one.
                if (!b) {
                    judgeInput();
                }else {
                    if (CommonUtil.isPhone(AnswerQuestionActivity.this)) {
                        CommonUtil.controlKeyboardLayout(llContent, etAnswer1);
                    }
                }
            }
        });
        MyTextWatcher.addEditWatch(etAnswer2, new MyTextWatcher.WatcherListener() {

            @Override
            public void afterTextChanged(Editable editable) {
                imgError2.setVisibility(View.INVISIBLE);
                txtError2.setVisibility(View.INVISIBLE);
                enableBtn();
            }
        });
        etAnswer2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    judgeInput();
                }else {
                    if (CommonUtil.isPhone(AnswerQuestionActivity.this)) {
                        CommonUtil.controlKeyboardLayout(llContent, etAnswer2);
                    }
                }
            }
        });
        MyTextWatcher.addEditWatch(etAnswer3, new MyTextWatcher.WatcherListener() {

            @Override
            public void afterTextChanged(Editable editable) {
                imgError3.setVisibility(View.INVISIBLE);
                txtError3.setVisibility(View.INVISIBLE);
                enableBtn();
            }
        });
        etAnswer3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    judgeInput();
                }else {
                    if (CommonUtil.isPhone(AnswerQuestionActivity.this)) {
                        // The third field adjusts against the Next button rather than itself,
                        // unlike the first two.
                        CommonUtil.controlKeyboardLayout(llContent, btnNext);
                    }
                }
            }
        });
    }

    /**
     * Rechecks all answers whenever the base class reports a soft keyboard change.
     */
    @Override
    protected void onSoftKeyboardChange() {
        super.onSoftKeyboardChange();
        judgeInput();
    }

    /**
     * Each non-empty answer has its space characters removed and must then equal the stored answer
     * exactly, case included; for example typing "red car" matches a stored "redcar" but not
     * "RedCar". Only the plain space is removed, not tabs. An empty field is skipped and keeps its
     * previous marks. The visibility of the txtError views is the result that onViewClick reads.
     */
    private void judgeInput(){
        String key1 = etAnswer1.getText().toString().replaceAll(" ", "");
        String key2 = etAnswer2.getText().toString().replaceAll(" ", "");
        String key3 = etAnswer3.getText().toString().replaceAll(" ", "");
        if (!key1.isEmpty()) {
            if (key1.equals(answer1)) {
                imgError1.setVisibility(View.VISIBLE);
                imgError1.setBackgroundResource(R.drawable.ic_edit_right);
                txtError1.setVisibility(View.INVISIBLE);
            }else{
                txtError1.setVisibility(View.VISIBLE);
                imgError1.setVisibility(View.VISIBLE);
                imgError1.setBackgroundResource(R.drawable.ic_edit_error);
            }
        }
        if (!key2.isEmpty()) {
            if (key2.equals(answer2)) {
                imgError2.setVisibility(View.VISIBLE);
                imgError2.setBackgroundResource(R.drawable.ic_edit_right);
                txtError2.setVisibility(View.INVISIBLE);
            }else{
                txtError2.setVisibility(View.VISIBLE);
                imgError2.setVisibility(View.VISIBLE);
                imgError2.setBackgroundResource(R.drawable.ic_edit_error);
            }
        }
        if (!key3.isEmpty()) {
            if (key3.equals(answer3)) {
                imgError3.setVisibility(View.VISIBLE);
                imgError3.setBackgroundResource(R.drawable.ic_edit_right);
                txtError3.setVisibility(View.INVISIBLE);
            }else{
                txtError3.setVisibility(View.VISIBLE);
                imgError3.setVisibility(View.VISIBLE);
                imgError3.setBackgroundResource(R.drawable.ic_edit_error);
            }
        }
    }

    /**
     * Uses trim rather than the space stripping of judgeInput, so a field holding only spaces
     * counts as empty; Next is enabled, and recolored, only when all three fields have content.
     */
    private void enableBtn(){
        String key1 = etAnswer1.getText().toString().trim();
        String key2 = etAnswer2.getText().toString().trim();
        String key3 = etAnswer3.getText().toString().trim();
        if (!key1.isEmpty() && !key2.isEmpty() && !key3.isEmpty()) {
            btnNext.setEnabled(true);
            btnNext.setTextColor(getResources().getColor(R.color.txt_login));
        }else{
            btnNext.setEnabled(false);
            btnNext.setTextColor(getResources().getColor(R.color.txt_unlogin));
        }
    }

    @OnClick({R.id.imgBack,R.id.imgClose, R.id.btnNext})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                // Back closes only this screen.
                finish();
                break;
            case R.id.imgClose:
                ABIApplication.getInstance().clearActivity();
                break;
            case R.id.btnNext:
                // Rechecks first so the decision uses the current text rather than marks left from
                // the last focus change.
                judgeInput();
                // Any visible error text blocks navigation; empty fields are never marked, so this
                // depends on enableBtn keeping Next disabled until all three have content.
                if(txtError1.getVisibility() == View.VISIBLE
                        || txtError2.getVisibility() == View.VISIBLE
                        || txtError3.getVisibility() == View.VISIBLE){
                    return;
                }else{
                    Intent intent = new Intent(AnswerQuestionActivity.this, ResetPwdActivity.class);
                    intent.putExtra("token",token);
                    // This is the server's userid, not the login name from the intent, and it is
                    // null if the question request did not succeed.
                    intent.putExtra("userId",userId);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Sends a GET with the URL-encoded login name and the token, so a space in the name becomes
     * %20. When isSuccess is "true", the rows object supplies three questions, three answers and
     * the userid; otherwise its message is toasted. A parse failure, such as a missing key, toasts
     * the exception message, and network errors are left to the base listener.
     */
    private void getSecretIssue(String userId){
        String url = ABIApplication.baseUrl
                + HttpURLUtil.getSecretIssue
                + "?loginname="+Uri.encode(userId);
        VolleyHttpService.getInstance().sendGetRequest(url,token,new MyVolleyRequestListener(){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult jsonObjectResult) {
                super.onResponse(jsonObjectResult);
                try {
                    String result = jsonObjectResult.getData().toString();
                    JSONObject jsonObject = new JSONObject(result);
                    if ("true".equals(jsonObject.getString("isSuccess"))) {
                        JSONObject object = jsonObject.getJSONObject("rows");
                        txtq1.setText(object.getString("question1"));
                        txtq2.setText(object.getString("question2"));
                        txtq3.setText(object.getString("question3"));
                        answer1 = object.getString("answer1");
                        answer2 = object.getString("answer2");
                        answer3 = object.getString("answer3");
                        // Qualified with the outer class because this method's userId parameter
                        // shadows the field.
                        AnswerQuestionActivity.this.userId = object.getString("userid");
                    }else{
                        MyToastUtils.makeText(AnswerQuestionActivity.this,jsonObject.getString("message")).show();
                    }
                }catch (Exception e) {
                    MyToastUtils.makeText(AnswerQuestionActivity.this,e.getMessage()).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
    }
}
