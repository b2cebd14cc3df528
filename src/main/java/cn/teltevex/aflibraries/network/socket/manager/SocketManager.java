/*
 * Keeps one Socket per string key in a synchronized map and routes each connection's traffic and
 * lifecycle through that key. createSocket builds and starts a Socket, sendRequest writes text or
 * protobuf packets through its socket thread, and the packetDispatch overloads decode replies and
 * hand them to a per-request PacketListener, the heartbeat manager or the SocketListener.
 * serviceConnected, socketException, serverReconnect and serverDisconnect handle connection
 * events, and a failure schedules a restart 5 seconds later on the Android main thread, up to a
 * count limit. Most lookups overwrite the shared socket field, so its value only holds until the
 * next call.
 */
package cn.teltevex.aflibraries.network.socket.manager;

import cn.teltevex.aflibraries.network.socket.callback.PacketListener;
import cn.teltevex.aflibraries.network.socket.callback.SocketListener;
import cn.teltevex.aflibraries.network.socket.protobuf.base.DataBuffer;
import cn.teltevex.aflibraries.network.socket.protobuf.base.DefaultHeader;
import cn.teltevex.aflibraries.network.socket.protobuf.base.Header;
import cn.teltevex.aflibraries.network.socket.support.Socket;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.aflibraries.utils.UUIDUtil;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.GeneratedMessageLite;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBufferInputStream;
import org.jboss.netty.channel.MessageEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * 每一个连接都对应一个socket实体
 * socket管理器
 */
public class SocketManager {

    //单例
    private static SocketManager instance = new SocketManager();
    //用于存储所有socket的map
    private Map<String, Socket> socketMap;
    //日志处理类
    private Logger logger = Logger.getLogger();
    //当前正在处理的socket实体
    private Socket socket;

    //最大重连次数
    private final int MAX_RECONNECT_COUNT = 24;

    /**
     * Wrapping the HashMap makes each single get, put or containsKey call synchronized, but the
     * containsKey, stopSocket and put steps in createSocket run as separate calls.
     */
    public SocketManager() {
        socketMap = Collections.synchronizedMap(new HashMap<String, Socket>());
    }

    public static SocketManager getInstance() {
        return instance;
    }

    /**
     * 发送请求
     *
     * @param message
     * @param uuid    每一个连接都对应一个但和uuid
     */
    public boolean sendRequest(String message, String uuid) {
        //取出对应的socket，若没有则直接不处理
        socket = socketMap.get(uuid);
        // An unknown key returns false without touching any socket thread.
        if (socket == null) {
            logger.e("--->发送失败，该socket为null,uuid：" + uuid);
            return false;
        }
        boolean result = false;
        // The result stays false when the socket exists but has no thread to write through.
        if (socket.getSocketThread() != null) {
            result = socket.getSocketThread().sendRequest(message);
            logger.d("——sendRequest：" + result);
        } else {
            logger.e("--->发送失败，socketThread为空，uuid：" + uuid);
        }
        return result;
    }

    /**
     * @param request
     * @param serverId
     * @param commandId
     * @param uuid      每一个连接都对应一个但和uuid
     */
    public void sendRequest(GeneratedMessageLite request, int serverId, int commandId, String uuid) {
        // With a null listener, packetDispatch finds no per-request listener for the reply and
        // passes it on to the SocketListener instead.
        sendRequest(request, serverId, commandId, uuid, null);
    }

