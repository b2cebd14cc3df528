package cn.teltevex.aflibraries.network.socket.callback;

import com.google.protobuf.CodedInputStream;

/**
 * Every callback has an empty default, so subclasses override only the events they need.
 */
public abstract class SocketListener {

    /**
     * 收到字符串消息时回调
     * @param msg
     */
    public void onMessageReceive(String msg) {}

    /**
     * 连接被关闭时回调
     */
    public void onDisconnected() {}

    /**
     * 收到错误信息时回调
     * @param msg
     */
    public void onError(String msg) {}

    /**
     * 连接成功时回调
     */
    public void onConnected(){}

    /**
     * 收到协议消息时回调
     * @param serviceid
     * @param commandid
     * @param codedInputStream
     */
    public void onMessageReceive(int serviceid, int commandid, CodedInputStream codedInputStream){

    }

}
