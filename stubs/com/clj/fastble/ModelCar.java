package com.clj.fastble;

import com.clj.fastble.data.BleDevice;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Not part of FastBle: the in-memory model of a robot car that the FastBle stand-in
 * ({@link BleManager}) talks to, because Bluetooth LE devices can't be had here. A car advertises
 * its name (cars use the "AIStudy" prefix), MAC address and RSSI with its Wi-Fi setup service
 * {@link #SERVICE}. It takes the Wi-Fi credentials written to its characteristic
 * {@link #CHARACTERISTIC} as JSON {"ssid","passwd"}, padded with spaces and ended by "EOM", over as
 * many writes as it takes; at "EOM" it indicates "0" when they are the network it knows and "1"
 * otherwise. Reading the characteristic gives the Wi-Fi network it then uses (its SSID) after a
 * success, and "" before one or after a failure.
 */
public class ModelCar {
    public static final UUID SERVICE = UUID.fromString("13333333-3333-3333-3333-333333333337");
    public static final UUID CHARACTERISTIC = UUID.fromString("13333333-3333-3333-3333-333333330001");
    static final Charset UTF_8 = Charset.forName("UTF-8");

    final BleDevice device;
    private final String ssid;
    private final String passwd;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private String value = "";

    /**
     * @param ssid    the Wi-Fi network the car can join
     * @param passwd  its password
     */
    public ModelCar(String name, String mac, int rssi, String ssid, String passwd) {
        device = new BleDevice(name, mac, rssi);
        this.ssid = ssid;
        this.passwd = passwd;
    }

    /** Takes one write; returns what the car indicates once the credentials are complete, else null. */
    synchronized String write(byte[] data) {
        received.write(data, 0, data.length);
        String text = new String(received.toByteArray(), UTF_8);
        int end = text.indexOf("EOM");
        if (end < 0) {
            return null;
        }
        received.reset();
        value = "";
        try {
            JSONObject credentials = new JSONObject(text.substring(0, end).trim());
            if (ssid.equals(credentials.optString("ssid")) && passwd.equals(credentials.optString("passwd"))) {
                value = ssid;
                return "0";
            }
        } catch (JSONException e) {
            // Not credentials: refused like wrong ones.
        }
        return "1";
    }

    synchronized String read() {
        return value;
    }
}
