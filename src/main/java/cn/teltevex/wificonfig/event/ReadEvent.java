/*
 * The status is fixed when built; data stays null and count stays 0 until their setters run, so an
 * unset count reads as zero attempts.
 */
package cn.teltevex.wificonfig.event;

/**
 * 读数据事件：1 读到数据，2 失败；count为已尝试次数
 */
public class ReadEvent {

    private int status;
    private String data;
    private int count;

    public ReadEvent(int status) {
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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
