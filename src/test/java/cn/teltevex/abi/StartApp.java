/*
 * Starts AppServer on the port in ABIApplication.baseUrl so that the app's configured addresses
 * reach it. It then resolves and sets up the launcher activity and advances the main looper four
 * seconds. Finally it prints the screen's state, the home WebView's last URL with the server's
 * status for webUrl, and the loaded plugins. It asserts nothing, so only an exception fails it.
 */
package cn.teltevex.abi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.time.Duration;

import cn.teltevex.hybrid.PluginConfigManager;
import cn.teltevex.stub.server.AppServer;

/**
 * The app's start in its host, Robolectric (the README's start command; not a test): starts the
 * server stand-in on the port config_server.xml gives the API, launches the MAIN/LAUNCHER intent,
 * lets the splash pass and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer(URI.create(ABIApplication.baseUrl).getPort());
        server.start();
        System.out.println("server stand-in: " + server.url() + " (API " + ABIApplication.baseUrl + ", page " + ABIApplication.webUrl + ")");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // The launcher is looked up rather than named; with no MAIN/LAUNCHER activity in the
        // package, resolveActivity returns null and this line throws.
        String launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name;
        // setup takes the activity through create, start and resume to a visible window.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
        // Four seconds passes the 3 s by which HomeActivityTest expects the splash to be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("screen: " + launcher);
        // names and ids are parallel arrays, so keep their order and length equal when adding a
        // view.
        String[] names = {"fmlStart", "fmlStartToB", "leadWebView", "homeLoadingWebView", "fmlError", "homeWebView"};
        int[] ids = {R.id.fmlStart, R.id.fmlStartToB, R.id.leadWebView, R.id.homeLoadingWebView, R.id.fmlError, R.id.homeWebView};
        for (int i = 0; i < ids.length; i++) {
            View view = activity.findViewById(ids[i]);
            // A view missing from the layout, or one with a hidden ancestor, prints as hidden.
            boolean shown = view != null && view.isShown();
            System.out.println("  " + names[i] + (shown ? " shown" : " hidden"));
        }
        System.out.println("page loaded: " + shadowOf((WebView) activity.findViewById(R.id.homeWebView)).getLastLoadedUrl()
                + " (the server answers it with HTTP " + ((HttpURLConnection) new URL(ABIApplication.webUrl).openConnection()).getResponseCode() + ")");
        System.out.println("plugins: " + PluginConfigManager.getInstance().getPluginMap());
        server.stop();
    }
}
