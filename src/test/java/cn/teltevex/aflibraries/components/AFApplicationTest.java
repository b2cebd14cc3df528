/*
 * Checks what the application sets up at start and how it routes network changes and dialogs. The
 * first test reads the server and function settings the app is expected to load. It also confirms
 * the skin loader stays off when its function is unavailable, and that a started activity becomes
 * the current one. The second test registers a network listener and walks the shadowed connection
 * through none, Wi-Fi, mobile and none again. It then shows both dialog managers' dialogs over a
 * live activity.
 */
package cn.teltevex.aflibraries.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.teltevex.afframework.config.function.FunctionConfig;
import cn.teltevex.afframework.config.server.ServerConfig;
import cn.teltevex.aflibraries.network.netcheck.HttpRequestDialogManager;
import cn.teltevex.aflibraries.network.netcheck.NoneNetworkDialogManager;
import cn.teltevex.aflibraries.skinloader.SkinManager;
import cn.teltevex.aflibraries.utils.ActivityInfoUtil;

@RunWith(RobolectricTestRunner.class)
public class AFApplicationTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theStartListenersOfBothListsRunWithTheirSettings() {
        // The app id and the UpgradeService URL come from the app's server configuration.
        assertEquals("abi", ServerConfig.getInstance().getAppID());
        assertEquals("http://127.0.0.1:8090/", ServerConfig.getInstance().getServerUrl("UpgradeService"));
        assertTrue(FunctionConfig.isAvailable(FunctionConfig.BehaviorLog));
        // SkinLoader is configured off, so SkinManager must report itself unavailable.
        assertFalse(FunctionConfig.isAvailable(FunctionConfig.SkinLoader));
        assertFalse(SkinManager.getInstance().getAvailable());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting an activity makes it the one ActivityInfoUtil tracks as current.
        assertSame(activity, ActivityInfoUtil.getInstance().getCurrentActivity());
    }

    @Test
    public void aNetworkChangeReachesItsListenersAndTheDialogManagersShowOnTheCurrentActivity() {
        List<String> events = new ArrayList<>();
        NetworkConnectChangedReceiver.addRegisterNetwork(new AFNetworkRegister() {
            public void wifiNetConnect() {
                events.add("wifi on");
            }

            public void wifiNetDisConnect() {
                events.add("wifi off");
            }

            public void mobileNetConnect() {
                events.add("mobile on");
            }

            public void mobileNetDisConnect() {
                events.add("mobile off");
            }
        });
        // Starting from no network makes the first Wi-Fi change a connect rather than a switch.
        connect(null);
        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        connect(null);
        // Each transition fires its own calls. None to Wi-Fi connects Wi-Fi. Wi-Fi to mobile drops
        // Wi-Fi and connects mobile. Mobile to none drops mobile.
        assertEquals(Arrays.asList("wifi on", "wifi off", "mobile on", "mobile off"), events);

        // Both dialog managers show their dialogs over this live activity.
        Robolectric.buildActivity(Activity.class).setup();
        // A plain Dialog class is supplied for the manager to build.
        NoneNetworkDialogManager.getInstance().setDialogClass(Dialog.class);
        NoneNetworkDialogManager.getInstance().show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        HttpRequestDialogManager.getInstance().setDialogClass(Dialog.class);
        HttpRequestDialogManager.getInstance().show();
        // Both dialogs are shown together; the second does not replace the first.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Sets the active network (null means none) and broadcasts the change. It then idles the main
     * looper so the registered listeners run before this returns.
     */
    private void connect(NetworkInfo network) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
