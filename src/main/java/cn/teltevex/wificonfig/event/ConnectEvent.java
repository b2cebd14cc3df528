/*
 * Immutable event: status and text are fixed when built, and getErrMsg stays null unless the
 * two-argument constructor was used.
 */
package cn.teltevex.wificonfig.event;

/**
 * 连接事件：1 开始，2 成功，3 失败（带错误信息），4 断开
 */
public class ConnectEvent {

    private int status;
    private String errMsg;

    public ConnectEvent(int status) {
        this.status = status;
    }

    public ConnectEvent(int status, String errMsg) {
        this.status = status;
        this.errMsg = errMsg;
    }

    public int getStatus() {
        return status;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
