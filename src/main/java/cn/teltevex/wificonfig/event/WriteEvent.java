/*
 * The status is fixed when built; count is 0 until setCount runs, since the constructor never sets
 * it.
 */
package cn.teltevex.wificonfig.event;

/**
 * 写数据事件：1 成功，2 失败；count为已尝试次数
 */
public class WriteEvent {

    private int status;
    private int count;

    public WriteEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
