package cn.teltevex.abi.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import cn.teltevex.abi.R;
import cn.teltevex.hybrid.engine.AFWebView;

/**
 * HomeActivity launched with the MAIN intent (the permissions given granted first) and destroyed after
 * the test, with the helpers that drive it and its page. With AppServerRule, declare this one
 * {@code @Rule(order = 1)}: it then launches once the server is up and the app pointed at it.
 */
public class HomeScreenRule extends ExternalResource {
    private final String[] granted;
    private ActivityController<HomeActivity> controller;

    public HomeScreenRule(String... granted) {
        this.granted = granted;
    }

    @Override
    protected void before() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle();
    }

    @Override
    protected void after() {
        controller.pause().stop().destroy();
    }

    public HomeActivity get() {
        return controller.get();
    }

    /** The last script the app ran in the main page. */
    public String pageCall() {
        return page(get()).getLastEvaluatedJavascript();
    }

    /** Calls the page bridge (AFBridge.exec) as the page's script does. */
    public String exec(String service, String action, String data, String callbackId) {
        return exec(get(), service, action, data, callbackId);
    }

    /** A screen opened from the page as NativeUI's openActivity does it: by class, with string extras. */
    public <T extends Activity> ActivityController<T> open(Class<T> screen, String... extras) {
        Intent intent = new Intent(get(), screen);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Builds the screen that from started last, which must be of the given class. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The main page's web view. */
    public static ShadowWebView page(Activity home) {
        return shadowOf((WebView) home.findViewById(R.id.homeWebView));
    }

    public static String exec(Activity home, String service, String action, String data, String callbackId) {
        return ((AFWebView.JsBridge) page(home).getJavascriptInterface(AFWebView.JS_BRIDGE_NAME)).exec(service, action, data, callbackId);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view, which must be enabled, and runs what that posts. */
    public static void click(View view) {
        assertTrue(view.isEnabled());
        view.performClick();
        idle();
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }
}
