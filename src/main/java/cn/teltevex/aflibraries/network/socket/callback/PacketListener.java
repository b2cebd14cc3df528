/*
 * Abstract callback base that records its creation time, so a queue can tell when its ten-second
 * timeout (10 * 1000 ms) has run out. timeOut has no setter, so every listener uses that value.
 */
package cn.teltevex.aflibraries.network.socket.callback;

/**
 * 数据包回调：以请求包头的seqnum登记在ListenerQueue中，
 * 收到同一seqnum的回执时onSuccess（参数为包体的CodedInputStream），超过getTimeOut()未收到则onTimeout
 */
public abstract class PacketListener implements Listener<Object> {

    private long createTime;

    private long timeOut = 10 * 1000;

    public PacketListener() {
        createTime = System.currentTimeMillis();
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getTimeOut() {
        return timeOut;
    }
}
