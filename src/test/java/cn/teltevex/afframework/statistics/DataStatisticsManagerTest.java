/*
 * Covers behaviour logging and log upload against the local app server. One test records page
 * events from an activity's lifecycle and a widget touch, then fires the scheduled alarm. It
 * checks that the stored rows reach the server, the table empties, and the next alarm follows the
 * interval the server returned. Another test crashes a thread, switches the shadowed network to
 * Wi-Fi, and checks that the crash file is sent and then removed. The last test checks the cap on
 * the log table's size.
 */
package cn.teltevex.afframework.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.teltevex.abi.AppServerRule;
import cn.teltevex.afframework.statistics.behaviorlog.BehaviorLogEntity;
import cn.teltevex.aflibraries.components.ActivityListener;
import cn.teltevex.aflibraries.utils.file.FileUtil;
import cn.teltevex.aflibraries.utils.storage.SPStoreUtil;

@RunWith(RobolectricTestRunner.class)
public class DataStatisticsManagerTest {
    @Rule
    public AppServerRule rule = new AppServerRule();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Opens the database that holds the behaviour log rows; every test reads or writes it.
        AFDBInterface.getInstance().initDBHelper();
    }

    @Test
    public void pageAndWidgetEventsAreStoredAndUploadedOnTheHeartbeat() throws Exception {
        // The manager is a process-wide singleton: start it anew in this test's application.
        Field instance = DataStatisticsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Built before the activity starts, so the page events from setup and pause below can be
        // recorded.
        DataStatisticsManager.getInstance();
        // The setup and pause page events, plus the touch below, are expected to give at least
        // three rows.
        Robolectric.buildActivity(Activity.class).setup().pause();
        ActivityListener.widgetTouchDown(Activity.class.getName(), "btnRetry");
        List<String> stored = new ArrayList<>();
        for (BehaviorLogEntity entity : AFDBInterface.getInstance().getAllBehaviorLog()) {
            // Flattens each row to page, operation type, widget and time, the same form the
            // uploaded rows get below, so the two lists can be compared with containsAll.
            stored.add(entity.getPageName() + " " + entity.getOperType() + " " + entity.getWidgetName() + " " + entity.getOperateTime());
        }
        // The newest row must be the touch, recorded as action_down on btnRetry.
        assertTrue(stored.toString(), stored.size() >= 3 && stored.get(stored.size() - 1).contains("action_down btnRetry"));
        // The server will answer the upload with a 60000 ms interval. The manager is expected to
        // save it under "interval" and use it for the next alarm.
        rule.server.setLogInterval(60000);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Sending the pending alarm's PendingIntent triggers the upload.
        alarms.getNextScheduledAlarm().operation.send();
        // Both conditions hold only after the server has answered: the table is empty and the new
        // interval is saved.
        AppServerRule.await(() -> AFDBInterface.getInstance().getBehaviorLogSize() == 0
                && SPStoreUtil.getInt("interval", 0) == 60000);

        List<String> uploaded = new ArrayList<>();
        for (Map<String, Object> row : rule.server.behaviorLogs()) {
            uploaded.add(row.get("pageName") + " " + row.get("operType") + " " + row.get("widgetName") + " " + row.get("operateTime"));
            // Every uploaded row must carry the app id abi.
            assertEquals("abi", row.get("appID"));
        }
        assertTrue(uploaded.containsAll(stored));
        // The rescheduled alarm must fall within the new 60000 ms interval from now.
        long next = alarms.getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(next > 0 && next <= 60000);
    }

    @Test
    public void crashLogsAreUploadedOnWifiAndThenDeleted() throws Exception {
        // An uncaught exception on this thread is expected to leave exactly one crash log in the
        // package crash path.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("robot car lost");
        });
        crashing.start();
        crashing.join();
        File[] logs = new File(FileUtil.getPackageCrashPath(app)).listFiles();
        assertEquals(1, logs.length);

        // Goes from no network to Wi-Fi, so the receiver sees a fresh Wi-Fi connection.
        connect(null);
        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        // Uploads logs of type "1". The test then waits until the crash file is gone, which is
        // expected only after a successful send.
        DataStatisticsManager.getInstance().uploadGeneralLog("1");
        AppServerRule.await(() -> !logs[0].exists());

        Map<String, Object> sent = rule.server.endLogs().get(0);
        assertEquals("1", sent.get("type"));
        // The content must start with the crash file's name followed by a colon and newline, and
        // must contain the exception message.
        assertTrue((String) sent.get("content"), ((String) sent.get("content")).startsWith(logs[0].getName() + ":\n")
                && ((String) sent.get("content")).contains("robot car lost"));
    }

    /**
     * Sets the active network (null means none) and broadcasts the change. It then idles the main
     * looper so receivers handle the change before the next step.
     */
    private void connect(NetworkInfo network) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLogTableKeepsAtMostAHundredAndOneRows() {
        // 150 touches on one page overflow the table, which must then hold no more than 101 rows.
        for (int i = 0; i < 150; i++) {
            ActivityListener.widgetTouchDown("page", "w" + i);
        }
        List<BehaviorLogEntity> rows = AFDBInterface.getInstance().getAllBehaviorLog();
        assertTrue(rows.size() <= 101);
        // The newest row is kept and the oldest, w0, is gone, so rows are dropped from the old
        // end.
        assertEquals("w149", rows.get(rows.size() - 1).getWidgetName());
        assertFalse("w0".equals(rows.get(0).getWidgetName()));
    }
}
