/*
 * Covers the upgrade flow against the local app server. upgradeApp fetches the latest version and
 * offers a newer one in an alert dialog. It then downloads it in a dialog fragment tagged
 * downloadDialog and starts the package installer, reporting a boolean through the upgrade
 * callback. setUp grants storage permission, fakes a Wi-Fi connection, opens the database, resets
 * UpgradeRetrofit and builds a fresh manager whose callback appends to results. The tests cover a
 * full upgrade, the question asked before a mobile-data download (including after recreation), and
 * a published version that is not newer.
 */
package cn.teltevex.afframework.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import cn.teltevex.abi.AppServerRule;
import cn.teltevex.afframework.R;
import cn.teltevex.afframework.statistics.AFDBInterface;
import cn.teltevex.aflibraries.utils.file.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradeMangerTest {
    @Rule
    public AppServerRule rule = new AppServerRule();

    private AppCompatActivity activity;
    /**
     * Values passed to the upgrade callback, in order; the tests wait for the first one.
     */
    private final List<Boolean> results = new ArrayList<>();
    private AppUpgradeManger manager;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Defaults to a connected Wi-Fi network, so a download starts without the mobile-data
        // question.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AFDBInterface.getInstance().initDBHelper();
        // Called before any request, so each test starts UpgradeRetrofit from its reset state.
        UpgradeRetrofit.getInstance().resetApp();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        manager = new AppUpgradeManger();
        manager.setUpgradeCallback(results::add);
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // 200000 random bytes from a fixed seed, so the downloaded file can be checked byte for
        // byte.
        byte[] apk = new byte[200000];
        new Random(2).nextBytes(apk);
        // Publishes version 1.1 with release notes that the offer dialog must show as its message.
        rule.server.publish("abi", "1.1", "修复问题", false, apk);

        manager.upgradeApp(activity);
        AppServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The title must carry the version number the server published.
        assertEquals("升级，新版本号：1.1", shadowOf(offer).getTitle().toString());
        assertEquals("修复问题", shadowOf(offer).getMessage().toString());
        // Accepting the offer starts the download.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The callback fires once the download finishes, while the download dialog still shows its
        // success label.
        AppServerRule.await(() -> !results.isEmpty());
        DialogFragment download = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("downloadDialog");
        assertEquals(activity.getString(R.string.download_success),
                ((TextView) download.getView().findViewById(R.id.tv_download_label)).getText().toString());
        // Advances the main looper clock by 1.2 s. The installer start and the dialog's dismissal
        // are expected only after that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK must be handed over through the app's FileProvider under external/Download, not
        // as a file URI.
        assertEquals("content://cn.teltevex.abi.fileprovider/external/Download/abi-1.1.apk", install.getData().toString());
        assertArrayEquals(apk, Files.readAllBytes(new File(FileUtil.getStorageDownloadPath(), "abi-1.1.apk").toPath()));
        assertTrue(results.get(0));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("downloadDialog"));
    }

    @Test
    public void overMobileDataTheDownloadAsksFirstAndAsksAgainAfterARotation() throws Exception {
        // Replaces the Wi-Fi connection from setUp with a mobile one.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A 10-byte body is enough, since only the dialogs are checked, not the file.
        rule.server.publish("abi", "1.1", "", false, new byte[10]);
        // A separate controller is built so the activity can be recreated below.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        manager.upgradeApp(controller.get());
        AppServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the offer must open a new showing dialog, the mobile-data question, instead of
        // downloading at once.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != offer && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Recreating the activity, as a rotation does, rebuilds the download dialog fragment and
        // its child fragments.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment download = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("downloadDialog");
        // Counts child dialog fragments whose dialog is showing; exactly one question must show
        // after recreation.
        int questions = 0;
        for (Fragment child : download.getChildFragmentManager().getFragments()) {
            Dialog dialog = ((DialogFragment) child).getDialog();
            // no empty dialog in place of the question
            assertTrue(dialog == null || dialog instanceof AlertDialog);
            questions += dialog != null && dialog.isShowing() ? 1 : 0;
        }
        assertEquals(1, questions);
    }

    @Test
    public void theSameVersionIsNotOffered() throws Exception {
        // Publishes version "1", which the test expects to equal the installed version, so nothing
        // newer exists.
        rule.server.publish("abi", "1", "", false, new byte[10]);

        manager.upgradeApp(activity);
        AppServerRule.await(() -> !results.isEmpty());
        // The callback reports false, and no offer dialog was ever created.
        assertFalse(results.get(0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