    /**
     * The header's sequence number links request and reply: it is pushed into the listener queue
     * with the listener before sending, and packetDispatch pops it when a reply carries the same
     * number.
     */
    public void sendRequest(GeneratedMessageLite request, int serverId, int commandId, String uuid, PacketListener listener) {
        // Starts at 0 so the catch block can still pop an entry if building the header throws
        // before a real number is taken.
        short seqNum = 0;
        //取出对应的socket，若没有则直接不处理
        Socket socket = socketMap.get(uuid);
        try {
            //构建包头
            Header requestHeader = new DefaultHeader(serverId, commandId);
            //设置长度值（包头长度16 + 包体长度）
            requestHeader.setLength(request.getSerializedSize() + 16);
            //取出seq_num并返回，用来追踪包
            seqNum = requestHeader.getSeqnum();
            // An unknown key sends nothing and reports no failure to the listener.
            if (socket != null) {
                // Pushing before the send means a reply that arrives quickly still finds its
                // listener.
                if (socket.getListenerQueue() != null) {
                    //把该seqNum和listener放入队列中
                    socket.getListenerQueue().push(seqNum, listener);
                }
                if (socket.getSocketThread() != null) {
                    //发送请求
                    boolean result = socket.getSocketThread().sendRequest(request, requestHeader);
                    logger.d("——sendRequest：" + result + "，cid：" + commandId + "，seqNo:" + seqNum);
                }
            }
        } catch (Exception e) {
            // Any exception notifies the listener, drops the pending entry and closes the thread,
            // but does not start a reconnect.
            e.printStackTrace();
            //发送失败回调给上层开发者
            if (listener != null) {
                //socketThread发送request中抛出异常不启动socket重连机制
                listener.onFailed();
            }
            //当抛出异常时直接关闭该socket
            if (socket != null) {
                if (socket.getListenerQueue() != null) {
                    //删除该次传输
                    socket.getListenerQueue().pop(seqNum);
                }
                //关闭socket
                if (socket.getSocketThread() != null) {
                    socket.getSocketThread().close();
                    // Clearing the thread makes later sends on this key skip the write until a new
                    // thread is set.
                    socket.setSocketThread(null);
                    logger.i("发送错误关闭socket");
                }
            }
        }
    }

    /**
     * 分发消息
     *
     * @param serviceId
     * @param commandId
     * @param seqNum
     * @param input
     */
    public void packetDispatch(String uuid, int serviceId, int commandId,
                               int seqNum, CodedInputStream input) {
        //取出对应的socket，若没有则直接不处理
        socket = socketMap.get(uuid);
        if (socket == null) {
            logger.e("--->分发消息失败，该socket为null,uuid：" + uuid);
            return;
        }
        PacketListener listener = null;
        // A reply whose sequence number has a pending listener goes to that listener.
        if (socket.getListenerQueue() != null) {
            //取出该次传输
            listener = socket.getListenerQueue().pop(seqNum);
            if (listener != null) {
                listener.onSuccess(input);
            }
        }
        // Service 7 with command 0x701 is the heartbeat reply, as the log says; it only marks the
        // heartbeat as received.
        if (serviceId == 7 && commandId == 0x701) {
            logger.d("--->收到心跳回执，uuid：" + uuid);
            if (socket.getHeartBeatManager() != null) {
                socket.getHeartBeatManager().setReceiveHeart(true);
            }
        } else {
            // Other packets reach the SocketListener only when no per-request listener took them.
            if (listener == null && socket.getSocketListener() != null) {
                socket.getSocketListener().onMessageReceive(serviceId, commandId, input);
            }
        }
    }

    /**
     * 分发消息
     *
     * @param uuid
     * @param message
     */
    public void packetDispatch(String uuid, String message) {
        //取出对应的socket，若没有则直接不处理
        socket = socketMap.get(uuid);
        if (socket == null) {
            logger.e("--->分发消息失败，该socket为null,uuid：" + uuid);
            return;
        }
        // The text channel's heartbeat reply is the literal "--heartbeat--"; a null message throws
        // a NullPointerException here.
        if (message.equals("--heartbeat--")) {
            logger.e("--->收到心跳回执，uuid：" + uuid);
            if (socket.getHeartBeatManager() != null) {
                socket.getHeartBeatManager().setReceiveHeart(true);
            }
        } else {
            if (socket.getSocketListener() != null) {
                socket.getSocketListener().onMessageReceive(message);
            }
        }
    }

