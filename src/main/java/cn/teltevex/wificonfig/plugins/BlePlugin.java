/*
 * Connects a hybrid web page to BLE-based Wi-Fi configuration of a device. execute dispatches
 * actions by name to BLE scanning, Wi-Fi scanning, SSID lookup, Bluetooth and TCP checks and
 * auto-configuration. Most actions answer through the CallbackManager while returning a short
 * immediate string. Later progress from BleWifiConfig arrives as EventBus events, which the
 * subscriber methods turn into status codes for the page's global bleResultMsg function. The
 * static init, onDestroy and onRequestPermissionsResult methods find the plugin registered as
 * "BLE" and forward Activity lifecycle and permission results to BleWifiConfig and
 * WifiManagerTool; init must run before events reach this plugin.
 */
package cn.teltevex.wificonfig.plugins;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.home.HomeActivity;
import cn.teltevex.abi.view.ChangeUserDialog;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.CallbackManager;
import cn.teltevex.hybrid.PluginManager;
import cn.teltevex.wificonfig.BleWifiConfig;
import cn.teltevex.wificonfig.WifiManagerTool;
import cn.teltevex.wificonfig.entity.WifiData;
import cn.teltevex.wificonfig.event.ConnectEvent;
import cn.teltevex.wificonfig.event.NotifyEvent;
import cn.teltevex.wificonfig.event.ReadEvent;
import cn.teltevex.wificonfig.event.ScanEvent;
import cn.teltevex.wificonfig.event.WriteEvent;
import cn.teltevex.wificonfig.util.BleUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备初始化插件
 */
public class BlePlugin extends AFPlugin {
    static String TAG = "BlePlugin";
    /**
     * This flag is set true when a permitted startScanBLE begins a scan, and set false by
     * cancelScanBLE or a finished scan. onScanEvent reports scan failures only while it is true.
     */
    private boolean isScanning = false; //是否在搜索状态

