/*
 * Per-connection state: address, listener, heartbeat interval, the current SocketThread, the
 * callback queue, the heartbeat manager and the connect and reconnect flags. start creates a new
 * SocketThread on every call but reuses the queue and heartbeat manager. close stops the thread
 * and the heartbeat and destroys the queue. The flags and the thread reference are volatile
 * because they are read and written from more than one thread.
 */
package cn.teltevex.aflibraries.network.socket.support;

import cn.teltevex.aflibraries.components.AFApplication;
import cn.teltevex.aflibraries.network.socket.callback.ListenerQueue;
import cn.teltevex.aflibraries.network.socket.callback.SocketListener;
import cn.teltevex.aflibraries.network.socket.manager.HeartBeatManager;

/**
 * socket实体：一个连接（uuid）的地址、回调、连接线程、回调队列、心跳以及连接/重连状态
 */
public class Socket {

    private String uuid;
    private String ip;
    private int port;
    private SocketListener socketListener;
    //心跳间隔，不大于0时用HeartBeatManager的默认值
    private long heartbeatInterval;

    private volatile SocketThread socketThread;
    private ListenerQueue listenerQueue;
    private HeartBeatManager heartBeatManager;

    private volatile boolean connecting;
    private volatile boolean reconnecting;
    private volatile int reconnectCount;

    /**
     * 启动连接。回调队列和心跳管理器在第一次启动时创建（二者的Handler绑定当前线程的Looper），重连时沿用
     */
    public void start() {
        if (listenerQueue == null) {
            listenerQueue = new ListenerQueue();
        }
        if (heartBeatManager == null) {
            // The interval is read only when the manager is first created; calling
            // setHeartbeatInterval afterwards does not change an existing manager.
            heartBeatManager = heartbeatInterval > 0
                    ? new HeartBeatManager(AFApplication.applicationContext, uuid, heartbeatInterval)
                    : new HeartBeatManager(AFApplication.applicationContext, uuid);
        }
        // uuid, ip and port are read here, so their setters must run before start. A new thread
        // object is made each time because a Java Thread can be started only once.
        socketThread = new SocketThread(uuid, ip, port);
        socketThread.start();
    }

    /**
     * 关闭连接，停止心跳，清空回调队列
     */
    public void close() {
        connecting = false;
        // Copied to a local so a concurrent setSocketThread cannot swap the reference between the
        // null check and the close call.
        SocketThread thread = socketThread;
        if (thread != null) {
            thread.close();
            socketThread = null;
        }
        if (heartBeatManager != null) {
            heartBeatManager.doStop();
        }
        if (listenerQueue != null) {
            // The queue object stays referenced after onDestroy, so a later start reuses this same
            // instance.
            listenerQueue.onDestroy();
        }
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public SocketListener getSocketListener() {
        return socketListener;
    }

    public void setSocketListener(SocketListener socketListener) {
        this.socketListener = socketListener;
    }

    public void setHeartbeatInterval(long heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    public SocketThread getSocketThread() {
        return socketThread;
    }

    public void setSocketThread(SocketThread socketThread) {
        this.socketThread = socketThread;
    }

    public ListenerQueue getListenerQueue() {
        return listenerQueue;
    }

    public HeartBeatManager getHeartBeatManager() {
        return heartBeatManager;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    public int getReconnectCount() {
        return reconnectCount;
    }

    public void setReconnectCount(int reconnectCount) {
        this.reconnectCount = reconnectCount;
    }
}
