/*
 * Collects three security questions and their answers after sign-up and posts them, with the login
 * name and password, to the save-user endpoint. Tapping a question row fills one shared popup list
 * with that row's string array and shows it over the row. Picking an item sets the row's question
 * text and enables its answer field. Every edit of an answer re-runs judgeInput, which leaves the
 * complete button enabled only while all three trimmed answers are non-empty. On a successful
 * reply the new token is stored, user info is fetched through HomeActivity, a login event is
 * posted, and the phone-binding screen opens before this one finishes.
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

public class SecretActivity extends CustomSizeActivity {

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
     * These are copied from the launching intent's extras in onCreate and stay null when the
     * intent carries none. username and password go into the save request; token is passed as the
     * request's token argument and forwarded to the next screen.
     */
    private String username;
    private String password;
    private String token;

    /**
     * One list view and one popup serve all three question rows. Each row click swaps in its own
     * question array and selection listener before showing, so a pick lands in the row that opened
     * the popup most recently.
     */
    SecretView secretView;
    PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret);

        initView();

        // getExtras returns null for an intent without extras, and in that case the three fields
        // are left unset.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            username = bundle.getString("username");
            password = bundle.getString("password");
            token = bundle.getString("token");
        }
    }

    /**
     * Builds the shared question popup and ties each answer field to judgeInput. The popup wraps
     * its content and can be dismissed by a touch outside it.
     */
    private void initView() {
        secretView = new SecretView(this);
        mPopupWindow = new PopupWindow(secretView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);

        // Called once here, with the complete button passed alongside the content layout;
        // SecretPActivity instead calls it from each answer field's focus change.
        CommonUtil.controlKeyboardLayout(llContent, btnComplete);

        // Every text change in any answer re-evaluates all three, so the button state does not
        // depend on which field changed last.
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

    }

    /**
     * Despite the local names, these read the three answer fields. For example, answers "a", "  ",
     * "b" leave the button disabled because the second trims to empty. The chosen questions are
     * not checked here; that happens on the complete click.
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
     * Shared by judgeInput and the request callbacks, so empty answers and a pending request give
     * the button the same disabled colour and state.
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
     * One handler serves back, close, the three question rows and complete, branching on the
     * clicked view's id.
     */
    @OnClick({R.id.imgBack, R.id.btnComplete, R.id.rlQuestion1, R.id.rlQuestion2, R.id.rlQuestion3, R.id.imgClose})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgClose:
                // Close posts an EventLogin with code 4 before finishing, whereas back only
                // finishes.
                EventBus.getDefault().post(new EventLogin(4, ""));
                finish();
                break;
            case R.id.rlQuestion1:
                // Loads this row's question array into the shared list and replaces the previous
                // listener. The selection then fills txtQuestion1, enables etAnswer1 and dismisses
                // the popup.
                secretView.setQuestionData(this.getResources().getStringArray(R.array.array_secret_question1));
                secretView.setItemClickListener(new SecretView.QuestionClickListener() {
                    @Override
                    public void onClick(String question) {
                        txtQuestion1.setText(question);
                        etAnswer1.setEnabled(true);
                        mPopupWindow.dismiss();
                    }
                });
                // Negative offsets shift the popup left of and up from the row's bottom-left
                // corner instead of placing it below; a larger pair is used when
                // CommonUtil.isPhone is false.
                if (CommonUtil.isPhone(this)) {
                    mPopupWindow.showAsDropDown(view, -30,-60);
                } else {
                    mPopupWindow.showAsDropDown(view, -40,-70);
                }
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
                if (CommonUtil.isPhone(this)) {
                    mPopupWindow.showAsDropDown(view, -30,-60);
                } else {
                    mPopupWindow.showAsDropDown(view, -40,-70);
                }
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
                if (CommonUtil.isPhone(this)) {
                    mPopupWindow.showAsDropDown(view, -30,-60);
                } else {
                    mPopupWindow.showAsDropDown(view, -40,-70);
                }
                break;
            case R.id.btnComplete:
                // Every space character is removed from the answers, not only the ends, so "ab c "
                // becomes "abc". Only the plain space is matched; tabs and other whitespace
                // remain.
                String question1 = txtQuestion1.getText().toString();
                String question2 = txtQuestion2.getText().toString();
                String question3 = txtQuestion3.getText().toString();
                String answer1 = etAnswer1.getText().toString();
                answer1 = answer1.replaceAll(" ","");
                String answer2 = etAnswer2.getText().toString();
                answer2 = answer2.replaceAll(" ","");
                String answer3 = etAnswer3.getText().toString();
                answer3 = answer3.replaceAll(" ","");

                // Stops without a request while any question row text is empty. Answers are not
                // rechecked here, because the button stays disabled while any trimmed answer is
                // empty.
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
     * Sends the login name, password and three question/answer pairs as params to baseUrl plus
     * saveUserByName, passing the token field with the request. The listener disables the button
     * when the request starts and re-enables it on any reply.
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
                        // Disabling at the start blocks a second submit while this request is
                        // pending.
                        enableBtnComplete(false);
                    }

                    @Override
                    public void onResponse(VolleyHttpResult response) {
                        super.onResponse(response);
                        // Re-enabled before parsing, so a failure reply or a parse error still
                        // leaves the button usable for another try.
                        enableBtnComplete(true);
                        try {
                            String result = response.getData().toString();
                            JSONObject jsonObject = new JSONObject(result);
                            // A reply counts as success only when isSuccess reads as "true";
                            // otherwise the server's message is shown in a toast. A missing
                            // isSuccess, rows, token or message key throws JSONException, which
                            // the catch below only prints.
                            if ("true".equals(jsonObject.getString("isSuccess"))) {
                                JSONObject jsonObjectRow = jsonObject.getJSONObject("rows");
                                String t = jsonObjectRow.getString("token");
                                // An empty token in rows is ignored: nothing is stored and the
                                // screen stays open with the button enabled.
                                if (!t.isEmpty()) {
                                    // The token and the password login type are saved to shared
                                    // preferences before user info is requested with the same
                                    // token.
                                    SharedPreferencesUtil.saveData(SecretActivity.this, SharedPreferencesUtil.TOKEN_KEY, t);
                                    SharedPreferencesUtil.saveData(SecretActivity.this, SharedPreferencesUtil.LOGIN_TYPE, SharedPreferencesUtil.LOGIN_TYPE_PWD);
                                    //获取UserInfo
                                    HomeActivity.getInstance().userInfoCallback(t);
                                    EventBus.getDefault().post(new EventLogin(2, ""));

                                    // Opens the phone-binding screen and then finishes, so
                                    // returning from there does not land back here.
                                    Intent mIntent = new Intent(SecretActivity.this, BindPhoneActivity.class);
                                    mIntent.putExtra("token", token);
                                    startActivity(mIntent);
                                    finish();
                                }
                            } else {
                                MyToastUtils.makeText(SecretActivity.this, jsonObject.getString("message")).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // After a network error the button state follows the current answers, so
                        // the user can retry.
                        judgeInput();
                    }
                });
    }

}