    /**
     * 分发消息
     *
     * @param uuid
     * @param e
     */
    public void packetDispatch(String uuid, MessageEvent e) {
        //取出对应的socket，若没有则直接不处理
        socket = socketMap.get(uuid);
        if (socket == null) {
            logger.e("--->分发消息失败，该socket为null,uuid：" + uuid);
            return;
        }
        // The event message is cast to ChannelBuffer, so any other message type throws a
        // ClassCastException.
        ChannelBuffer copy = (ChannelBuffer) e.getMessage();
        if (copy != null) {
            DataBuffer dataBuffer = new DataBuffer(copy);
            Header responseHeader = new Header();
            //解析包头
            responseHeader.decode(dataBuffer);
            //获取commandId
            short commandId = responseHeader.getCommandId();
            // After the header is decoded, its service ID, command ID and sequence number plus a
            // stream over the original buffer go to the first packetDispatch overload.
            CodedInputStream input = CodedInputStream.newInstance(new ChannelBufferInputStream(dataBuffer.getOrignalBuffer()));
            packetDispatch(uuid, responseHeader.getServiceId(), commandId, responseHeader.getSeqnum(), input);
        } else {
            logger.e("--->分发消息时channelBuffer为空");
        }
    }

    /**
     * 新建连接
     *
     * @param uuid          每一个连接都对应一个唯一标识
     * @param ip
     * @param port
     * @param interval
     * @param listener
     */
    public String createSocket(String uuid, String ip, int port, long interval, SocketListener listener) {
        //socketMap若为空则重新生成
        if (socketMap == null) {
            socketMap = new HashMap<>();
        }
        //若存在该socket则先关闭，再新建连接
        if (socketMap.containsKey(uuid)) {
            // An existing key has its old socket closed first; the put below then replaces it in
            // the map.
            stopSocket(uuid);
        }
        logger.d("--->创建socket连接：uuid：" + uuid + "，ip：" + ip + "，port：" + port);
        //实例化socket
        Socket socket = new Socket();
        socket.setUuid(uuid);
        socket.setIp(ip);
        socket.setPort(port);
        //设置连接回调。用于监听连接状态，异常状态以及消息接受
        socket.setSocketListener(listener);
        // An interval of 0 comes from the overload without an interval.
        socket.setHeartbeatInterval(interval);
        //启动socket服务
        socket.start();
        //将新建的socket放入map中
        socketMap.put(uuid, socket);
        // Returning the key lets callers of the generated-key overload address the new socket
        // later.
        return uuid;
    }

    public String createSocket(String uuid, String ip, int port, SocketListener listener) {
        return createSocket(uuid, ip, port, 0, listener);
    }

    /**
     * 若未传入uuid，则通过{@link UUIDUtil#generator()}生成
     *
     * @param ip
     * @param port
     * @param listener
     */
    public String createSocket(String ip, int port, SocketListener listener) {
        // The generated key is returned so the caller can use it in every later call.
        return createSocket(UUIDUtil.generator(), ip, port, listener);
    }

    /**
     * 关闭socket
     */
    public void stopSocket(String uuid) {
        //取出对应的socket，若没有则直接不处理
        socket = socketMap.get(uuid);
        if (socket == null) {
            logger.e("--->该socket为null，无法关闭,uuid：" + uuid);
            return;
        }
        //关闭socket
        socket.close();
        // The entry stays in the map after closing, so getSocket still returns it and
        // serverReconnect can restart it.
        logger.d("--->成功关闭Socket，uuid：" + uuid);
    }

    /**
     * 获取socket
     *
     * @param uuid
     */
    public Socket getSocket(String uuid) {
        // Returns null for an unknown key.
        return socketMap.get(uuid);
    }