    @Override
    public String execute(String action, String params, CallbackManager callbackManager) {
        Log.i(TAG, "execute: " + action + " params：" + params);
        String bakInfo = "";
        try {
            switch (action) {
                case "autoConfig":
                    bakInfo = autoConfig(params, callbackManager);
                    break;
                case "cancelScanBLE":
                    // The flag is cleared before cancelling so that a status-3 ScanEvent arriving
                    // afterwards is not forwarded to the page as "11".
                    isScanning = false;
                    BleWifiConfig.getInstance().cancelScanBLE();
                    break;
                case "scanWifi":        //请求扫描wifi
                    bakInfo = scanWifi(callbackManager);
                    break;
                case "getCurrentWifi":        //获取当前wifi名称
                    bakInfo = getCurrentWifi(callbackManager);
                    break;
                case "getHardwareidentify":        //获取设备名称
                    // With no BLE device selected the page gets an error.
                    BleDevice bleDevice = BleWifiConfig.getInstance().getBleDevice();
                    if (bleDevice == null) {
                        callbackManager.error("device not found");
                    } else {
                        callbackManager.success(bleDevice.getName());
                    }
                    break;
                case "checkBle":        //检查蓝牙是否打开
                    bakInfo = checkBle(params, callbackManager);
                    break;
                case "checkConn":       //检查连接是否成功
                    bakInfo = checkConn(params, callbackManager);
                    break;
                case "startScanBLE":
                    // params is stored in the static scanDeviceType before any check runs, and it
                    // is also passed to startScanBLE once scanning begins.
                    BleWifiConfig.scanDeviceType = params;
                    //开始扫描ble
                    if (!BleManager.getInstance().isBlueEnable()) {       //蓝牙未打开
                        callbackManager.success("0");
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        engine.getActivity().startActivity(enableBtIntent);
                    } else if (!BleUtil.isGPSOpen(engine.getActivity())) {   //GPS未打开
                        ChangeUserDialog changeUserDialog = new ChangeUserDialog(engine.getActivity());
                        changeUserDialog.setBtnCommit("去设置");
                        changeUserDialog.setMessage("GPS定位未开启，请进入系统【设置】中打开GPS定位功能。");
                        changeUserDialog.setCallbackManager(new ChangeUserDialog.DialogCallback() {
                            @Override
                            public void success() {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                engine.getActivity().startActivity(intent);
                            }
                        });
                    } else {
                        //获得定位权限后开始扫描
                        new RxPermissions(engine.getActivity()).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(granted -> {
                            if (granted) {
                                callbackManager.success("1");
                                isScanning = true;
                                BleWifiConfig.getInstance().startScanBLE(params);
                            } else {
                                // On denial the callback gets no reply, and the dialog only leads
                                // to the app's system info page.
                                ChangeUserDialog changeUserDialog = new ChangeUserDialog(engine.getActivity());
                                changeUserDialog.setBtnCommit("去设置");
                                changeUserDialog.setMessage("权限拒绝，请前往APP应用设置中打开【定位】权限");
                                changeUserDialog.setCallbackManager(new ChangeUserDialog.DialogCallback() {
                                    @Override
                                    public void success() {
                                        ABIApplication.getInstance().gotoAppInfoAct();

                                    }
                                });
                            }
                        });

                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bakInfo = "";
        }
        Log.i(TAG, "execute result: " + bakInfo);
        return bakInfo;
    }

    private String autoConfig(String params, CallbackManager callbackManager) {
        // Failure is reported as a status-3 ConnectEvent, which onConnectEvent forwards to the
        // page as "21" with the message.
        if (engine == null) {
            Logger.getLogger().e("--->engine is null");
            EventBus.getDefault().post(new ConnectEvent(3, "autoConfig engine is null"));
            return "false";
        }
        Log.d(TAG, "autoConfig --->rawArgs" + params);
        // "true" is returned as soon as the work is posted to the UI thread, so it means the
        // request was accepted, not that configuration succeeded. The outcome arrives later as
        // ConnectEvents.
        engine.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (engine.getActivity() instanceof HomeActivity) {
                    // fastjson maps the JSON text in params onto WifiData's fields by name.
                    WifiData wifiData = JSON.parseObject(params, WifiData.class);
                    BleWifiConfig.getInstance().autoConfig(wifiData);
                } else {
                    EventBus.getDefault().post(new ConnectEvent(3, "engine.getActivity() not instanceof HomeActivity"));
                }
            }
        });
        return "true";
    }

    private String scanWifi(CallbackManager callbackManager) {
        String bakInfo;
        //请求位置权限
        RxPermissions rxPermissions = ((HomeActivity) engine.getActivity()).getRxPermissions();
        rxPermissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> {
                    if (granted) {
                        Log.i(TAG, "scanWifi granted ");
                        ((HomeActivity) engine.getActivity()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "run: scanWifi");
                                WifiManagerTool.getInstance().scanWifi(callbackManager);
                            }
                        });
                    } else {
                        // 未获取权限
                        ChangeUserDialog changeUserDialog = new ChangeUserDialog(engine.getActivity());
                        changeUserDialog.setMessage("权限拒绝。请前往APP应用设置中打开【位置】权限");
                        changeUserDialog.setCallbackManager(new ChangeUserDialog.DialogCallback() {
                            @Override
                            public void success() {
                                ABIApplication.getInstance().gotoAppInfoAct();

                            }
                        });
                    }
                });
        bakInfo = "true";
        return bakInfo;
    }

    private String getCurrentWifi(CallbackManager callbackManager) {
        String bakInfo;
        try {
            // If WifiManagerTool was never initialized, its null WifiManager makes this call
            // throw, and the page gets error "2". "true" is returned either way.
            String ssid = WifiManagerTool.getInstance().getCurrentWifi();
            Log.d(TAG, "getCurrentWifi:" + ssid);
            callbackManager.success(ssid);
        } catch (Exception e) {
            Logger.getLogger().e("getCurrentWifi" + e.getMessage());
            callbackManager.error("2");
        }
        bakInfo = "true";
        return bakInfo;
    }

    private String checkBle(String params, CallbackManager callbackManager) {
        String result = "";
        try {
            // The page gets "1" when Bluetooth is on, "0" when it is off and error "2" on an
            // exception; params is not used.
            boolean checkBle = BleWifiConfig.getInstance().checkBle();
            if (checkBle) {
                Log.i(TAG, "checkBle: 蓝牙已打开");
                callbackManager.success("1");
            } else {
                Log.i(TAG, "checkBle: failed ");
                callbackManager.success("0");
            }
        } catch (Exception e) {
            callbackManager.error("2");
        }
        result = "true";
        return result;
    }

    private String checkConn(String params, CallbackManager callbackManager) {
        String result;
        String ip = params;
        Log.i(TAG, "checkConn ip: " + ip);
        Socket socket = new Socket();
        String status = "1";
        try {
            // params is taken as the host for a TCP connect to port 8888 with a 1000 ms timeout.
            // The connect runs on the calling thread, so it can block for about a second, and any
            // IOException, including an unresolvable host, turns status into "0".
            socket.connect(new InetSocketAddress(ip, 8888), 1000);
        } catch (IOException e) {
            status = "0";
            Log.i(TAG, "checkConn IOException error: " + e.getMessage());
        } finally {
            // The socket is closed whether or not it connected, and a failure to close is ignored.
            if (socket.isConnected())       //已连接
                Log.i(TAG, "checkConn connected: ");
            try {
                socket.close();
            } catch (IOException e) {

            }
        }
        Log.i(TAG, "checkConn after: " + status);
        callbackManager.success(status);
        result = "true";
        return result;
    }

    /**
     * Nothing happens unless a plugin is registered as "BLE". The isRegistered guard matters
     * because EventBus throws when the same subscriber registers twice.
     */
    public static void init(Activity activity) {
        if (PluginManager.getInstance() != null) {
            BlePlugin blePlugin = (BlePlugin) PluginManager.getInstance().getPlugin("BLE");
            if (blePlugin != null) {
                Logger.getLogger().d("onStart");
                Log.i(TAG, "init: ");
                BleWifiConfig.getInstance().init(activity);
                WifiManagerTool.getInstance().init(activity);
                if (!EventBus.getDefault().isRegistered(blePlugin))
                    EventBus.getDefault().register(blePlugin);
            }
        } else {
            Logger.getLogger().e("BlePlugin init error");
        }
    }

    public static void onDestroy(Activity activity) {
        BlePlugin blePlugin = (BlePlugin) PluginManager.getInstance().getPlugin("BLE");
        if (blePlugin != null) {
            Logger.getLogger().d("onDestroy");
            // Mirrors init by releasing both singletons and stopping event delivery to this
            // plugin.
            BleWifiConfig.getInstance().destroy();
            WifiManagerTool.getInstance().destroy();
            EventBus.getDefault().unregister(blePlugin);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanEvent(ScanEvent event) {
        Log.i(TAG, "onScanEvent: " + event.getStatus());
        // On status 2, each device becomes an object with its name and RSSI. For example, a device
        // named A with RSSI -58 gives {"deviceid":"A","distance":-58}; the array is sent with code
        // "61", and a null or empty list sends "[]".
        switch (event.getStatus()) {
            case 1:    //开始搜索
                Logger.getLogger().d("SCAN_STARTED");
                break;
            case 2:   //搜索结束
                Log.i(TAG, "onScanEvent: ");
                isScanning = false;
                JSONArray deviceInfoJSONArray = new JSONArray();
                List<BleDevice> bleDeviceList = BleWifiConfig.getInstance().getBleDeviceList();
                if (bleDeviceList != null) {
                    int size = bleDeviceList.size();
                    for (int i = 0; i < size; i++) {

                        JSONObject bleInfoJsonObject = new JSONObject();
                        bleInfoJsonObject.put("deviceid", bleDeviceList.get(i).getName());
                        bleInfoJsonObject.put("distance", bleDeviceList.get(i).getRssi());
                        deviceInfoJSONArray.add(bleInfoJsonObject);
                    }
                }
                bleResultMsg("61", deviceInfoJSONArray.toString());
                break;
            case 3:   //搜索失败
                // Failures are forwarded only while a scan is active, so a cancelled scan does not
                // produce "11".
                if (isScanning) {
                    bleResultMsg("11", "");
                    Logger.getLogger().d("未发现设备");
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(ConnectEvent connectEvent) {
        // Status 2 maps to "20", 3 maps to "21" with the error text, and 4 maps to "22"; every
        // other status is ignored.
        switch (connectEvent.getStatus()) {
            case 2:
                bleResultMsg("20", "");
                break;
            case 3:
                bleResultMsg("21", connectEvent.getErrMsg());
                break;
            case 4:
                bleResultMsg("22", "");
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent notifyEvent) {
        String data = notifyEvent.getData();
        Logger.getLogger().d("onNotifyEvent notifyEvent=" + notifyEvent.getStatus() + " data=" + data);
        switch (notifyEvent.getStatus()) {
            case 3:
                // The value "0" is suppressed; any other data from status 3 is forwarded as "31".
                if (!data.equals("0")) {
                    bleResultMsg("31", data);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadEvent(ReadEvent readEvent) {
        Log.d(TAG, "onReadEvent readEvent=" + readEvent.getStatus() + " data=" + readEvent.getData());
        switch (readEvent.getStatus()) {
            case 1:
                String wifiUsed = readEvent.getData();
                // Non-empty data is sent first as "1", and only then are all BLE connections
                // cleared.
                if (wifiUsed != null && wifiUsed.length() > 0) {
                    bleResultMsg("1", wifiUsed);
                    BleWifiConfig.getInstance().clearBleDeviceAllConn();
                }
                break;
            case 2:
                // This fires only when the count is exactly 3; counts 1, 2 and above 3 send
                // nothing.
                if (readEvent.getCount() == 3) {
                    bleResultMsg("41", "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * BACKGROUND mode delivers off the main thread, on EventBus's background thread when posted
     * from main. Unlike the other subscribers, bleResultMsg here calls engine.loadUrl from that
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWriteEvent(WriteEvent writeEvent) {
        Logger.getLogger().d("onWriteEvent writeEvent=" + writeEvent.getStatus() + " count=" + writeEvent.getCount());
        switch (writeEvent.getStatus()) {
            case 2:
                if (writeEvent.getCount() == 3) {
                    bleResultMsg("51", "");
                }
                break;
            default:
                break;
        }
    }

    private void bleResultMsg(String status, String data) {
        Log.d(TAG, "bleResultMsg status=" + status + " msg=" + data);
        // The page must define a global bleResultMsg(status, data); both values are escaped before
        // being placed inside single quotes.
        engine.loadUrl("javascript:bleResultMsg('" + escapeJs(status) + "','" + escapeJs(data) + "')");
    }

    // 转义后再拼接进 JavaScript 字符串字面量
    private static String escapeJs(String value) {
        // A null value becomes the text null inside the quotes, so the page receives 'null'.
        if (value == null) {
            return "null";
        }
        // Backslashes must be doubled before the quote and newline escapes are added, or those
        // added backslashes would be doubled too.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }


    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PluginManager.getInstance() != null) {
            BlePlugin blePlugin = (BlePlugin) PluginManager.getInstance().getPlugin("BLE");
            if (blePlugin != null) {
                // Both singletons get the result. WifiManagerTool acts only on request code 110
                // and needs this plugin's engine to report back to the page.
                BleWifiConfig.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
                WifiManagerTool.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, blePlugin.engine);
            }
        } else {
            Logger.getLogger().e("BlePlugin init error");
        }
    }
}
