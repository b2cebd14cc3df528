/*
 * Exercises the home page's BLE plugin. Each test calls an action through HomeScreenRule.exec with
 * callback id cb, drives the main looper, and records in page every new URL load or evaluated
 * script that reaches the web view. Scan and configuration run against ModelCar entries added to
 * BleManager, so tests add a car before scanning and close removes it and destroys the manager.
 * Background setup steps are awaited by running looper tasks one at a time until the expected
 * script appears or 20 seconds pass.
 */
package cn.teltevex.wificonfig.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.clj.fastble.BleManager;
import com.clj.fastble.ModelCar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.teltevex.abi.home.HomeActivity;
import cn.teltevex.abi.home.HomeScreenRule;
import cn.teltevex.wificonfig.BleWifiConfig;
import cn.teltevex.wificonfig.WifiManagerTool;

@RunWith(RobolectricTestRunner.class)
public class BlePluginTest {
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * The fourth and fifth values are the network and password the car matches:
     * configure("secret") succeeds and configure("wrong") gets the wrong-password answer, and -50
     * comes back in the scan as distance.
     */
    private final ModelCar car = new ModelCar("AIStudyA1", "AA:00:00:00:00:01", -50, "Home", "secret");
    /**
     * Every URL or script that reached the web view, in arrival order, with any javascript: prefix
     * removed.
     */
    private final List<String> page = new ArrayList<>();
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;
    private String lastUrl;
    private String lastJs;

