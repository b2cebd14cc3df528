/*
 * Mutable bean with no checks: each setter stores its argument as given, and a getter returns null
 * for any field whose setter was never called.
 */
package cn.teltevex.wificonfig.entity;

/**
 * 配网数据：设备名、wifi名、wifi密码
 */
public class WifiData {

    private String deviceid;
    private String ssid;
    private String passwd;

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }
}
