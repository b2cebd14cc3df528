/*
 * Hands the app's WeChat entry activity responses built by the WeChat SDK and sent through the
 * SDK's own channel, then follows what the app does with them against the rule's server. An
 * unknown account goes to the phone-bind screen, and after binding the same account signs in and
 * gives its session to the home page. A bind asked for by the page succeeds once and is refused
 * for an account already bound. A successful share answer shows a dialog in the share view.
 * AppServerRule, at the default order, wraps HomeScreenRule at order 1, so the server is up before
 * the home screen is set up and outlives it.
 */
package cn.teltevex.abi.wxapi;

import static cn.teltevex.abi.AppServerRule.await;
import static cn.teltevex.abi.home.HomeScreenRule.click;
import static cn.teltevex.abi.home.HomeScreenRule.idle;
import static cn.teltevex.abi.home.HomeScreenRule.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.teltevex.abi.AppServerRule;
import cn.teltevex.abi.R;
import cn.teltevex.abi.home.HomeScreenRule;
import cn.teltevex.abi.login.LoginBindPhonePActivity;
import cn.teltevex.abi.login.LoginByPwdPhoneActivity;
import cn.teltevex.abi.login.ThirdUser;
import cn.teltevex.abi.util.SharedPreferencesUtil;

/**
 * WeChat's answers to sign-in, bind and share requests, handed to the app the way the WeChat app
 * does it, against the server stand-in (which also stands for api.weixin.qq.com).
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Phone number used for binding; the server records the SMS code it sends to it, and the test
     * reads that code back.
     */
    private static final String PHONE = "13800138000";

    @Rule
    public final AppServerRule rule = new AppServerRule();
    @Rule(order = 1)
    public final HomeScreenRule home = new HomeScreenRule();

    /**
     * What the WeChat app does with its answer: the SDK's own channel (with the token and checksum
     * handleIntent checks) starts the app's exported &lt;package&gt;.wxapi.WXEntryActivity.
     */
    private static WXEntryActivity deliver(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = new Bundle();
        // The response is written into the bundle the way the SDK serializes it, so the entry
        // activity's handleIntent can rebuild the same response type.
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // send returns false when it cannot start the target, so a failed delivery fails here
        // instead of as a missing activity later.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The target must resolve to an exported activity, because the sender is another app and
        // could not start it otherwise.
        assertTrue(app.getPackageManager().resolveActivity(intent, 0).activityInfo.exported);
        // Builds the entry activity from exactly the intent the SDK produced and runs it to
        // resumed, which is where it handles the response.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /** The WeChat account of that nickname lets the app sign in. */
    private WXEntryActivity signIn(String nickname) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // The auth code is issued by the rule's server for this nickname, so the app's code
        // exchange comes back with that account.
        resp.code = rule.server.wxAuthCode(nickname);
        resp.state = "wechat_acaeva";
        return deliver(resp);
    }

    @Test
    public void newWeChatAccountIsBoundToAPhoneAndThenSignsIn() throws Exception {
        // Sign-in starts with only a backup token from the server's init call stored.
        SharedPreferencesUtil.saveData(home.get(), SharedPreferencesUtil.TOKEN_BAK_KEY, rule.initToken());
        WXEntryActivity first = signIn("小明");
        // The entry activity finishes once it has handed off, so waiting for isFinishing waits out
        // the server calls.
        await(first::isFinishing);
        Intent intent = shadowOf(first).getNextStartedActivity();
        // An account the server does not know yet leads to the bind screen, carrying the WeChat
        // profile as a ThirdUser with source "WX".
        assertEquals(LoginBindPhonePActivity.class.getName(), intent.getComponent().getClassName());
        ThirdUser user = (ThirdUser) intent.getSerializableExtra("third");
        assertEquals("小明", user.getNickname());
        assertEquals("WX", user.getRegistersource());
        Activity bind = Robolectric.buildActivity(LoginBindPhonePActivity.class, intent).setup().get();
        type(bind, R.id.etMobile, PHONE);
        click(bind.findViewById(R.id.btnVerification));
        // Asking for a code makes the server record an SMS code for the phone; it arrives
        // asynchronously, hence the wait.
        await(() -> rule.server.smsCode(PHONE) != null);
        type(bind, R.id.etVerification, rule.server.smsCode(PHONE));
        click(bind.findViewById(R.id.btnBind));
        // A successful bind closes the bind screen.
        await(bind::isFinishing);

        // The phone login screen is opened first so the test can see it close once the second
        // WeChat sign-in succeeds.
        Activity login = Robolectric.buildActivity(LoginByPwdPhoneActivity.class, new Intent(home.get(), LoginByPwdPhoneActivity.class)).setup().get();
        String session = rule.initToken();
        // A fresh session is stored as the backup token; the final assertion expects exactly this
        // value at the page.
        SharedPreferencesUtil.saveData(home.get(), SharedPreferencesUtil.TOKEN_BAK_KEY, session);
        WXEntryActivity again = signIn("小明");
        await(login::isFinishing);
        assertTrue(again.isFinishing());
        // The now-bound account signs in with the stored session, and the page receives it through
        // loginHandlerExec.
        assertEquals("javascript:loginHandlerExec('" + session + "')", home.pageCall());
    }

    @Test
    public void pageBindsAWeChatAccountOnlyOnce() throws Exception {
        // The user is already signed in, and KEY_BINDWX true marks the next WeChat answer as a
        // bind requested by the page rather than a sign-in.
        SharedPreferencesUtil.saveData(home.get(), SharedPreferencesUtil.TOKEN_KEY, rule.signUp("tomcat1"));
        SharedPreferencesUtil.saveData(home.get(), SharedPreferencesUtil.KEY_BINDWX, true);
        WXEntryActivity bind = signIn("小明");
        await(bind::isFinishing);
        assertEquals("javascript:bindThirdPartyCallback('{\"isSuccess\": true  }')", home.pageCall());

        // The flag is set again so the second answer is also treated as a bind.
        SharedPreferencesUtil.saveData(home.get(), SharedPreferencesUtil.KEY_BINDWX, true);
        WXEntryActivity again = signIn("小明");
        await(again::isFinishing);
        // Binding the same WeChat account a second time is refused: the page gets isSuccess false
        // with the server's message.
        assertEquals("javascript:bindThirdPartyCallback('{\"isSuccess\": false, \"msg\": \"此微信账户信息已经存在\"  }')", home.pageCall());
    }

    @Test
    public void sharedToWeChatTellsTheShareView() {
        // The page asks UtilPlugin to share four '|'-separated fields with callback id "cb"; idle
        // lets the share view come up before the answer arrives.
        home.exec("UtilPlugin", "share", "lesson|text|http://x/1|http://x/1.png", "cb");
        idle();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // A share answer needs no server call, so the entry activity has already finished by the
        // end of setup.
        assertTrue(deliver(resp).isFinishing());
        idle();
        // The share result is shown as the content text of the latest dialog.
        assertEquals("分享成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
    }
}
