/*
 * Exercises the page's plugin calls through the JavaScript bridge of the HomeActivity that
 * HomeScreenRule launches. SensorPlugin monitors a RobotCar run in the test, UtilPlugin opens and
 * closes the textbook screen, and UmengPlugin records analytics events. Sensor services that the
 * plugin starts are built by hand from the recorded intents and kept in services, so tearDown can
 * destroy them and stop the car. Results that arrive over time are polled with the local await,
 * which idles the main looper between checks.
 */
package cn.teltevex.abi.plugins;

import static cn.teltevex.abi.home.HomeScreenRule.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.R;
import cn.teltevex.abi.bean.GreenDaoHelper;
import cn.teltevex.abi.home.HomeActivity;
import cn.teltevex.abi.home.HomeScreenRule;
import cn.teltevex.abi.home.WebBookActivity;
import cn.teltevex.abi.util.CommonUtil;
import robotcar.RobotCar;

@RunWith(RobolectricTestRunner.class)
public class PagePluginsTest {
    @Rule
    public final HomeScreenRule home = new HomeScreenRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The car that sensor services reach at 127.0.0.1. Only some tests start it, but tearDown
     * stops it after every test.
     */
    private final RobotCar car = new RobotCar();
    /**
     * Controllers of the sensor services started by runStartedServices, destroyed in tearDown.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @After
    public void tearDown() {
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        car.stop();
    }

    private String callPage(String service, String action, String data) {
        // Every bridge call uses the callback id "cb"; the returned string is the plugin's direct
        // answer.
        return home.exec(service, action, data, "cb");
    }

    /** Runs the sensor services the page asked for, as the system would. */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws Exception {
        Intent intent;
        // Drains the started-service queue. Services whose class name does not start with "Sensor"
        // are taken off the queue but not run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (type.getSimpleName().startsWith("Sensor")) {
                // startCommand(0, 1) passes no flags and start id 1.
                services.add(Robolectric.buildService((Class<? extends Service>) type, intent).create().startCommand(0, 1));
            }
        }
    }

    /** Lets the car's answers arrive (they come on the main looper) until done or 15 s have passed. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Sets a fifteen-second deadline. Each round sleeps 20 ms, then idles the main looper so
        // posted answers are handled before the next check.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void monitoringStoresTheCarsReadingsAndGivesThemBackToThePage() throws Exception {
        car.start();
        // The data is the car's address, the name a1, then three sensor codes, which give the
        // three services counted below.
        assertEquals("true", callPage("SensorPlugin", "setCarMonitorStart", "127.0.0.1,a1,xjcgq,bzcgq,sxt"));
        runStartedServices();
        assertEquals(3, services.size());
        // Drained here so that the later count holds only what setCarMonitorEnd stops.
        stoppedServices(); // a start first stops what an earlier one started
        final GreenDaoHelper db = GreenDaoHelper.getInstance();
        // Waits until the database holds more than one line reading, at least one obstacle reading
        // and a photo for a1.
        await(() -> db.getLineWalkingNum("a1") > 1 && db.getObstacleNum("a1") > 0 && db.getLastPhoto("a1") != null);

        String line = callPage("SensorPlugin", "getMonitorPatrolSensor", "a1");
        // The latest line reading must have a positive time and five values ir1 to ir5, each "0"
        // or "1".
        assertTrue(line, line.matches("\\{\"rows\":\\[\\{\"time\":[1-9][0-9]*\\.0,\"data\":\\{(\"ir[1-5]\":\"[01]\",?){5}}}]}"));
        // The All variant returns every stored line reading, one row for each counted in the
        // database.
        assertEquals(db.getLineWalkingNum("a1"), new JSONObject(callPage("SensorPlugin", "getMonitorPatrolSensorAll", "a1")).getJSONArray("rows").length());
        String obstacle = callPage("SensorPlugin", "getMonitorObstacleAvoidanceSensor", "a1");
        assertTrue(obstacle, obstacle.matches("\\{\"rows\":\\[\\{\"time\":[0-9]+\\.0,\"leftVal\":\"[01]\",\"rightVal\":\"[01]\"}]}"));
        JSONObject photo = new JSONObject(callPage("SensorPlugin", "getMonitorCamera", "a1")).getJSONArray("rows").getJSONObject(0);
        File frame = new File(photo.getString("path"));
        // Camera frames are saved in a folder named after the monitored name, under
        // PATH_ROOT_CAMERA.
        assertEquals(new File(ABIApplication.PATH_ROOT_CAMERA, "a1"), frame.getParentFile());
        assertTrue(frame.length() > 0);
        assertEquals(CommonUtil.longToDate(db.getLastPhoto("a1").getTime()), photo.getString("dateTime"));
        assertEquals(1, new JSONObject(callPage("SensorPlugin", "getMonitorCameraAll", "a1")).getJSONArray("rows").length());
        boolean lineSent = false;
        // Some broadcast with ACTION_SENSOR_LINE_DATA must carry rows starting at time 0.0; the
        // loop ORs the match over all broadcasts.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            lineSent |= CommonUtil.ACTION_SENSOR_LINE_DATA.equals(sent.getAction()) && sent.getStringExtra("data").startsWith("{\"rows\":[{\"time\":0.0");
        }
        assertTrue(lineSent);

        callPage("SensorPlugin", "setCarMonitorEnd", "");
        // Ending the monitoring stops all three services.
        assertEquals(3, stoppedServices());

        // a new start of the same action begins with nothing stored
        callPage("SensorPlugin", "setCarMonitorStart", "127.0.0.1,a1");
        assertEquals("{\"rows\":[]}", callPage("SensorPlugin", "getMonitorPatrolSensorAll", "a1"));
        // Starting again also deletes the frame file kept from the earlier run.
        assertFalse(frame.exists());
    }

    @Test
    public void tenFailedReadingsInARowStopMonitoringAndTellThePage() throws Exception {
        callPage("SensorPlugin", "setCarMonitorStart", "127.0.0.1,a2,xjcgq");
        runStartedServices();
        stoppedServices();
        await(() -> "javascript:disconnect('')".equals(home.pageCall()));
        // the nine failures before are kept as empty points, the tenth is not
        JSONArray rows = new JSONObject(callPage("SensorPlugin", "getMonitorPatrolSensorAll", "a2")).getJSONArray("rows");
        assertEquals(9, rows.length());
        // Row index 8 is the ninth kept point; its data has no ir1 value.
        assertTrue(rows.getJSONObject(8).getJSONObject("data").isNull("ir1"));
        // Three stops are recorded even though only one sensor code was given.
        assertEquals(3, stoppedServices());
    }

    /**
     * Removes every stop request recorded on the application and counts them, so each call sees
     * only the stops since the previous call.
     */
    private int stoppedServices() {
        int count = 0;
        while (shadowOf(app).getNextStoppedService() != null) {
            count++;
        }
        return count;
    }

    @Test
    public void textbookOpensOnThePageItIsGivenAndClosesWhenThePageSaysSo() {
        String url = ABIApplication.webUrl + "book/chapter1.html";
        // showTextbook answers "true", starts WebBookActivity with the url and sets
        // HomeActivity.showTextBook.
        assertEquals("true", callPage("UtilPlugin", "showTextbook", url));
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(WebBookActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(HomeActivity.showTextBook);
        WebBookActivity book = Robolectric.buildActivity(WebBookActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) book.findViewById(R.id.bookWebView)).getLastLoadedUrl());

        // The looper is idled after hideTextbook so the close has run before the book is checked.
        callPage("UtilPlugin", "hideTextbook", "");
        idle();
        assertTrue(book.isFinishing());
    }

    @Test
    public void pageEventsReachUmengWithIdAttributesAndValue() throws Exception {
        // The first four cover types 0 to 3, and the test expects them to be recorded as follows.
        // Type 0 carries the id with an empty value under its own key. Type 1 puts the value under
        // the id's key. Type 2 copies the extra fields as attributes. Type 3 turns du into the
        // number __ct__. The fifth, type 2 with an empty id, is accepted, yet only four events end
        // up stored.
        String[] events = {
                "{\"type\":\"0\",\"eventID\":\"open_book\"}",
                "{\"type\":\"1\",\"eventID\":\"read\",\"value\":\"chapter3\"}",
                "{\"type\":\"2\",\"eventID\":\"play\",\"level\":\"2\",\"car\":\"red\"}",
                "{\"type\":\"3\",\"eventID\":\"drive\",\"du\":\"42\",\"track\":\"oval\"}",
                "{\"type\":\"2\",\"eventID\":\"\"}"};
        for (String event : events) {
            assertEquals("true", callPage("UmengPlugin", "onEvent", event));
        }
        // Type 3 without du is refused with "false".
        assertEquals("false", callPage("UmengPlugin", "onEvent", "{\"type\":\"3\",\"eventID\":\"drive\"}"));
        // Events reach the cache asynchronously, so the count is polled before the array is read
        // again.
        await(() -> umengEvents().length() >= 4);

        JSONArray recorded = umengEvents();
        assertEquals(4, recorded.length());
        assertEvent("{\"id\":\"open_book\",\"open_book\":\"\"}", recorded.getJSONObject(0));
        assertEvent("{\"id\":\"read\",\"read\":\"chapter3\"}", recorded.getJSONObject(1));
        assertEvent("{\"id\":\"play\",\"level\":\"2\",\"car\":\"red\"}", recorded.getJSONObject(2));
        assertEvent("{\"id\":\"drive\",\"__ct__\":42,\"track\":\"oval\"}", recorded.getJSONObject(3));
    }

    /** The events MobclickAgent has taken in and holds for sending (its cache, Umeng 6.1.4). */
    private JSONArray umengEvents() throws Exception {
        // Reaches the library's event cache through its internal classes and reads the field "l"
        // by reflection.
        Object cache = com.umeng.analytics.pro.aq.b(app).a(app);
        Field events = cache.getClass().getDeclaredField("l");
        events.setAccessible(true);
        return (JSONArray) events.get(cache);
    }

    /** The recorded event has exactly the expected keys and values, besides what Umeng adds itself. */
    private static void assertEvent(String expected, JSONObject event) throws Exception {
        JSONObject want = new JSONObject(expected);
        // Keys the library adds to each event are removed first, so the length check covers only
        // the expected keys.
        for (String umengOwn : new String[]{"ts", "__t", "_umpname"}) {
            event.remove(umengOwn);
        }
        assertEquals(event.toString(), want.length(), event.length());
        for (Iterator<String> keys = want.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Values are compared with equals, so __ct__ must be stored as the number 42, not the
            // string that was sent.
            assertEquals(key, want.get(key), event.get(key));
        }
    }
}