    @Before
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        if (BleWifiConfig.getInstance().getBleManager() != null) {
            BlePlugin.onDestroy(null); // a HomeActivity another test class left running
        }
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        // Idling records the page's start-up loads, which page.clear then drops so each test sees
        // only its own answers.
        idle(Duration.ZERO);
        page.clear();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        BleManager.getInstance().removeCar(car);
        BleManager.getInstance().destroy();
    }

    private String call(String action, String data) {
        return HomeScreenRule.exec(activity, "BLE", action, data, "cb");
    }

    /** Notes what reached the page since the last look. */
    private void note() {
        ShadowWebView web = HomeScreenRule.page(activity);
        // Strings are compared by reference, so each newly stored string is recorded, even one
        // whose text equals the last.
        if (web.getLastLoadedUrl() != lastUrl) {
            lastUrl = web.getLastLoadedUrl();
            page.add(lastUrl.replace("javascript:", ""));
        }
        if (web.getLastEvaluatedJavascript() != lastJs) {
            lastJs = web.getLastEvaluatedJavascript();
            page.add(lastJs);
        }
    }

    /** Runs the main looper task by task while the setup's background steps go on, until the page has got `js`. */
    private void await(String js) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Allows background work up to 20 seconds; when the looper is idle the thread sleeps 10 ms
        // instead of spinning.
        long end = System.currentTimeMillis() + 20000;
        while (!page.contains(js) && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
            note();
        }
        // On failure the message lists everything the page received.
        assertTrue(page.toString(), page.contains(js));
    }

    private void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        note();
    }

    private void scan(String type) {
        // startScanBLE answers with an empty string at once; five seconds of looper time are then
        // idled so the scan's delayed results are posted.
        assertEquals("", call("startScanBLE", type));
        idle(Duration.ofSeconds(5));
    }

    private String configure(String passwd) throws InterruptedException {
        BleManager.getInstance().addCar(car);
        scan("A");
        // Clearing after the scan keeps only the configuration's answers in page.
        page.clear();
        return call("autoConfig", "{\"deviceid\":\"AIStudyA1\",\"ssid\":\"Home\",\"passwd\":\"" + passwd + "\"}");
    }

    @Test
    public void checkBleAndScanTellThePageWhenBluetoothIsOff() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals("true", call("checkBle", ""));
        idle(Duration.ZERO);
        scan("A");
        // With Bluetooth off, the scan asks the system to enable it instead of scanning.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        call("checkBle", "");
        idle(Duration.ZERO);
        // checkBle returns true at once and reports the state through the callback: "0" for the
        // first call and "0" again from the scan while off, then "1" after enabling.
        assertEquals(Arrays.asList("nativeCallback('cb','OK',[\"0\"],'false');", "nativeCallback('cb','OK',[\"0\"],'false');",
                "nativeCallback('cb','OK',[\"1\"],'false');"), page);
    }

    @Test
    public void scanListsTheCarsOfTheRequestedType() {
        BleManager.getInstance().addCar(car);
        ModelCar other = new ModelCar("AIStudyB7", "AA:00:00:00:00:02", -60, "Home", "secret");
        BleManager.getInstance().addCar(other);
        scan("A");
        // The second car is removed here because close removes only car.
        BleManager.getInstance().removeCar(other);
        assertTrue(page.toString(), page.contains("nativeCallback('cb','OK',[\"1\"],'false');"));
        String found = page.get(0);
        assertTrue(found, found.startsWith("bleResultMsg('61','"));
        // Offset 19 skips the 19-character prefix bleResultMsg('61',' and the last 2 characters
        // drop the closing '), leaving the JSON list.
        JSONArray cars = JSON.parseArray(found.substring(19, found.length() - 2));
        // Only one of the two cars is listed for type A.
        assertEquals(1, cars.size());
        assertEquals("AIStudyA1", cars.getJSONObject(0).getString("deviceid"));
        assertEquals(-50, cars.getJSONObject(0).getIntValue("distance"));
    }

    @Test
    public void scanWithNoCarTellsThePageSo() {
        scan("A");
        assertEquals("bleResultMsg('11','')", page.get(0));
    }

    @Test
    public void cancelledScanReportsNoMissingCar() {
        call("startScanBLE", "A");
        call("cancelScanBLE", "");
        idle(Duration.ofSeconds(5));
        // After cancelling, only the callback answer arrives: no no-car message follows even after
        // five seconds.
        assertEquals(Arrays.asList("nativeCallback('cb','OK',[\"1\"],'false');"), page);
    }

    @Test
    public void autoConfigGivesTheCarTheWifiAndPassesOnWhatItReadsBack() throws InterruptedException {
        assertEquals("true", configure("secret"));
        await("bleResultMsg('1','Home')");
        assertEquals(Arrays.asList("bleResultMsg('20','')", "bleResultMsg('1','Home')"), page);
        // Once configuration finishes, no device is left connected.
        assertTrue(BleManager.getInstance().getAllConnectedDevice().isEmpty());

        call("getHardwareidentify", "");
        await("nativeCallback('cb','OK',[\"AIStudyA1\"],'false');");
    }

    @Test
    public void wrongPasswordAnswerReachesThePage() throws InterruptedException {
        configure("wrong");
        await("bleResultMsg('31','1')");
        assertEquals(Arrays.asList("bleResultMsg('20','')", "bleResultMsg('31','1')"), page);
    }

    @Test
    public void lostConnectionIsReportedAndTheWriteGivenUp() throws InterruptedException {
        configure("secret");
        await("bleResultMsg('20','')");
        // Removing the car while the write is pending drops the connection; the page then gets two
        // more messages, and getHardwareidentify has no id to give.
        BleManager.getInstance().removeCar(car);
        await("bleResultMsg('51','')");
        assertEquals(Arrays.asList("bleResultMsg('20','')", "bleResultMsg('22','')", "bleResultMsg('51','')"), page);
        assertEquals("", call("getHardwareidentify", ""));
    }

    private WifiManager wifi() {
        return (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static ScanResult network(String ssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.level = level;
        return result;
    }

    @Test
    public void scanWifiListsNetworksStrongestFirstOnce() throws InterruptedException {
        // The results hold a duplicate Home and an empty SSID; the answer names each network once,
        // drops the empty one and puts Home (-40) before Cafe (-70).
        shadowOf(wifi()).setScanResults(Arrays.asList(network("Cafe", -70), network("Home", -40), network("", -30), network("Home", -80)));
        assertEquals("true", call("scanWifi", ""));
        await("nativeCallback('cb','OK',[\"[\\\"Home\\\",\\\"Cafe\\\"]\"],'false');");
    }

    @Test
    public void currentWifiIsGivenWithoutQuotes() {
        shadowOf(wifi()).setConnectionInfo(new WifiInfo.Builder().setSsid("Home".getBytes()).build());
        // The SSID is set from raw bytes, and the answer carries it without surrounding quotes.
        assertEquals("true", call("getCurrentWifi", ""));
        idle(Duration.ZERO);
        assertEquals(Arrays.asList("nativeCallback('cb','OK',[\"Home\"],'false');"), page);
    }

    @Test
    public void checkConnTriesTheCarOnPort8888() throws Exception {
        try (ServerSocket listener = new ServerSocket(8888, 1, InetAddress.getByName("127.0.0.1"))) {
            call("checkConn", "127.0.0.1");
            idle(Duration.ZERO);
        }
        call("checkConn", "127.0.0.1");
        idle(Duration.ZERO);
        assertEquals(Arrays.asList("nativeCallback('cb','OK',[\"1\"],'false');", "nativeCallback('cb','OK',[\"0\"],'false');"), page);
    }

    @Test
    public void permissionResultsReachTheWifiSetupThroughTheActivity() throws InterruptedException {
        shadowOf(wifi()).setConnectionInfo(new WifiInfo.Builder().setSsid("Home".getBytes()).build());
        // checkPermission returns false and requests permissions from the activity; that requested
        // list is then granted in full.
        assertFalse(BleWifiConfig.getInstance().checkPermission(WifiManagerTool.REQUEST_CODE_ASK_PERMISSIONS_WIFI));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);

        // The activity forwards the result to the Wi-Fi setup, which then reports the current
        // network Home.
        activity.onRequestPermissionsResult(WifiManagerTool.REQUEST_CODE_ASK_PERMISSIONS_WIFI, asked, granted);
        await("wifiResultMsg('10','Home')");
        // a grant for the car's setup runs it once (here with no car chosen yet)
        activity.onRequestPermissionsResult(BleWifiConfig.REQUEST_CODE_ASK_PERMISSIONS_BLE, asked, granted);
        await("bleResultMsg('21','devicelist or wifidata is null')");
        idle(Duration.ZERO);
        assertEquals(2, page.size());
    }
}
