/*
 * The status is fixed when built; data starts null and changes only through setData, so readers
 * must allow for null.
 */
package cn.teltevex.wificonfig.event;

/**
 * indicate事件：1 打开成功，2 打开失败，3 收到数据
 */
public class NotifyEvent {

    private int status;
    private String data;

    public NotifyEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
