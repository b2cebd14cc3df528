/*
 * Starts the network-check service while the stored token is one the server does not know, then
 * checks three things. The token is wiped, the home page's web view is told to sign out, and a
 * network broadcast reports "true". Destroying the service then sends a network broadcast with
 * "false".
 */
package cn.teltevex.abi.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import cn.teltevex.abi.AppServerRule;
import cn.teltevex.abi.R;
import cn.teltevex.abi.home.HomeActivity;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class CheckNetWorkServiceTest {
    @Rule
    public AppServerRule rule = new AppServerRule();

    /**
     * All broadcasts the application has sent so far in this test, as recorded by Robolectric's
     * shadow application.
     */
    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    /**
     * Walks every broadcast and replaces found on each match, so it returns the most recent intent
     * with that action, or null if none has been sent yet.
     */
    private static Intent last(String action) {
        Intent found = null;
        for (Intent intent : broadcasts()) {
            found = action.equals(intent.getAction()) ? intent : found;
        }
        return found;
    }

    @Test
    public void anUnknownSessionSignsTheHomePageOut() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SharedPreferencesUtil.saveData(home, SharedPreferencesUtil.TOKEN_KEY, "unknown");
        // The service acts after later server round trips, so the checks below must wait for its
        // broadcasts first.
        ServiceController<CheckNetWorkService> service = Robolectric.buildService(CheckNetWorkService.class).create().startCommand(0, 1);

        // Waits for both a token-test and a network broadcast, so the token and page assertions
        // don't run before the service has acted.
        AppServerRule.await(() -> last(CommonUtil.ACTION_TOKEN_TEST) != null && last(CommonUtil.ACTION_NETWORK) != null);
        assertEquals("", SharedPreferencesUtil.getData(SharedPreferencesUtil.TOKEN_KEY, ""));
        // Signing out reaches the page as loginHandlerExec with an empty token.
        assertEquals("javascript:loginHandlerExec('')", shadowOf((WebView) home.findViewById(R.id.homeWebView)).getLastEvaluatedJavascript());
        assertEquals("true", last(CommonUtil.ACTION_NETWORK).getStringExtra("status"));

        // Destroying the service sends one more network broadcast, and last() now returns that
        // one.
        service.destroy();
        assertEquals("false", last(CommonUtil.ACTION_NETWORK).getStringExtra("status"));
    }
}
