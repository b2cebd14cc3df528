/*
 * Lets the user pick three security questions from popup lists and type an answer to each, then
 * posts them, with the login name and password, to the save-user endpoint. A single popup list is
 * refilled and re-targeted each time a question row is tapped, and choosing an item writes that
 * row's question and enables its answer field. Text watchers on the answers gate the complete
 * button through judgeInput. Focus listeners call CommonUtil.controlKeyboardLayout with the
 * content layout and a view tied to the focused field. A successful reply stores the new token,
 * fetches user info, posts a login event and moves on to BindPhonePActivity.
 */
package cn.teltevex.abi.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.CustomSizeActivity;
import cn.teltevex.abi.R;
import cn.teltevex.abi.home.HomeActivity;
import cn.teltevex.abi.login.EventLogin;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.MyTextWatcher;
import cn.teltevex.abi.util.MyToastUtils;
import cn.teltevex.abi.util.MyVolleyRequestListener;
import cn.teltevex.abi.util.SharedPreferencesUtil;

import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpParamsEntity;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SecretPActivity extends CustomSizeActivity {

    @BindView(R.id.txtQuestion1)
    TextView txtQuestion1;
    @BindView(R.id.txtQuestion2)
    TextView txtQuestion2;
    @BindView(R.id.txtQuestion3)
    TextView txtQuestion3;
    @BindView(R.id.etAnswer1)
    EditText etAnswer1;
    @BindView(R.id.etAnswer2)
    EditText etAnswer2;
    @BindView(R.id.etAnswer3)
    EditText etAnswer3;
    @BindView(R.id.btnComplete)
    Button btnComplete;
    @BindView(R.id.llContent)
    LinearLayout llContent;

    /**
     * Filled from the intent extras in onCreate and left null without them. username and password
     * are sent in the save request, and token is passed with it and forwarded to the next screen.
     */
    private String username;
    private String password;
    private String token;

    /**
     * All three rows share this list and popup, and each row click replaces the data and listener,
     * so the selection goes to the row that opened the popup last.
     */
    SecretView secretView;
    PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_p);

        initView();

        // A null bundle means no extras were passed, and the three credential fields remain null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            username = bundle.getString("username");
            password = bundle.getString("password");
            token = bundle.getString("token");
        }
    }

    /**
     * Sets up the shared popup, which wraps its content and closes on an outside touch. It then
     * attaches the answer watchers and focus listeners.
     */
    private void initView() {
        secretView = new SecretView(this);
        mPopupWindow = new PopupWindow(secretView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);

        // Any edit in any answer field re-checks all three fields together.
        MyTextWatcher.addEditWatch(etAnswer1, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                judgeInput();
            }
        });

        MyTextWatcher.addEditWatch(etAnswer2, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                judgeInput();
            }
        });

        MyTextWatcher.addEditWatch(etAnswer3, new MyTextWatcher.WatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                judgeInput();
            }
        });
        // This fires both when the field gains focus and when it loses focus, since hasFocus is
        // not checked. Each call passes the content layout together with the field itself.
        etAnswer1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                CommonUtil.controlKeyboardLayout(llContent, etAnswer1);
            }
        });
        etAnswer2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                CommonUtil.controlKeyboardLayout(llContent, etAnswer2);
            }
        });
        // For the last answer, btnComplete is passed instead of the field.
        etAnswer3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                CommonUtil.controlKeyboardLayout(llContent, btnComplete);
            }
        });

    }

    /**
     * The names say question, but these read the answer fields. For example, answers " x", "y", ""
     * disable the button because the third is empty.
     */
    private void judgeInput() {
        String question1 = etAnswer1.getText().toString().trim();
        String question2 = etAnswer2.getText().toString().trim();
        String question3 = etAnswer3.getText().toString().trim();
        if (!question1.isEmpty() && !question2.isEmpty() && !question3.isEmpty()) {
            enableBtnComplete(true);
        } else {
            enableBtnComplete(false);
        }
    }

    /**
     * Shared by judgeInput and the request callbacks, so the colour and enabled state change
     * together wherever the button is toggled.
     */
    private void enableBtnComplete(boolean isEnable) {
        if (isEnable) {
            btnComplete.setTextColor(this.getResources().getColor(R.color.txt_login));
        } else {
            btnComplete.setTextColor(this.getResources().getColor(R.color.txt_unlogin));
        }
        btnComplete.setEnabled(isEnable);
    }

    /**
     * Dispatches by view id for back, close, the three question rows and complete.
     */
    @OnClick({R.id.imgBack, R.id.btnComplete, R.id.rlQuestion1, R.id.rlQuestion2, R.id.rlQuestion3, R.id.imgClose})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgClose:
                // Close posts an EventLogin with code 4 before finishing; back finishes without
                // posting.
                EventBus.getDefault().post(new EventLogin(4, ""));
                finish();
                break;
            case R.id.rlQuestion1:
                // Puts row 1's question array in the shared list and sets a listener that fills
                // txtQuestion1, enables etAnswer1 and closes the popup.
                secretView.setQuestionData(this.getResources().getStringArray(R.array.array_secret_question1));
                secretView.setItemClickListener(new SecretView.QuestionClickListener() {
                    @Override
                    public void onClick(String question) {
                        txtQuestion1.setText(question);
                        etAnswer1.setEnabled(true);
                        mPopupWindow.dismiss();
                    }
                });

                // Each row uses its own fixed offset pair, with no device-type check. Negative
                // values pull the popup left and up from the row's bottom-left corner.
                mPopupWindow.showAsDropDown(view, -20, -70);

                break;
            case R.id.rlQuestion2:
                secretView.setQuestionData(this.getResources().getStringArray(R.array.array_secret_question2));
                secretView.setItemClickListener(new SecretView.QuestionClickListener() {
                    @Override
                    public void onClick(String question) {
                        txtQuestion2.setText(question);
                        etAnswer2.setEnabled(true);
                        mPopupWindow.dismiss();
                    }
                });
                mPopupWindow.showAsDropDown(view, -20, -60);

                break;
            case R.id.rlQuestion3:
                secretView.setQuestionData(this.getResources().getStringArray(R.array.array_secret_question3));
                secretView.setItemClickListener(new SecretView.QuestionClickListener() {
                    @Override
                    public void onClick(String question) {
                        txtQuestion3.setText(question);
                        etAnswer3.setEnabled(true);
                        mPopupWindow.dismiss();
                    }
                });
                mPopupWindow.showAsDropDown(view, -30, -60);
                break;
            case R.id.btnComplete:
                // Questions come from the row TextViews. Below, only the plain space character is
                // stripped, so "1 2 3" becomes "123" while tabs survive.
                String question1 = txtQuestion1.getText().toString();
                String question2 = txtQuestion2.getText().toString();
                String question3 = txtQuestion3.getText().toString();
                //替换掉输入数字或者字母中任何位置的空格
                String answer1 = etAnswer1.getText().toString();
                answer1 = answer1.replaceAll(" ","");
                String answer2 = etAnswer2.getText().toString();
                answer2 = answer2.replaceAll(" ","");
                String answer3 = etAnswer3.getText().toString();
                answer3 = answer3.replaceAll(" ","");

                // No request is sent until every question row has text. Answers are not rechecked,
                // since the button is disabled while any trimmed answer is empty.
                if ((question1.isEmpty() || question2.isEmpty() || question3.isEmpty())) {
                    return;
                }

                UserForSecret userForSecret = new UserForSecret();
                userForSecret.setLoginName(username);
                userForSecret.setPassword(password);
                userForSecret.setQuestion1(question1);
                userForSecret.setAnswer1(answer1);
                userForSecret.setQuestion2(question2);
                userForSecret.setAnswer2(answer2);
                userForSecret.setQuestion3(question3);
                userForSecret.setAnswer3(answer3);

                saveUser(userForSecret);
                break;
        }
    }

    /**
     * Posts the login name, password and three question/answer pairs to baseUrl plus
     * saveUserByName, with the token field attached.
     */
    private void saveUser(final UserForSecret user) {
        VolleyHttpParamsEntity mVentity = new VolleyHttpParamsEntity();
        mVentity.addParam("loginName", user.getLoginName());
        mVentity.addParam("password", user.getPassword());
        mVentity.addParam("question1", user.getQuestion1());
        mVentity.addParam("answer1", user.getAnswer1());
        mVentity.addParam("question2", user.getQuestion2());
        mVentity.addParam("answer2", user.getAnswer2());
        mVentity.addParam("question3", user.getQuestion3());
        mVentity.addParam("answer3", user.getAnswer3());

        VolleyHttpService.getInstance().sendPostRequest(ABIApplication.baseUrl + HttpURLUtil.saveUserByName,
                mVentity, token, new MyVolleyRequestListener() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Disabling while the request is pending prevents a duplicate submit.
                        enableBtnComplete(false);
                    }

                    @Override
                    public void onResponse(VolleyHttpResult response) {
                        super.onResponse(response);
                        // Re-enabled first, so a failure reply or a parse error still allows a
                        // retry.
                        enableBtnComplete(true);
                        try {
                            String result = response.getData().toString();
                            JSONObject jsonObject = new JSONObject(result);
                            // Success requires isSuccess to read as "true"; otherwise the server
                            // message is toasted. Missing keys throw JSONException, which is only
                            // printed.
                            if ("true".equals(jsonObject.getString("isSuccess"))) {
                                JSONObject jsonObjectRow = jsonObject.getJSONObject("rows");
                                String t = jsonObjectRow.getString("token");
                                // An empty returned token is ignored: nothing is stored and this
                                // screen stays open.
                                if (!t.isEmpty()) {
                                    // The token and the password login type are stored before user
                                    // info is requested with that token and the login event is
                                    // posted.
                                    SharedPreferencesUtil.saveData(SecretPActivity.this, SharedPreferencesUtil.TOKEN_KEY, t);
                                    SharedPreferencesUtil.saveData(SecretPActivity.this, SharedPreferencesUtil.LOGIN_TYPE, SharedPreferencesUtil.LOGIN_TYPE_PWD);
                                    //获取UserInfo
                                    HomeActivity.getInstance().userInfoCallback(t);
                                    EventBus.getDefault().post(new EventLogin(2, ""));

                                    // Opens the phone-binding screen and finishes this one, so
                                    // back from there skips this step.
                                    Intent mIntent = new Intent(SecretPActivity.this, BindPhonePActivity.class);
                                    mIntent.putExtra("token", token);
                                    startActivity(mIntent);
                                    finish();
                                }
                            } else {
                                MyToastUtils.makeText(SecretPActivity.this, jsonObject.getString("message")).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // After an error the button state follows the current answers again.
                        judgeInput();
                    }
                });
    }

}