    /**
     * socket连接成功
     */
    public void serviceConnected(String uuid) {
        logger.d("--->socket连接成功，uuid：" + uuid);
        //取出对应的socket，若没有则直接不处理
        socket = socketMap.get(uuid);
        if (socket == null) {
            logger.e("--->该socket为null,uuid：" + uuid);
            return;
        }
        //标记为已连接状态
        socket.setConnecting(true);
        //重置重连次数
        socket.setReconnectCount(1);
        //标记为未开始重连
        socket.setReconnecting(false);
        // With the count reset to 1, the limit check in serverReconnect passes for counts 1
        // through 24, so up to 24 delayed restarts run before it stops scheduling more.
        if (socket.getSocketListener() != null) {
            //上报上层服务连接成功
            socket.getSocketListener().onConnected();
        }
        if (socket.getListenerQueue() != null) {
            //启动listenerQueue
            socket.getListenerQueue().onStart();
        }
        // The heartbeat starts last, after the listener is told and the queue is started.
        if (socket.getHeartBeatManager() != null) {
            //启动心跳
            socket.getHeartBeatManager().doStart();
        } else {
            logger.e("--->心跳服务启动失败，heartBeatManager为空，uuid：" + uuid);
        }
    }

    /**
     * socket异常
     *
     * @param message 异常信息
     */
    public void socketException(String message, String uuid) {
        logger.e("socket异常，uuid：" + uuid);
        //取出对应的socket，若没有则直接不处理
        socket = socketMap.get(uuid);
        if (socket == null) {
            logger.e("--->该socket为null,uuid：" + uuid);
            return;
        }
        //上报异常
        if (socket.getSocketListener() != null) {
            // Clearing the reconnecting flag before serverReconnect keeps the delayed task from
            // being skipped by its in-progress guard.
            socket.getSocketListener().onError(message);
        }
        //标记为未开始重连
        socket.setReconnecting(false);
        //服务重连
        serverReconnect(uuid);
    }

    /**
     * 服务重新连接
     */
    public void serverReconnect(final String uuid) {
        //取出对应的socket，若没有则直接不处理
        socket = socketMap.get(uuid);
        if (socket != null) {
            // A socket still flagged as connected is closed before its restart is scheduled.
            if (socket.isConnecting()) {
                socket.close();
            }
            // The count is checked before scheduling; the delayed task increments it, so with a
            // limit of 24 the call made at count 25 stops.
            if (socket.getReconnectCount() > MAX_RECONNECT_COUNT) {
                //重连失败或重连次数过多
                socket.setReconnecting(false);
                logger.e("--->重连失败，已达到最大重连次数，uuid：" + uuid);
                return;
            }
            logger.d("--->5秒后开始第" + socket.getReconnectCount() + "次重连，uuid：" + uuid);
            //保存本次要重连的socket，避免延时期间当前socket被其他连接替换
            final Socket reconnectSocket = socket;
            // The timer fires once on the main thread, map does the restart work, and subscribe is
            // called with no error handler.
            Observable.timer(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .map(new Func1<Long, Object>() {
                        @Override
                        public Object call(Long aLong) {
                            logger.d("--->开始重连，uuid：" + uuid);
                            // If another restart is already marked in progress, this one does
                            // nothing and the count is not increased.
                            if (reconnectSocket.isReconnecting()) {
                                logger.e("--->正在重连中...");
                                return null;
                            }
                            //标记为重连状态
                            reconnectSocket.setReconnecting(true);
                            //重连次数加1
                            reconnectSocket.setReconnectCount(reconnectSocket.getReconnectCount() + 1);
                            //重新启动
                            reconnectSocket.start();
                            return null;
                        }
                    }).subscribe();
        } else {
            logger.e("--->重连失败，该socket为null，uuid：" + uuid);
        }
    }

    /**
     * 服务断开连接
     */
    public void serverDisconnect(String uuid) {
        //取出对应的socket，若没有则直接不处理
        socket = socketMap.get(uuid);
        if (socket == null) {
            logger.e("--->该socket为null无法断开连接,uuid：" + uuid);
            return;
        }
        // onDisconnected is only reported when the socket was flagged as connected; the socket is
        // closed either way and stays in the map.
        if (socket.getSocketListener() != null && socket.isConnecting()) {
            //上报上层服务断开连接
            socket.getSocketListener().onDisconnected();
        }
        //关闭socket
        socket.close();
        logger.e("--->socket断开连接，uuid：" + uuid);
    }
}
