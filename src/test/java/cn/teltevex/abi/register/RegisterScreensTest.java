/*
 * Runs registration by name, recovery by security questions and the account-page screens against
 * AppServerRule's server, beneath the HomeActivity from HomeScreenRule. Two helpers hold the
 * shared flows, and each test feeds them the phone or tablet classes. register walks name,
 * password and questions to the bind screen, and recover walks forgot password through the
 * questions to a new password and a fresh sign-in. Screens the page opens are built from the
 * intent that NativeUI's openActivity records. Sign-ins are checked with signsIn against the
 * server, or through the loginHandlerExec script.
 */
package cn.teltevex.abi.register;

import static cn.teltevex.abi.AppServerRule.await;
import static cn.teltevex.abi.AppServerRule.signsIn;
import static cn.teltevex.abi.home.HomeScreenRule.click;
import static cn.teltevex.abi.home.HomeScreenRule.idle;
import static cn.teltevex.abi.home.HomeScreenRule.next;
import static cn.teltevex.abi.home.HomeScreenRule.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import cn.teltevex.abi.AppServerRule;
import cn.teltevex.abi.R;
import cn.teltevex.abi.home.HomeScreenRule;
import cn.teltevex.abi.login.LoginByPwdActivity;
import cn.teltevex.abi.login.LoginByPwdPhoneActivity;
import cn.teltevex.abi.login.LoginForgetActivity;
import cn.teltevex.abi.login.LoginForgetPhoneActivity;
import cn.teltevex.abi.util.SharedPreferencesUtil;

