/*
 * Immutable event carrying one status code, set once by its constructor.
 */
package cn.teltevex.wificonfig.event;

/**
 * 扫描事件：1 开始，2 扫描到设备，3 未发现设备
 */
public class ScanEvent {

    private int status;

    public ScanEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
