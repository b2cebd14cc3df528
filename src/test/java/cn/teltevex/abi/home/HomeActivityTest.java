/*
 * Each test launches HomeActivity through the package's MAIN/LAUNCHER intent and checks one
 * behaviour of the home screen. These cover the splash and lead pages, the loading page with its
 * error frame, static assets, plugin calls, activity results and broadcasts. HomeScreenRule's idle
 * drains posted work, and exec makes a page call by service, action, arguments and callback id.
 * page reports the home WebView's loaded URL, client and evaluated JavaScript.
 */
package cn.teltevex.abi.home;

import static cn.teltevex.abi.home.HomeScreenRule.exec;
import static cn.teltevex.abi.home.HomeScreenRule.idle;
import static cn.teltevex.abi.home.HomeScreenRule.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.R;
import cn.teltevex.abi.util.CommonUtil;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Each launch adds its controller here so destroyLaunched can end it; a test that destroys one
     * itself removes it first, so it is not destroyed twice.
     */
    private final List<ActivityController<HomeActivity>> launched = new ArrayList<>();

    @After
    public void destroyLaunched() {
        for (ActivityController<HomeActivity> controller : launched) {
            controller.pause().stop().destroy();
        }
    }

    private ActivityController<HomeActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        // Fails fast if the manifest no longer makes HomeActivity the launcher, which every test
        // here depends on.
        assertEquals(HomeActivity.class.getName(), launcher.activityInfo.name);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, main).setup();
        launched.add(controller);
        // Runs the work that launch posted, so views and loaded URLs are settled before any
        // assertion.
        idle();
        return controller;
    }

    @Test
    public void launchShowsSplashThenTheMainPageUnderTheLoadingPage() {
        HomeActivity activity = launch().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof ABIApplication);
        assertEquals(View.VISIBLE, activity.fmlStart.getVisibility());
        assertEquals(View.GONE, activity.fmlStartToB.getVisibility());
        assertEquals(ABIApplication.webUrl, page(activity).getLastLoadedUrl());
        assertEquals("file:///android_asset/abi/loading.html", shadowOf(activity.homeLoadingWebView).getLastLoadedUrl());
        // The loading page sits in rlLayout with the main page until it is hidden or the error
        // frame replaces it.
        assertSame(activity.rlLayout, activity.homeLoadingWebView.getParent());

        // Three seconds on, the splash is gone, so its timer is at most 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.fmlStart.getVisibility());
    }

    @Test
    public void leadPageShowsOnlyOnTheFirstRunUntilThePageHidesIt() {
        ActivityController<HomeActivity> controller = launch();
        HomeActivity first = controller.get();
        assertEquals(View.VISIBLE, first.leadWebView.getVisibility());
        assertEquals("file:///android_asset/abi/lead.html", shadowOf(first.leadWebView).getLastLoadedUrl());
        ((HomeActivity) shadowOf(first.leadWebView).getJavascriptInterface("android")).hideLeadHTML();
        idle();
        assertEquals(View.GONE, first.leadWebView.getVisibility());
        // Ending this launch and dropping it from launched lets the second launch see what the
        // first one left behind.
        controller.pause().stop().destroy();
        launched.remove(controller);

        HomeActivity second = launch().get();
        assertEquals(View.GONE, second.leadWebView.getVisibility());
    }

    @Test
    public void pageRequestsUnderStaticAreAnsweredFromAssets() throws Exception {
        HomeActivity activity = launch().get();
        WebView webView = activity.findViewById(R.id.homeWebView);
        // A page address under webUrl plus static/ is answered by the client itself, with a
        // text/html body that holds the agreement text.
        WebResourceResponse response = page(activity).getWebViewClient().shouldInterceptRequest(webView, ABIApplication.webUrl + "static/userAgreement.html");
        assertEquals("text/html", response.getMimeType());
        String body = new Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(body.contains("用户协议"));
        // A static path with no matching asset gets null, which leaves the request to the
        // WebView's normal loading.
        assertNull(page(activity).getWebViewClient().shouldInterceptRequest(webView, ABIApplication.webUrl + "static/none.png"));
    }

    @Test
    public void errorFrameReplacesAStuckLoadingPageAndRetryReloads() {
        HomeActivity activity = launch().get();
        // Thirteen seconds with the loading page still up is enough for the error frame to replace
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertSame(activity.rlLayout, activity.fmlError.getParent());
        assertEquals(View.VISIBLE, activity.fmlError.getVisibility());
        assertNull(activity.homeLoadingWebView.getParent());

        // Loading about:blank first means the later URL check can only pass if retry reloaded
        // webUrl.
        activity.webView.loadUrl("about:blank");
        activity.findViewById(R.id.btnRetry).performClick();
        idle();
        assertNull(activity.fmlError.getParent());
        assertSame(activity.rlLayout, activity.homeLoadingWebView.getParent());
        assertEquals(ABIApplication.webUrl, page(activity).getLastLoadedUrl());
    }

    @Test
    public void pageCallThroughTheBridgeIsAnsweredByNativeCallback() {
        HomeActivity activity = launch().get();
        // A known service makes exec return "true" at once; the answer reaches the page later as
        // nativeCallback with the callback id, OK and the results as a JSON array.
        assertEquals("true", exec(activity, "UtilPlugin", "setLoadingHTMLVisibility", "false", "cb1"));
        idle();
        assertTrue(page(activity).getLastEvaluatedJavascript().contains("nativeCallback('cb1','OK',[\"true\"],'false')"));
        assertNull(activity.homeLoadingWebView.getParent());
        // shown again at 11 s, the loading page gets its full time: the first timeout is gone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        exec(activity, "UtilPlugin", "setLoadingHTMLVisibility", "true", "cb5");
        // The error test puts the timeout at no more than 13 s, and this check shows no error
        // frame 12 s after showing again, so the timeout lies between 12 and 13 s (12.5 s would
        // fit both).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertNull(activity.fmlError.getParent());
        assertSame(activity.rlLayout, activity.homeLoadingWebView.getParent());
    }

    @Test
    public void unknownServiceIsAnsweredWithAnError() {
        HomeActivity activity = launch().get();
        // An unknown service makes exec return "false" and answers the callback with Error instead
        // of OK.
        assertEquals("false", exec(activity, "NoSuchPlugin", "any", "", "cb2"));
        idle();
        assertTrue(page(activity).getLastEvaluatedJavascript().startsWith("nativeCallback('cb2','Error'"));
    }

    @Test
    public void pendingCallbackSurvivesPauseAndResume() {
        ActivityController<HomeActivity> controller = launch();
        HomeActivity activity = controller.get();
        exec(activity, "UtilPlugin", "editName", "name|your name|Tim", "cb3");
        idle();
        // only the dialog answers the page's callback
        assertFalse(String.valueOf(page(activity).getLastEvaluatedJavascript()).contains("cb3"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Pausing and resuming while the dialog is open must not drop the pending cb3 callback.
        controller.pause().resume();
        idle();
        // the name field refuses emoji
        ((TextView) dialog.findViewById(R.id.edtName)).setText("Tom\uD83D\uDE00");
        dialog.findViewById(R.id.btnCommit).performClick();
        // Running exactly one task catches the callback before the follow-up setUserInfo call
        // replaces the last evaluated JavaScript.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The emoji was dropped, so Tom plus an emoji reaches the page as Tom alone.
        assertEquals("nativeCallback('cb3','OK',[\"Tom\"],'false');", page(activity).getLastEvaluatedJavascript());
        idle();
        // The page is then given the new value through setUserInfo, as the field name and the
        // value joined by a pipe.
        assertEquals("javascript:setUserInfo('name|Tom')", page(activity).getLastEvaluatedJavascript());
    }

    @Test
    public void activityResultsReachThePluginThatAskedForThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity activity = launch().get();
        exec(activity, "Gallery", "pick", "[\"image\",100,100]", "cb4");
        idle();
        // The picker is the intent that the activity started for a result; receiveResult needs it
        // so the answer matches that request.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(picker);
        File photo = new File(app.getCacheDir(), "photo.jpg");
        new FileOutputStream(photo).close();
        // The result must come back through the activity to the Gallery plugin, whose callback
        // then carries the file's name.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        assertTrue(page(activity).getLastEvaluatedJavascript().contains("nativeCallback('cb4','OK'"));
        assertTrue(page(activity).getLastEvaluatedJavascript().contains(photo.getName()));
    }

    @Test
    public void broadcastsForThePageReachIt() {
        HomeActivity activity = launch().get();
        // An ACTION_CALLJS broadcast becomes a javascript: call of the named function, with the
        // service as its one string argument.
        activity.sendBroadcast(new Intent(CommonUtil.ACTION_CALLJS).putExtra("function", "stopText").putExtra("service", "weather"));
        idle();
        assertEquals("javascript:stopText('weather')", page(activity).getLastEvaluatedJavascript());

        // A network broadcast with status false is turned into isVideoPlaying with an empty
        // argument.
        activity.sendBroadcast(new Intent(CommonUtil.ACTION_NETWORK).putExtra("status", "false"));
        idle();
        assertEquals("javascript:isVideoPlaying('')", page(activity).getLastEvaluatedJavascript());
    }
}
