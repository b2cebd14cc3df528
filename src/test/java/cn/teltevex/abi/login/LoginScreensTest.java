/*
 * Drives the sign-in, recovery and account-change screens of the login package against
 * AppServerRule's server, with HomeActivity open underneath so its page can be checked. Each test
 * opens its first screen with home.open and builds each later one with next from the intent its
 * predecessor started. Fields are filled directly, buttons are pressed through click so posted
 * work runs, and server results are polled with await. A sign-in is proven by the loginHandlerExec
 * script carrying the token saved in SharedPreferences, and a phone change by onAmendPhoneSuccess.
 */
package cn.teltevex.abi.login;

import static cn.teltevex.abi.AppServerRule.await;
import static cn.teltevex.abi.home.HomeScreenRule.click;
import static cn.teltevex.abi.home.HomeScreenRule.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.AppServerRule;
import cn.teltevex.abi.R;
import cn.teltevex.abi.home.HomeScreenRule;
import cn.teltevex.abi.util.SharedPreferencesUtil;

/**
 * The sign-in screens against the server stand-in, opened from the home page as NativeUI's
 * openActivity opens them. Robolectric's default display is a phone (CommonUtil.isPhone); TABLET
 * gives the other form.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private static final String TABLET = "w1280dp-h800dp-xlarge-land-mdpi";
    /**
     * The number that phone-based accounts are created with and that codes are sent to;
     * rule.server.smsCode looks up the sent code by it.
     */
    private static final String PHONE = "13800138000";

    @Rule
    public final AppServerRule rule = new AppServerRule();
    @Rule(order = 1)
    public final HomeScreenRule home = new HomeScreenRule();

    /**
     * Reads the token stored under TOKEN_KEY, or an empty string when there is none; the expected
     * loginHandlerExec script is built from it, so it must be read after the sign-in has stored
     * it.
     */
    private static String token() {
        return (String) SharedPreferencesUtil.getData(SharedPreferencesUtil.TOKEN_KEY, "");
    }

    /**
     * Reads the text from the mbMessage view of the toast's custom layout rather than from a plain
     * toast message.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.mbMessage)).getText().toString();
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordThenSignsInForThePage() throws Exception {
        // The account must exist before the screen opens. The screen then fetches its own token,
        // and the test waits for it before typing.
        rule.signUp("tomcat1");
        LoginByPwdPhoneActivity login = home.open(LoginByPwdPhoneActivity.class).get();
        await(() -> login.token != null);
        login.etMobile.setText("tomcat1");
        // A filled account alone leaves the login button disabled; the password field must also
        // have text.
        assertFalse(login.btnLogin.isEnabled());
        login.etPassword.setText("secret9");
        click(login.btnLogin);
        // The wrong password is refused by the server's reply, so the error icon is awaited before
        // the toast text is compared.
        await(() -> login.imgError2.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.correct_account_or_password), toast());

        // The user agreement opens in a dialog whose view is a WebView loading a bundled asset,
        // not in a new activity.
        click(login.findViewById(R.id.userProtocol));
        WebView agreement = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("file:///android_asset/static/userAgreement.html", shadowOf(agreement).getLastLoadedUrl());

        login.etPassword.setText("secret1");
        click(login.btnLogin);
        await(login::isFinishing);
        // Finishing hands the new token to the page through loginHandlerExec and records that the
        // password route was used.
        assertEquals("javascript:loginHandlerExec('" + token() + "')", home.pageCall());
        assertEquals(SharedPreferencesUtil.LOGIN_TYPE_PWD, SharedPreferencesUtil.getData(SharedPreferencesUtil.LOGIN_TYPE, ""));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void codeLoginSendsACodeAndSignsInWithIt() throws Exception {
        // The tablet password screen's verification link starts code login and carries the typed
        // number into it.
        LoginByPwdActivity pwd = home.open(LoginByPwdActivity.class).get();
        pwd.etMobile.setText(PHONE);
        click(pwd.findViewById(R.id.tvVerification));
        LoginByCodeActivity login = next(pwd, LoginByCodeActivity.class).get();
        assertEquals(PHONE, login.etMobile.getText().toString());
        // On code login, "no phone" starts registration by name; only the class of the started
        // intent is checked, and that screen is not built.
        click(login.findViewById(R.id.txtNoPhone));
        assertEquals("cn.teltevex.abi.register.RegisterNameActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        click(login.btnVerification);
        // The send is complete once the server holds a code for the number and the button has been
        // disabled for its countdown.
        await(() -> rule.server.smsCode(PHONE) != null && !login.btnVerification.isEnabled());
        login.etVerification.setText(rule.server.smsCode(PHONE));
        click(login.btnLogin);
        await(login::isFinishing);
        assertEquals("javascript:loginHandlerExec('" + token() + "')", home.pageCall());
        assertEquals(SharedPreferencesUtil.LOGIN_TYPE_CODE, SharedPreferencesUtil.getData(SharedPreferencesUtil.LOGIN_TYPE, ""));
    }

    @Test
    public void forgotPasswordIsResetByCodeAndTheNewOneSignsIn() throws Exception {
        rule.signUpByPhone(PHONE);
        LoginByPwdPhoneActivity login = home.open(LoginByPwdPhoneActivity.class).get();
        // Forgot password leads to the phone flow. Its "no phone" branch is started for a result,
        // so the test hands back a phone extra with result code 1, and that enables Next.
        click(login.findViewById(R.id.tvForgetPassword));
        ActivityController<LoginForgetPhoneActivity> forget = next(login, LoginForgetPhoneActivity.class);
        click(forget.get().findViewById(R.id.txtNoPhone));
        Intent byName = shadowOf(forget.get()).getNextStartedActivityForResult().intent;
        assertEquals("cn.teltevex.abi.register.ForgetByNamePActivity", byName.getComponent().getClassName());
        shadowOf(forget.get()).receiveResult(byName, 1, new Intent().putExtra("phone", PHONE));
        await(() -> forget.get().btnNext.isEnabled());

        click(forget.get().btnNext);
        LoginResetPwdPhoneActivity reset = next(forget.get(), LoginResetPwdPhoneActivity.class).get();
        // The reset screen sends the code by itself when it opens, so no button is pressed before
        // the wait.
        await(() -> rule.server.smsCode(PHONE) != null);
        reset.etCode.setText(rule.server.smsCode(PHONE));
        reset.etPassword.setText("newpass1");
        reset.etRePassword.setText("newpass1");
        click(reset.btnSubmit);
        // Submitting closes both the reset and forget screens. The forget controller is destroyed
        // by hand before the login screen is checked for the refilled number.
        await(() -> reset.isFinishing() && forget.get().isFinishing());
        forget.destroy();
        assertEquals(PHONE, login.etMobile.getText().toString());

        login.etPassword.setText("newpass1");
        click(login.btnLogin);
        // The new password signs in, which shows as the login screen finishing.
        await(login::isFinishing);
    }

    @Test
    public void qqAccountIsBoundToAPhoneAndSignsInAndAPhoneBoundForQQOffersCodeLogin() throws Exception {
        LoginByPwdPhoneActivity login = home.open(LoginByPwdPhoneActivity.class).get();
        await(() -> login.token != null);
        // openid1 has no user yet, so binding the phone with a code creates one and signs it in.
        // The description text names the QQ account.
        LoginBindPhonePActivity bind = bindScreen(login, "openid1");
        assertEquals(bind.getString(R.string.title_bind_phone_des, "QQ账号"), bind.txtBindDes.getText().toString());
        bind.etMobile.setText(PHONE);
        click(bind.btnVerification);
        await(() -> rule.server.smsCode(PHONE) != null);
        bind.etVerification.setText(rule.server.smsCode(PHONE));
        click(bind.btnBind);
        await(() -> bind.isFinishing() && login.isFinishing());
        assertEquals("javascript:loginHandlerExec('" + token() + "')", home.pageCall());

        // A second openid tries the same phone, now already bound. The app asks in a dialog
        // whether to switch user, and commit opens phone code login with the number filled in.
        LoginBindPhonePActivity other = bindScreen(login, "openid2");
        other.etMobile.setText(PHONE);
        click(other.btnVerification);
        await(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals(other.getString(R.string.change_user_message), ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString());
        click(ShadowAlertDialog.getLatestDialog().findViewById(R.id.btnCommit));
        assertEquals(PHONE, next(other, LoginByCodePhoneActivity.class).get().etMobile.getText().toString());
    }

    /** The bind screen as BaseLoginActivity opens it when QQ's thirdlogin finds no user. */
    private static LoginBindPhonePActivity bindScreen(LoginByPwdPhoneActivity login, String openid) {
        // The login screen's token is saved under TOKEN_BAK_KEY before the bind screen is built.
        // Callers wait for login.token so it is not null here.
        SharedPreferencesUtil.saveData(login, SharedPreferencesUtil.TOKEN_BAK_KEY, login.token);
        // Builds a third-party user with openid and unionId set alike, so each openid passed in
        // gives a separate identity.
        ThirdUser user = new ThirdUser();
        user.setNickname("qq user");
        user.setOpenid(openid);
        user.setUnionId(openid);
        user.setPlatformType("YDD");
        user.setRegistersource("QQ");
        user.setSex("1");
        user.setYhtx("");
        Intent intent = new Intent(login, LoginBindPhonePActivity.class).putExtra("party", "QQ").putExtra("third", user);
        return Robolectric.buildActivity(LoginBindPhonePActivity.class, intent).setup().get();
    }

    @Test
    @Config(qualifiers = TABLET)
    public void phoneIsChangedWithACodeSentToTheNewOneAndThePageIsTold() throws Exception {
        // The phone account's token is stored under TOKEN_KEY before the screen opens, so the
        // screen's calls act for that user.
        SharedPreferencesUtil.saveData(home.get(), SharedPreferencesUtil.TOKEN_KEY, rule.signUpByPhone(PHONE));
        AmendPhone1Activity step1 = home.open(AmendPhone1Activity.class, "phone", PHONE).get();
        step1.etOldPhone.setText(PHONE);
        step1.etNewPhone.setText("13900139000");
        click(step1.btnNext);
        // Next checks the numbers with the server before moving on, so the test waits for the
        // started activity instead of reading it at once.
        await(() -> shadowOf(step1).peekNextStartedActivity() != null);
        AmendPhone2Activity step2 = next(step1, AmendPhone2Activity.class).get();
        // Step two sends its code to the new number when it opens.
        await(() -> rule.server.smsCode("13900139000") != null);
        step2.etCode.setText(rule.server.smsCode("13900139000"));
        click(step2.btnComplete);
        await(() -> step2.isFinishing() && step1.isFinishing());
        assertEquals("javascript:onAmendPhoneSuccess('13900139000')", home.pageCall());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void aCodeThatCouldNotBeSentCanBeAskedForAgain() throws Exception {
        // Requests to port 1 on localhost fail. The test shows that after the failure the send
        // button becomes enabled again.
        ABIApplication.baseUrl = "http://127.0.0.1:1";
        AmendPhone2Activity step2 = home.open(AmendPhone2Activity.class, "phone", "13900139000").get();
        await(() -> step2.btnVerification.isEnabled());
    }

    @Test
    public void passwordIsChangedWithACode() throws Exception {
        // The account is signed in by phone as in the phone-change test, and the amend screen
        // sends its code when it opens.
        SharedPreferencesUtil.saveData(home.get(), SharedPreferencesUtil.TOKEN_KEY, rule.signUpByPhone(PHONE));
        AmendPwdPhoneActivity amend = home.open(AmendPwdPhoneActivity.class, "phone", PHONE).get();
        await(() -> rule.server.smsCode(PHONE) != null);
        amend.etCode.setText(rule.server.smsCode(PHONE));
        amend.etPassword.setText("newpass2");
        amend.etRePassword.setText("newpass2");
        click(amend.txtSave);
        await(amend::isFinishing);
        // signsIn checks the new password with the server directly, not through a screen.
        assertTrue(AppServerRule.signsIn(PHONE, "newpass2"));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void forgotPasswordTellsABadAndAnUnknownPhone() throws Exception {
        LoginForgetActivity forget = home.open(LoginForgetActivity.class).get();
        // The screen's own check refuses this number and shows the error at once, without waiting
        // for the server.
        forget.etMobile.setText("12345678901");
        assertEquals(View.VISIBLE, forget.errorMobileOfForgetPassword.getVisibility());
        forget.etMobile.setText(PHONE);
        // A well-formed number with no account is refused only after the server answers, so the
        // message is awaited; Next stays disabled.
        await(() -> forget.errorMobileOfForgetPassword.getText().toString().equals(forget.getString(R.string.phone_is_not_exist_of_forget)));
        assertFalse(forget.btnNext.isEnabled());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void newPasswordMustBeSixLettersOrDigitsTwice() throws Exception {
        LoginResetPwdActivity reset = home.open(LoginResetPwdActivity.class).get();
        // The code alone does not enable Submit; both password fields must be filled too.
        reset.etCode.setText("123456");
        assertFalse(reset.btnSubmit.isEnabled());
        // Five characters break the length rule. The later six-character pair that differs breaks
        // the match rule. The two cases show different strings: password_inconformity and
        // pssword_inconformity.
        reset.etPassword.setText("abc12");
        reset.etRePassword.setText("abc12");
        click(reset.btnSubmit);
        assertEquals(reset.getString(R.string.password_inconformity), reset.errorOfSettingPassword.getText().toString());
        reset.etPassword.setText("abc123");
        reset.etRePassword.setText("abc124");
        click(reset.btnSubmit);
        assertEquals(reset.getString(R.string.pssword_inconformity), reset.errorOfSettingPassword.getText().toString());
    }

    @Test
    public void codeButtonCountsDownAMinute() throws Exception {
        // The screen sends a code when it opens, so the countdown begins at 60 without a click.
        LoginResetPwdPhoneActivity reset = home.open(LoginResetPwdPhoneActivity.class, "phone", PHONE).get();
        await(() -> reset.btnVerification.getText().toString().equals(reset.getString(R.string.sms_count_down, "60")));
        assertFalse(reset.btnVerification.isEnabled());
        // Advancing the main looper by sixty seconds runs the whole countdown. The button then
        // shows its normal label and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(reset.getString(R.string.verification_get), reset.btnVerification.getText().toString());
        assertTrue(reset.btnVerification.isEnabled());
    }

    @Test
    public void passwordEyeShowsAndHidesThePassword() throws Exception {
        LoginByPwdPhoneActivity login = home.open(LoginByPwdPhoneActivity.class).get();
        // Each click on the eye toggles the password field between the visible and hidden password
        // input types.
        click(login.imgPwdShow);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, login.etPassword.getInputType());
        click(login.imgPwdShow);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, login.etPassword.getInputType());
    }
}
