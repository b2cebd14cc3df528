/*
 * Imitates FastBle's BleManager over in-memory model cars. Connections live in links, keyed by MAC
 * address. A scan keeps its callback in scanCallback until finishScan clears it, so a second scan
 * is refused while one runs.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for FastBle's BleManager (com.clj.fastble:FastBleLib 2.3.x), which no registry serves.
 * Bluetooth LE devices can't be had here, so it works over an in-memory model of the robot cars
 * ({@link ModelCar}): a test or the start adds cars with {@link #addCar}, and {@link #removeCar}
 * takes one away (a connection to it is lost). A scan reports the cars that match the scan rule
 * and finishes after the rule's timeout or at cancelScan; connect, indicate, write (in 20-byte
 * packets) and read reach the car's model. As in FastBle, callbacks arrive on the main looper and
 * isBlueEnable is the platform Bluetooth adapter's state.
 */
public class BleManager {
    private static final BleManager INSTANCE = new BleManager();

    private final List<ModelCar> cars = new CopyOnWriteArrayList<>();
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private Handler handler;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private volatile BleScanCallback scanCallback;
    private List<BleDevice> scanResults;
    private final Runnable scanTimeOut = this::finishScan;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void addCar(ModelCar car) {
        cars.add(car);
    }

    public void removeCar(ModelCar car) {
        cars.remove(car);
        final Link link = links.remove(car.device.getMac());
        if (link != null) {
            post(() -> link.disconnected(false));
        }
    }

    /** The model needs nothing from the application. */
    public void init(Application app) {
    }

    /**
     * The argument is ignored and nothing is logged, unlike FastBle, where enableLog turns the
     * library's logging on or off.
     */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    /** The model cars' links never break on their own, so there is nothing to connect again. */
    public BleManager setReConnectCount(int count, long interval) {
        return this;
    }

