/*
 * Drives Wi-Fi setup of nearby BLE devices whose names start with AIStudy: it scans, picks one
 * device by name, connects, and writes an ssid/passwd JSON packet to one GATT characteristic. One
 * shared instance from getInstance holds the chosen device, the scan results and the Wi-Fi data.
 * Most steps do not call the next one directly: FastBle callbacks post ScanEvent, ConnectEvent,
 * WriteEvent, NotifyEvent and ReadEvent through EventBus, and this object's own subscribers react
 * by indicating, writing, reading or retrying. The code relies on init before startScanBLE, and on
 * a finished scan before autoConfig, which rejects a null device list.
 */
package cn.teltevex.wificonfig;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import cn.teltevex.wificonfig.entity.WifiData;
import cn.teltevex.wificonfig.event.ConnectEvent;
import cn.teltevex.wificonfig.event.NotifyEvent;
import cn.teltevex.wificonfig.event.ReadEvent;
import cn.teltevex.wificonfig.event.ScanEvent;
import cn.teltevex.wificonfig.event.WriteEvent;
import cn.teltevex.wificonfig.util.BleUtil;
import cn.teltevex.wificonfig.util.RssiUtil;

import com.alibaba.fastjson.JSONObject;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BleWifiConfig {
    public static final String WIFI_CONFIG_STATUS_0 = "0";
    public static final String WIFI_CONFIG_STATUS_1 = "1";
    public static final String WIFI_CONFIG_STATUS_2 = "2";
    public static final String WIFI_CONFIG_STATUS_3 = "3";
    public static final String WIFI_CONFIG_STATUS_4 = "4";
    public static final String WIFI_CONFIG_STATUS_5 = "5";
    public static final String WIFI_CONFIG_STATUS_6 = "6";
    /**
     * Request codes passed to checkPermission; onRequestPermissionsResult retries autoConfig for
     * either one.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS_BLE = 100;
    public static final int REQUEST_CODE_ASK_PERMISSIONS_BLE_ON = 101;
    /**
     * Static, holding the type given to the most recent startScanBLE call.
     */
    public static String scanDeviceType;
    private String TAG = BleWifiConfig.class.getSimpleName();
    /**
     * The device autoConfig chose; connect, indicate, write and read all target it, and a
     * disconnect or empty scan resets it to null.
     */
    private BleDevice bleDevice;
    /**
     * Null until the first scan finishes; scanFinished then replaces it with the devices matching
     * the requested type.
     */
    private List<BleDevice> bleDeviceList = null;
    /**
     * Kept from autoConfig so sendWifiData can build the packet and a permission result can retry
     * the same setup.
     */
    private WifiData wifiData;
    /**
     * Set only by init; used for permission checks and to post teardown work to the UI thread.
     */
    private Activity context;
    private BleManager bleManager;
    private BleScanRuleConfig scanRuleConfig;

    private static final UUID sUUID = UUID.fromString("13333333-3333-3333-3333-333333333337");//服务UUID
    private static final UUID cUUID = UUID.fromString("13333333-3333-3333-3333-333333330001");//特征UUID

    /**
     * Holder-class idiom: the instance is created when getInstance first touches
     * BleWifiConfigHolder, and class initialisation runs that once even under concurrent calls.
     */
    public static BleWifiConfig getInstance() {
        return BleWifiConfigHolder.single;
    }

    private static class BleWifiConfigHolder {
        private static final BleWifiConfig single = new BleWifiConfig();
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public List<BleDevice> getBleDeviceList() {
        return bleDeviceList;
    }

    public BleManager getBleManager() {
        return bleManager;
    }

    public BleScanRuleConfig getScanRuleConfig() {
        return scanRuleConfig;
    }

    /**
     * Runs only for a non-null Activity while no context is held; later calls are ignored until
     * destroy clears context. It sets FastBle to up to 5 reconnects 5000 ms apart with a 5000 ms
     * operation timeout, and installs a scan rule limited to the service UUID and the AIStudy name
     * that stops after 5 seconds.
     */
    public

    void init(Activity context) {
        if(this.context==null && context!=null) {
            this.context = context;
            //初始化BleManager
            BleManager.getInstance().init(this.context.getApplication());
            bleManager = BleManager.getInstance();
            BleManager.getInstance().enableLog(true)
                    .setReConnectCount(5, 5000)
                    .setOperateTimeout(5000);
            scanRuleConfig = new BleScanRuleConfig.Builder()
                    .setServiceUuids(new UUID[]{sUUID})//只扫描指定的服务的设备
                    .setDeviceName(true, deviceName)// 只扫描指定广播名的设备
                    .setAutoConnect(true)// 连接时的autoConnect参数
                    .setScanTimeOut(5 * 1000)// 扫描超时时间
                    .build();
            BleManager.getInstance().initScanRule(scanRuleConfig);
            // The guard keeps repeated init cycles from registering twice, which EventBus rejects
            // with an exception.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        }

    }

    /**
     * Needs a prior init, since bleManager is dereferenced; afterwards the fields are cleared and
     * init can run again. Device teardown is queued on the UI thread, so it may finish after this
     * returns.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        clearBleDeviceAllConn();
        bleManager.destroy();
        context = null;
        bleDevice = null;
        wifiData = null;
        bleManager = null;
        scanRuleConfig = null;
    }

    /**
     * Tears down each connected device whose name starts with AIStudy, whatever the scan type; any
     * exception, such as from a device with no name, is logged and ends the loop early.
     */
    public void clearBleDeviceAllConn() {
        try {
            List<BleDevice> allConnectedDeviceList = BleManager.getInstance().getAllConnectedDevice();
            if (allConnectedDeviceList != null && allConnectedDeviceList.size() > 0) {
                for (BleDevice ble : allConnectedDeviceList) {
                    if (ble.getName().startsWith(deviceName))
                        clearBleDeviceConn(ble);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "clearBleDeviceConn fail");
        }
    }

    /**
     * Does nothing for a null device. Otherwise it queues on the UI thread the removal of the
     * indicate, read and write callbacks on the characteristic, the connection callback and all
     * characteristic callbacks, then disconnects and calls BleManager.destroy; errors there are
     * only logged.
     */
    private  void clearBleDeviceConn(final BleDevice device) {
        if (device == null) return;
        Log.i(TAG, "clearBleDeviceConn: " + device.getName());
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    BleManager.getInstance().removeIndicateCallback(device, cUUID.toString());
                    BleManager.getInstance().removeReadCallback(device, cUUID.toString());
                    BleManager.getInstance().removeWriteCallback(device, cUUID.toString());
                    BleManager.getInstance().removeConnectGattCallback(device);
                    BleManager.getInstance().clearCharacterCallback(device);
                    BleManager.getInstance().disconnect(device); //断开连接
                    BleManager.getInstance().destroy();
                } catch (Exception e) {
                    Log.e(TAG, "clearBleDeviceConn fail");
                }
            }
        });

    }

    private void clearBleDeviceConnDelay() {
        try {
            if (bleDevice != null) {
                Log.i(TAG, "clearBleDeviceConnDelay start: ");
                clearBleDeviceConn(bleDevice);
                // clearBleDeviceConn only queues its work, so this 500 ms pause gives the UI
                // thread time to run the teardown before connBle opens a new connection.
                Thread.sleep(500);
                Log.i(TAG, "clearBleDeviceConnDelay end: ");
            }
        } catch (Exception e) {
            Log.e(TAG, "clearBleDeviceConn fail");
        }
    }

    private static final String deviceName = "AIStudy";

    /**
     * Each scan resets isScanFinished and tears down AIStudy connections first. type becomes a
     * name suffix: with type "X", scanFinished keeps only names starting with AIStudyX.
     */
    public void startScanBLE(final String type) {
        isScanFinished = false;
        scanDeviceType = type;
        clearBleDeviceAllConn();
        bleManager.scan(new BleScanCallback() {  //扫描广播

            @Override
            public void onScanStarted(boolean success) {
                Log.d(TAG, "------------------------onSearchStarted");
                EventBus.getDefault().post(new ScanEvent(1));
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                double r = RssiUtil.getDistance(bleDevice.getRssi());
                Log.d(TAG, "name=" + bleDevice.getName() + " mac=" + bleDevice.getMac() + " rssi=" + bleDevice.getRssi() + " distance=" + r);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                Log.d(TAG, "onScanning: name=" + bleDevice.getName() + " mac=" + bleDevice.getMac());
            }

            @Override
            public void onScanFinished(List<BleDevice> list) {
                // The flag lets scanFinished run once per scan even if this callback fires again.
                if (!isScanFinished)
                    scanFinished(list, type);
            }
        });
    }

    /**
     * Package-private; set by scanFinished and cleared by startScanBLE.
     */
    boolean isScanFinished = false;

    /**
     * Needs a finished scan and Wi-Fi data with a non-empty device id; each rejection posts
     * ConnectEvent 3 with a reason. The id must equal a scanned name exactly, unlike the prefix
     * filter, and the first match is connected with count 0.
     */
    public void autoConfig(WifiData wifiData) {
        if (bleDeviceList == null || wifiData == null) {
            EventBus.getDefault().post(new ConnectEvent(3, "devicelist or wifidata is null"));
            return;
        }
        if (wifiData.getDeviceid().isEmpty()) {
            EventBus.getDefault().post(new ConnectEvent(3, "device id is empty"));
            return;
        }
        // Stored before the search so a later permission result can retry with the same data.
        this.wifiData = wifiData;
        int size = bleDeviceList.size();
        for (int i = 0; i < size; i++) {
            if (bleDeviceList.get(i).getName().equals(wifiData.getDeviceid())) {
                bleDevice = bleDeviceList.get(i);
                //连接指定的设备
                connBle(0);
                return;
            }
        }
        EventBus.getDefault().post(new ConnectEvent(3, "device not found"));
    }

    /**
     * Rebuilds the list on every finish, so a failed scan leaves it empty rather than keeping old
     * results. With type "X", AIStudyX01 is kept while AIStudyY01 or an unnamed device is dropped;
     * any kept device posts ScanEvent 2, none posts ScanEvent 3 after tearing down the previously
     * chosen device.
     */
    private void scanFinished(List<BleDevice> bleDeviceListFiltered, String type) {
        isScanFinished = true;
        bleDeviceList = new ArrayList<>();
        Log.d(TAG, "------------------------onScanFinished ");
        // A null list posts ScanEvent 3 without touching bleDevice, unlike the empty cases below.
        if (bleDeviceListFiltered == null) {
            Log.i(TAG, "scanFinished no devices: ");
            EventBus.getDefault().post(new ScanEvent(3));
            return;
        }
        if (bleDeviceListFiltered.size() > 0) {

            for (BleDevice ble : bleDeviceListFiltered) {
                if (ble != null && ble.getName() != null) {
                    if (ble.getName().startsWith(deviceName + type)) {
                        bleDeviceList.add(ble);
                    }
                }
            }
            if (bleDeviceList.size() > 0) {
                EventBus.getDefault().post(new ScanEvent(2));
            } else {
                clearBleDeviceConn(bleDevice);
                bleDevice = null;
                EventBus.getDefault().post(new ScanEvent(3));
            }
        } else {
            clearBleDeviceConn(bleDevice);
            bleDevice = null;
            EventBus.getDefault().post(new ScanEvent(3));
        }
    }

    /**
     * Stops the scan and disconnects every device; does nothing while bleManager is null, and
     * swallows any exception.
     */
    public void cancelScanBLE() {
        Log.i(TAG, "cancelScanBLE: ");
        if (bleManager != null) {
            try {
                Log.i(TAG, "cancelScanBLE cancelScan: ");
                bleManager.cancelScan();
                Log.i(TAG, "cancelScanBLE disconnectAllDevice: ");
                bleManager.disconnectAllDevice();
            } catch (Exception e) {
            }
        }
    }

    /**
     * BACKGROUND mode keeps these handlers, and their Thread.sleep pauses, off the main thread.
     * Only statuses 1 and 2 are handled here.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onScanEvent(final ScanEvent scanEvent) {
        Log.i(TAG, "onScanEvent: " + scanEvent.getStatus());
        Log.d(TAG, "onScanEvent scanEvent=" + scanEvent.getStatus());
        switch (scanEvent.getStatus()) {
            case 1:
                try {
                    Thread.sleep(100);  //开始搜索等待100ms
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                Log.i(TAG, "SCAN_FINISHED: ");
                break;
        }
    }

    /**
     * Status 2, posted by connBle on success, starts the setup: enable indications, wait 200 ms,
     * then send the Wi-Fi packet as attempt 0. Other statuses are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onConnectEvent(final ConnectEvent connectEvent) {
        Log.d(TAG, "onConnectEvent connectEvent=" + connectEvent.getStatus());
        switch (connectEvent.getStatus()) {
            case 2:
                notifyBle();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                sendWifiData(0);
                break;
        }
    }

    /**
     * Retries a failed write after 200 ms while the count is below 3. The count is failures so
     * far: failures post 1, 2, 3, so sendWifiData runs at most three times in all.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWriteEvent(final WriteEvent writeEvent) {
        Log.d(TAG, "onWriteEvent writeEvent=" + writeEvent.getStatus() + " count=" + writeEvent.getCount());
        switch (writeEvent.getStatus()) {
            case 2:
                if (writeEvent.getCount() < 3) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendWifiData(writeEvent.getCount());
                }
                break;
        }
    }

    /**
     * An indication carrying the text "0" triggers the first read of the characteristic; other
     * data and statuses 1 and 2 are only logged.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onNotifyEvent(final NotifyEvent notifyEvent) {
        Log.d(TAG, "onNotifyEvent notifyEvent=" + notifyEvent.getStatus() + " data=" + notifyEvent.getData());
        switch (notifyEvent.getStatus()) {
            case 3:
                if ("0".equals(notifyEvent.getData())) {
                    readWifiData(0);
                }
                break;
        }
    }

    /**
     * Both retry paths stop once three reads have run. An empty status-1 read arrives with its
     * count already incremented, so reads 0, 1 and 2 happen before the count reaches 3; a failed
     * read (status 2) retries after 200 ms; a non-empty read ends the chain.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReadEvent(final ReadEvent readEvent) {
        Log.d(TAG, "onReadEvent readEvent=" + readEvent.getStatus() + " data=" + readEvent.getData());
        switch (readEvent.getStatus()) {
            case 1:
                //读到空数据且少于3次时，继续读
                if ((readEvent.getData() == null || readEvent.getData().isEmpty()) && readEvent.getCount() < 3) {
                    readWifiData(readEvent.getCount());
                }
                break;
            case 2:
                if (readEvent.getCount() < 3) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    readWifiData(readEvent.getCount());
                }
                break;
        }
    }

    /**
     * Builds {"ssid":...,"passwd":...} with fastjson, wraps it with BleUtil.toPacketString and
     * writes it in the platform default charset. count is the failure count so far; failure posts
     * WriteEvent 2 with count+1, success posts WriteEvent 1.
     */
    private void sendWifiData(final int count) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ssid", wifiData.getSsid());
        jsonObject.put("passwd", wifiData.getPasswd());
        String jsonString = BleUtil.toPacketString(jsonObject.toJSONString());
        Log.d(TAG, "sendWifiData ssid:" + wifiData.getSsid());
        BleManager.getInstance().write(bleDevice, sUUID.toString(), cUUID.toString(), jsonString.getBytes(), new BleWriteCallback() {

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                WriteEvent writeEvent = new WriteEvent(1);
                EventBus.getDefault().post(writeEvent);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                WriteEvent writeEvent = new WriteEvent(2);
                writeEvent.setCount(count + 1);
                EventBus.getDefault().post(writeEvent);
            }
        });
    }

    /**
     * Reads the characteristic once after a 100 ms pause, decoding in the platform default
     * charset. An empty result posts ReadEvent 1 with count+1 so onReadEvent can retry; a
     * non-empty one keeps the event's own count; a failure posts ReadEvent 2 with count+1.
     */
    public void readWifiData(final int count) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        BleManager.getInstance().read(bleDevice, sUUID.toString(), cUUID.toString(), new BleReadCallback() {

            @Override
            public void onReadSuccess(byte[] data) {
                String str = new String(data);
                ReadEvent readEvent = new ReadEvent(1);
                readEvent.setData(str);
                if (str.isEmpty() ) {
                    readEvent.setCount(count+1);
                }

                EventBus.getDefault().post(readEvent);
            }

            @Override
            public void onReadFailure(BleException exception) {
                ReadEvent readEvent = new ReadEvent(2);
                readEvent.setCount(count + 1);
                EventBus.getDefault().post(readEvent);
            }
        });
    }

    /**
     * bleDevice must be set, as autoConfig does, because its MAC is logged first; count is only
     * logged. An earlier connection to the device is torn down, with the 500 ms wait, before
     * connecting. Success posts ConnectEvent 2, which drives the rest; failure posts ConnectEvent
     * 3 with the library's description.
     */
    private void connBle(final int count) {
        Log.i(TAG, "connBle: " + bleDevice.getMac() + " count:" + count);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        clearBleDeviceConnDelay();
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {

            @Override
            public void onStartConnect() {
                Log.i(TAG, "connBle onStartConnect: ");
                EventBus.getDefault().post(new ConnectEvent(1));
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.i(TAG, "connBle onConnectFail: ");
                EventBus.getDefault().post(new ConnectEvent(3, "connect failed:" + exception.getDescription()));
                Log.e(TAG, "onConnectFail" + exception.getDescription());
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.i(TAG, "connBle onConnectSuccess: " + bleDevice.getName() + " status:" + status);
                EventBus.getDefault().post(new ConnectEvent(2));
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // Here bleDevice is the field, not the callback parameter device: the chosen
                // device is torn down and cleared, then ConnectEvent 4 is posted.
                clearBleDeviceConn(bleDevice);
                bleDevice = null;
                EventBus.getDefault().post(new ConnectEvent(4));
            }
        });
    }

    /**
     * Enables indications on the characteristic; each value the device pushes arrives as
     * NotifyEvent 3 with its bytes as text, and NotifyEvent 1 or 2 reports whether enabling
     * worked.
     */
    private void notifyBle() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        BleManager.getInstance().indicate(bleDevice, sUUID.toString(), cUUID.toString(), new BleIndicateCallback() {

            @Override
            public void onIndicateSuccess() {
                EventBus.getDefault().post(new NotifyEvent(1));
            }

            @Override
            public void onIndicateFailure(BleException exception) {
                EventBus.getDefault().post(new NotifyEvent(2));
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                NotifyEvent notifyEvent = new NotifyEvent(3);
                notifyEvent.setData(new String(data));
                EventBus.getDefault().post(notifyEvent);
            }
        });
    }

    /**
     * Reports whether Bluetooth is on, as FastBle sees it.
     */
    public boolean checkBle() {
        if (!BleManager.getInstance().isBlueEnable()) {
            return false;
        }
        return true;
    }

    /**
     * Needs init for context. On Android 6.0 and later it requests any of the four Wi-Fi state and
     * location permissions not yet granted and returns false, the outcome then arriving through
     * onRequestPermissionsResult with requestCode. It returns true when all four are held, and on
     * older versions.
     */
    public boolean checkPermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_WIFI_STATE);
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CHANGE_WIFI_STATE);
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (permissionList.size() > 0) {
                ActivityCompat.requestPermissions(context, permissionList.toArray(new String[permissionList.size()]), requestCode);
            } else
                return true;
        } else
            return true;
        return false;
    }

    /**
     * For either request code, autoConfig is retried with the stored data only if every result is
     * granted. Empty arrays, as an interrupted request delivers, also pass and reach autoConfig,
     * which then rejects null data or a missing scan itself.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_BLE) {
            boolean hasAllPermissions = true;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissions = false;
                }
            }
            if (hasAllPermissions) {
                autoConfig(wifiData);
            }
        }
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_BLE_ON) {
            boolean hasAllPermissions = true;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    hasAllPermissions = false;
                }
            }
            if (hasAllPermissions) {
                autoConfig(wifiData);
            }
        }
    }
}
