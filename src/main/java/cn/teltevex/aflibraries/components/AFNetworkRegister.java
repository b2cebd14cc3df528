/*
 * Callbacks for Wi-Fi and mobile network connecting and disconnecting.
 */
package cn.teltevex.aflibraries.components;

public interface AFNetworkRegister {

    void wifiNetConnect();
    void wifiNetDisConnect();

    void mobileNetConnect();
    void mobileNetDisConnect();
}