    /** The model cars answer at once, so no operation times out. */
    public BleManager setOperateTimeout(int timeout) {
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Refused (onScanStarted(false)) while Bluetooth is off or another scan runs. */
    public void scan(final BleScanCallback callback) {
        post(() -> {
            if (!isBlueEnable() || scanCallback != null) {
                callback.onScanStarted(false);
                return;
            }
            scanCallback = callback;
            scanResults = new ArrayList<>();
            callback.onScanStarted(true);
            for (ModelCar car : cars) {
                if (matches(car.device)) {
                    scanResults.add(car.device);
                    callback.onLeScan(car.device);
                    callback.onScanning(car.device);
                }
            }
            handler().postDelayed(scanTimeOut, scanRule.getScanTimeOut());
        });
    }

    public void cancelScan() {
        post(this::finishScan);
    }

    private void finishScan() {
        handler().removeCallbacks(scanTimeOut);
        BleScanCallback callback = scanCallback;
        scanCallback = null;
        if (callback != null) {
            callback.onScanFinished(scanResults);
        }
    }

    private boolean matches(BleDevice device) {
        if (scanRule.getServiceUuids() != null && scanRule.getServiceUuids().length > 0
                && !Arrays.asList(scanRule.getServiceUuids()).contains(ModelCar.SERVICE)) {
            return false;
        }
        if (scanRule.getDeviceNames() == null || scanRule.getDeviceNames().length == 0) {
            return true;
        }
        for (String name : scanRule.getDeviceNames()) {
            if (scanRule.isFuzzy() ? device.getName().contains(name) : device.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns nothing, unlike FastBle's connect, which returns the BluetoothGatt it opens.
     */
    public void connect(final BleDevice device, final BleGattCallback callback) {
        post(() -> {
            callback.onStartConnect();
            ModelCar car = null;
            for (ModelCar c : cars) {
                if (c.device.getMac().equals(device.getMac())) {
                    car = c;
                }
            }
            if (car == null || !isBlueEnable()) {
                callback.onConnectFail(device, new BleException("connection timed out: " + device.getMac() + " not in range"));
                return;
            }
            links.put(device.getMac(), new Link(car, device, callback));
            callback.onConnectSuccess(device, null, BluetoothGatt.GATT_SUCCESS);
        });
    }

    public void disconnect(BleDevice device) {
        final Link link = links.remove(device.getMac());
        if (link != null) {
            post(() -> link.disconnected(true));
        }
    }

    public void disconnectAllDevice() {
        for (Link link : links.values()) {
            disconnect(link.device);
        }
    }

    /** Drops every connection and a running scan, telling no callback. */
    public void destroy() {
        links.clear();
        scanCallback = null;
        handler().removeCallbacks(scanTimeOut);
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        for (Link link : links.values()) {
            devices.add(link.device);
        }
        return devices;
    }

    public void indicate(final BleDevice device, final String serviceUuid, final String characteristicUuid,
                         final BleIndicateCallback callback) {
        post(() -> {
            Link link = link(device);
            BleException error = check(link, serviceUuid, characteristicUuid);
            if (error != null) {
                callback.onIndicateFailure(error);
                return;
            }
            link.indicateCallbacks.put(characteristicUuid, callback);
            callback.onIndicateSuccess();
        });
    }

    public void write(final BleDevice device, final String serviceUuid, final String characteristicUuid,
                      final byte[] data, final BleWriteCallback callback) {
        post(() -> {
            final Link link = link(device);
            BleException error = check(link, serviceUuid, characteristicUuid);
            if (error != null) {
                callback.onWriteFailure(error);
                return;
            }
            int total = (data.length + 19) / 20;
            for (int i = 0; i < total; i++) {
                byte[] packet = Arrays.copyOfRange(data, i * 20, Math.min(data.length, i * 20 + 20));
                callback.onWriteSuccess(i + 1, total, packet);
                final String answer = link.car.write(packet);
                if (answer != null) {
                    post(() -> link.indicate(characteristicUuid, answer));
                }
            }
        });
    }

    public void read(final BleDevice device, final String serviceUuid, final String characteristicUuid,
                     final BleReadCallback callback) {
        post(() -> {
            Link link = link(device);
            BleException error = check(link, serviceUuid, characteristicUuid);
            if (error != null) {
                callback.onReadFailure(error);
                return;
            }
            callback.onReadSuccess(link.car.read().getBytes(ModelCar.UTF_8));
        });
    }

    public void removeIndicateCallback(BleDevice device, String characteristicUuid) {
        Link link = link(device);
        if (link != null) {
            link.indicateCallbacks.remove(characteristicUuid);
        }
    }

    /** A read finishes within one main-looper task, so no read callback is ever pending. */
    public void removeReadCallback(BleDevice device, String characteristicUuid) {
    }

    /** A write finishes within one main-looper task, so no write callback is ever pending. */
    public void removeWriteCallback(BleDevice device, String characteristicUuid) {
    }

    public void removeConnectGattCallback(BleDevice device) {
        Link link = link(device);
        if (link != null) {
            link.gattCallback = null;
        }
    }

    public void clearCharacterCallback(BleDevice device) {
        Link link = link(device);
        if (link != null) {
            link.indicateCallbacks.clear();
        }
    }

    private Link link(BleDevice device) {
        return device == null ? null : links.get(device.getMac());
    }

    private static BleException check(Link link, String serviceUuid, String characteristicUuid) {
        if (link == null) {
            return new BleException("device not connected");
        }
        if (!ModelCar.SERVICE.toString().equalsIgnoreCase(serviceUuid)
                || !ModelCar.CHARACTERISTIC.toString().equalsIgnoreCase(characteristicUuid)) {
            return new BleException("no characteristic " + characteristicUuid + " in service " + serviceUuid);
        }
        return null;
    }

    private synchronized Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private void post(Runnable runnable) {
        handler().post(runnable);
    }

    /** A connection to a model car. */
    private class Link {
        final ModelCar car;
        final BleDevice device;
        volatile BleGattCallback gattCallback;
        final Map<String, BleIndicateCallback> indicateCallbacks = new ConcurrentHashMap<>();

        Link(ModelCar car, BleDevice device, BleGattCallback gattCallback) {
            this.car = car;
            this.device = device;
            this.gattCallback = gattCallback;
        }

        void indicate(String characteristicUuid, String answer) {
            BleIndicateCallback callback = indicateCallbacks.get(characteristicUuid);
            if (links.get(device.getMac()) == this && callback != null) {
                callback.onCharacteristicChanged(answer.getBytes(ModelCar.UTF_8));
            }
        }

        void disconnected(boolean active) {
            BleGattCallback callback = gattCallback;
            if (callback != null) {
                callback.onDisConnected(active, device, null, active ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE);
            }
        }
    }
}
