package cn.teltevex.abi.login;

import static cn.teltevex.abi.AppServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.AppServerRule;
import cn.teltevex.abi.R;
import cn.teltevex.abi.home.HomeActivity;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.SharedPreferencesUtil;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The sign-in screens against the server stand-in, opened from the home page as NativeUI's
 * openActivity opens them. Robolectric's default display is a phone (CommonUtil.isPhone); TABLET
 * gives the other form.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private static final String TABLET = "w1280dp-h800dp-xlarge-land-mdpi";
    private static final String PHONE = "13800138000";

    @Rule
    public final AppServerRule rule = new AppServerRule();
    private HomeActivity home;

    @Before
    public void launchHome() {
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        assertTrue(view.isEnabled());
        view.performClick();
        idle();
    }

    /** A screen opened from the page as NativeUI's openActivity does it: by class, with string extras. */
    private <T extends Activity> ActivityController<T> open(Class<T> screen, String... extras) {
        Intent intent = new Intent(home, screen);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Builds the screen that from started last, which must be of the given class. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private String pageCall() {
        return shadowOf((WebView) home.findViewById(R.id.homeWebView)).getLastEvaluatedJavascript();
    }

    private void openAll(boolean phone, Class<?>... screens) {
        assertEquals(phone, CommonUtil.isPhone(home));
        for (Class<?> screen : screens) {
            assertFalse(open(screen.asSubclass(Activity.class), "phone", PHONE).get().isFinishing());
        }
    }

    @Test
    public void phoneFormsOpen() throws Exception {
        openAll(true, LoginResetPwdPhoneActivity.class, AmendPhone1PhoneActivity.class, AmendPhone2PhoneActivity.class,
                AmendPwdPhoneActivity.class);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletFormsOpen() throws Exception {
        openAll(false, LoginResetPwdActivity.class, AmendPhone1Activity.class, AmendPhone2Activity.class,
                AmendPwdActivity.class);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void phoneIsChangedWithACodeSentToTheNewOneAndThePageIsTold() throws Exception {
        SharedPreferencesUtil.saveData(home, SharedPreferencesUtil.TOKEN_KEY, rule.signUpByPhone(PHONE));
        AmendPhone1Activity step1 = open(AmendPhone1Activity.class, "phone", PHONE).get();
        step1.etOldPhone.setText(PHONE);
        step1.etNewPhone.setText("13900139000");
        click(step1.btnNext);
        await(() -> shadowOf(step1).peekNextStartedActivity() != null);
        AmendPhone2Activity step2 = next(step1, AmendPhone2Activity.class).get();
        await(() -> rule.server.smsCode("13900139000") != null);
        step2.etCode.setText(rule.server.smsCode("13900139000"));
        click(step2.btnComplete);
        await(() -> step2.isFinishing() && step1.isFinishing());
        assertEquals("javascript:onAmendPhoneSuccess('13900139000')", pageCall());
    }

    @Test
    public void passwordIsChangedWithACode() throws Exception {
        SharedPreferencesUtil.saveData(home, SharedPreferencesUtil.TOKEN_KEY, rule.signUpByPhone(PHONE));
        AmendPwdPhoneActivity amend = open(AmendPwdPhoneActivity.class, "phone", PHONE).get();
        await(() -> rule.server.smsCode(PHONE) != null);
        amend.etCode.setText(rule.server.smsCode(PHONE));
        amend.etPassword.setText("newpass2");
        amend.etRePassword.setText("newpass2");
        click(amend.txtSave);
        await(amend::isFinishing);
        Request login = new Request.Builder().url(ABIApplication.baseUrl + HttpURLUtil.login)
                .post(new FormBody.Builder().add("loginname", PHONE).add("loginpwd", "newpass2").build()).build();
        assertTrue(new OkHttpClient().newCall(login).execute().body().string().contains("\"isSuccess\":\"true\""));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void newPasswordMustBeSixLettersOrDigitsTwice() throws Exception {
        LoginResetPwdActivity reset = open(LoginResetPwdActivity.class).get();
        reset.etCode.setText("123456");
        assertFalse(reset.btnSubmit.isEnabled());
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
        LoginResetPwdPhoneActivity reset = open(LoginResetPwdPhoneActivity.class, "phone", PHONE).get();
        await(() -> reset.btnVerification.getText().toString().equals(reset.getString(R.string.sms_count_down, "60")));
        assertFalse(reset.btnVerification.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(reset.getString(R.string.verification_get), reset.btnVerification.getText().toString());
        assertTrue(reset.btnVerification.isEnabled());
    }
}