/**
 * Registration, recovery by security questions and the account page's screens against the server
 * stand-in, in the phone form (Robolectric's default display) and the tablet form (TABLET).
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterScreensTest {
    private static final String TABLET = "w1280dp-h800dp-xlarge-land-mdpi";
    private static final String PHONE = "13800138000";

    @Rule
    public final AppServerRule rule = new AppServerRule();
    @Rule(order = 1)
    public final HomeScreenRule home = new HomeScreenRule();

    /**
     * Name and password, then a question picked from each row's list and answered, as code login's
     * "no phone" opens it; gives the bind screen that follows, the user signed in for the page.
     */
    private <T extends Activity> T register(Class<? extends Activity> nameForm, Class<? extends Activity> secretForm, Class<T> bindForm) throws Exception {
        // The name screen gets a token from rule.initToken as its "token" extra.
        Activity name = home.open(nameForm, "token", rule.initToken()).get();
        type(name, R.id.etName, "tomcat1");
        type(name, R.id.etPassword, "secret1");
        type(name, R.id.etRePassword, "secret1");
        click(name.findViewById(R.id.btnNext));
        // Next checks the name with the server, so the test waits until a screen has been started
        // before building it.
        await(() -> shadowOf(name).peekNextStartedActivity() != null);
        Activity secret = next(name, secretForm).get();
        int[] rows = {R.id.rlQuestion1, R.id.rlQuestion2, R.id.rlQuestion3};
        int[] answers = {R.id.etAnswer1, R.id.etAnswer2, R.id.etAnswer3};
        for (int i = 0; i < 3; i++) {
            // Each answer field stays disabled until a question has been picked for its row.
            assertFalse(secret.findViewById(answers[i]).isEnabled());
            click(secret.findViewById(rows[i]));
            // The question list sits in a popup window. It is measured and laid out at 600 by 800
            // by hand so the RecyclerView creates child views that can be clicked.
            RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerView);
            list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 600, 800);
            // Child 1 is the second entry in the list; the answers typed are "answer 0" to "answer
            // 2".
            click(list.getChildAt(1));
            type(secret, answers[i], "answer " + i);
        }
        click(secret.findViewById(R.id.btnComplete));
        // Completing closes both the questions screen and the name screen, and the page is told of
        // the sign-in.
        await(secret::isFinishing);
        assertTrue(name.isFinishing());
        String token = (String) SharedPreferencesUtil.getData(SharedPreferencesUtil.TOKEN_KEY, "");
        assertEquals("javascript:loginHandlerExec('" + token + "')", home.pageCall());
        // Builds and returns the bind screen that the questions screen started last.
        return next(secret, bindForm).get();
    }

    @Test
    public void phoneFormRegistersAndBindsAPhoneWithACode() throws Exception {
        // Binding with the sent code lets the same password sign in with the phone number
        // afterwards.
        BindPhonePActivity bind = register(RegisterNamePActivity.class, SecretPActivity.class, BindPhonePActivity.class);
        bind.etMobile.setText(PHONE);
        click(bind.btnVerification);
        await(() -> rule.server.smsCode(PHONE) != null);
        bind.etVerification.setText(rule.server.smsCode(PHONE));
        click(bind.btnBind);
        await(bind::isFinishing);
        assertTrue(signsIn(PHONE, "secret1"));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletFormRegistersAndSkipsThePhone() throws Exception {
        BindPhoneActivity bind = register(RegisterNameActivity.class, SecretActivity.class, BindPhoneActivity.class);
        // btnUnBind finishes the screen at once with no server reply awaited, and the name alone
        // still signs in.
        click(bind.findViewById(R.id.btnUnBind));
        assertTrue(bind.isFinishing());
        assertTrue(signsIn("tomcat1", "secret1"));
    }

    /**
     * From password login's "forgot" and its "no phone": the name, the questions (a wrong answer
     * refused, spaces not counted), a new password; closing the flow refills the name to log in with.
     */
    private void recover(Class<? extends Activity> loginForm, Class<? extends Activity> forgetForm, Class<? extends Activity> byNameForm) throws Exception {
        // The account is created before the login screen opens, so the name typed below exists on
        // the server.
        rule.signUp("tomcat1");
        Activity login = home.open(loginForm).get();
        click(login.findViewById(R.id.tvForgetPassword));
        Activity forget = next(login, forgetForm).get();
        click(forget.findViewById(R.id.txtNoPhone));
        ActivityController<? extends Activity> byName = next(forget, byNameForm);
        type(byName.get(), R.id.etLoginName, "tomcat1");
        click(byName.get().findViewById(R.id.btnNext));
        await(() -> shadowOf(byName.get()).peekNextStartedActivity() != null);

        AnswerQuestionActivity answer = next(byName.get(), AnswerQuestionActivity.class).get();
        // The questions come from the server, so the first question's text is awaited before
        // answering.
        await(() -> answer.txtq1.getText().toString().equals("question1"));
        // "answer 1" and " answer2" are accepted and "answer4" is refused. As a result only the
        // third error shows and no screen is started.
        answer.etAnswer1.setText("answer 1");
        answer.etAnswer2.setText(" answer2");
        answer.etAnswer3.setText("answer4");
        click(answer.btnNext);
        assertEquals(View.VISIBLE, answer.txtError3.getVisibility());
        assertEquals(View.INVISIBLE, answer.txtError1.getVisibility());
        assertNull(shadowOf(answer).getNextStartedActivity());
        // With the third answer corrected, Next starts the reset screen.
        answer.etAnswer3.setText("answer3");
        click(answer.btnNext);

        ResetPwdActivity reset = next(answer, ResetPwdActivity.class).get();
        reset.etPassword.setText("newpass1");
        reset.etRePassword.setText("newpass1");
        click(reset.btnSubmit);
        // Submitting closes every screen of the flow back to login. The byName controller is
        // destroyed before login is checked.
        await(() -> reset.isFinishing() && answer.isFinishing() && byName.get().isFinishing() && forget.isFinishing());
        byName.destroy();
        assertEquals("tomcat1", ((TextView) login.findViewById(R.id.etMobile)).getText().toString());
        // The new password signs in, which shows as the login screen finishing.
        type(login, R.id.etPassword, "newpass1");
        click(login.findViewById(R.id.btnLogin));
        await(login::isFinishing);
    }

    @Test
    public void phoneFormRecoversTheAccountByItsQuestions() throws Exception {
        recover(LoginByPwdPhoneActivity.class, LoginForgetPhoneActivity.class, ForgetByNamePActivity.class);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletFormRecoversTheAccountByItsQuestions() throws Exception {
        recover(LoginByPwdActivity.class, LoginForgetActivity.class, ForgetByNameActivity.class);
    }

    /** A screen the page opens through NativeUI's openActivity, with its JSON extras. */
    private <T extends Activity> T fromPage(Class<T> screen, String extras) {
        // openActivity takes a JSON array holding the class name and an extras JSON string.
        home.exec("NativeUI", "openActivity", new JSONArray().put(screen.getName()).put(extras).toString(), "cb");
        idle();
        // The screen is started for a result, so its intent is taken from the for-result queue and
        // the activity is built from it.
        return Robolectric.buildActivity(screen, shadowOf(home.get()).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void accountPageChangesThePasswordAndBindsAPhone() throws Exception {
        // The token is saved under TOKEN_KEY so the account screens act for that user.
        SharedPreferencesUtil.saveData(home.get(), SharedPreferencesUtil.TOKEN_KEY, rule.signUp("tomcat1"));
        AmendPwd2Activity amend = fromPage(AmendPwd2Activity.class, "{\"loginname\":\"tomcat1\"}");
        amend.etOldPwd.setText("secret1");
        amend.etPassword.setText("newpass1");
        amend.etRePassword.setText("newpass1");
        click(amend.findViewById(R.id.txtSave));
        await(amend::isFinishing);
        assertTrue(signsIn("tomcat1", "newpass1"));

        // Opens with an empty extras string. Binding from the account page ends by telling the
        // page the new number through onAmendPhoneSuccess.
        BindPhoneFrmMangActivity bind = fromPage(BindPhoneFrmMangActivity.class, "");
        bind.etMobile.setText(PHONE);
        click(bind.btnVerification);
        await(() -> rule.server.smsCode(PHONE) != null);
        bind.etVerification.setText(rule.server.smsCode(PHONE));
        click(bind.btnComplete);
        await(bind::isFinishing);
        assertEquals("javascript:onAmendPhoneSuccess('" + PHONE + "')", home.pageCall());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void nameMustBeSixToTwelveAndTheEyeHidesThePasswordAgain() {
        RegisterNameActivity name = home.open(RegisterNameActivity.class).get();
        name.etPassword.setText("secret1");
        name.etRePassword.setText("secret1");
        // Five and thirteen characters, one past each end of the allowed range, both show
        // register_name_error.
        for (String tooShortOrLong : new String[]{"abc12", "abcdefghijklm"}) {
            name.etName.setText(tooShortOrLong);
            click(name.btnNext);
            assertEquals(name.getString(R.string.register_name_error), name.error1.getText().toString());
            assertEquals(View.VISIBLE, name.error1.getVisibility());
        }
        click(name.imgPwdShow);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, name.etPassword.getInputType());
        click(name.imgPwdShow);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, name.etPassword.getInputType());
    }

    @Test
    public void codeButtonComesBackForAnotherNumberAfterTheMinute() throws Exception {
        // The bind screen gets a signed-up user's token; pressing send starts the countdown at 60.
        BindPhonePActivity bind = home.open(BindPhonePActivity.class, "token", rule.signUp("tomcat1")).get();
        bind.etMobile.setText(PHONE);
        click(bind.btnVerification);
        await(() -> bind.btnVerification.getText().toString().equals(bind.getString(R.string.sms_count_down, "60")));
        assertFalse(bind.btnVerification.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(bind.btnVerification.isEnabled());
        // After the countdown the button follows the number: ten digits disable it and eleven
        // enable it again.
        bind.etMobile.setText("1390013900");
        assertFalse(bind.btnVerification.isEnabled());
        bind.etMobile.setText("13900139000");
        assertTrue(bind.btnVerification.isEnabled());
    }
}
