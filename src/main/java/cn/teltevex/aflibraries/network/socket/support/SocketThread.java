/*
 * Runs one Netty 3 client connection on its own thread: run connects, blocks until the channel
 * closes, then releases Netty's thread pools. Incoming bytes are framed by the length field and
 * decoded into a Header. Text packets become a UTF-8 string; all others go to SocketManager as the
 * raw event. close, fail and channelClosed share the finished flag, so at most one
 * end-of-connection report reaches SocketManager, and close sets it first so a deliberate close is
 * never reported.
 */
package cn.teltevex.aflibraries.network.socket.support;

import cn.teltevex.aflibraries.network.socket.config.Constant;
import cn.teltevex.aflibraries.network.socket.manager.SocketManager;
import cn.teltevex.aflibraries.network.socket.protobuf.base.DataBuffer;
import cn.teltevex.aflibraries.network.socket.protobuf.base.DefaultHeader;
import cn.teltevex.aflibraries.network.socket.protobuf.base.Header;
import cn.teltevex.aflibraries.utils.Logger;

import com.google.protobuf.GeneratedMessageLite;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;

/**
 * 一次socket连接（Netty 3客户端）：连接ip:port，按包头的length拆包，
 * 把连接成功、收到的包、服务器断开和异常交给SocketManager
 */
public class SocketThread extends Thread {

    //文本消息的包头不属于任何protobuf服务
    private static final short TEXT_SERVICE_ID = 0;
    private static final short TEXT_COMMAND_ID = 0;
    /**
     * A frame longer than 1 MiB makes the frame decoder raise an error, which arrives in
     * exceptionCaught and ends the connection.
     */
    private static final int MAX_PACKET_LENGTH = 1024 * 1024;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private Logger logger = Logger.getLogger();

    private final String uuid;
    private final String ip;
    private final int port;

    private volatile Channel channel;
    private volatile boolean connected;
    //连接结束（close()或第一次出错/断开）后置为true，每次连接的结束只上报一次
    private final AtomicBoolean finished = new AtomicBoolean(false);

    public SocketThread(String uuid, String ip, int port) {
        this.uuid = uuid;
        this.ip = ip;
        this.port = port;
    }

    @Override
    public void run() {
        ClientBootstrap bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        // A connect attempt gives up after 5 seconds. connected is still false then, so whichever
        // of exceptionCaught or channelClosed runs first reports the failure.
        bootstrap.setOption("connectTimeoutMillis", 5000);
        bootstrap.setOption("tcpNoDelay", true);
        bootstrap.setOption("keepAlive", true);
        // The decoder reads the 4-byte length at offset 0. That length already counts its own 4
        // bytes, hence the -4 adjustment. Nothing is stripped, so each frame still starts with the
        // full header; for example a length of 21 gives one 21-byte frame.
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() {
                //包头前4个字节是整个包的长度（含包头）
                return Channels.pipeline(new LengthFieldBasedFrameDecoder(MAX_PACKET_LENGTH, 0, 4, -4, 0),
                        new PacketHandler());
            }
        });
        // connect returns at once, so channel is stored before the handshake finishes;
        // channelConnected stores it again.
        channel = bootstrap.connect(new InetSocketAddress(ip, port)).getChannel();
        // If close ran before channel was assigned, it found null and closed nothing, so the new
        // channel is closed here instead.
        if (finished.get()) {
            channel.close();
        }
        // Blocks this thread until the channel closes for any reason; only after that are the
        // executor threads released.
        channel.getCloseFuture().awaitUninterruptibly();
        bootstrap.releaseExternalResources();
    }

    public boolean sendRequest(String message) {
        byte[] body = message.getBytes(UTF_8);
        Header header = new DefaultHeader(TEXT_SERVICE_ID, TEXT_COMMAND_ID);
        // The length covers the header plus the UTF-8 bytes, e.g. 16 + 2 = 18 for "hi".
        header.setLength(Constant.PROTOCOL_HEADER_LENGTH + body.length);
        return write(header, body);
    }

    public boolean sendRequest(GeneratedMessageLite request, Header header) {
        // The caller's header must already carry the full packet length, because encode writes it
        // unchanged.
        return write(header, request.toByteArray());
    }

    private boolean write(Header header, byte[] body) {
        // Read once into a local because the volatile channel may be replaced or closed by another
        // thread.
        Channel current = channel;
        if (current == null || !current.isConnected()) {
            logger.e("--->socket未连接，无法发送，uuid：" + uuid);
            return false;
        }
        DataBuffer buffer = header.encode();
        buffer.writeBytes(body);
        // Netty writes asynchronously, so true means the packet was queued, not that it was
        // delivered.
        current.write(buffer.getOrignalBuffer());
        return true;
    }

    /**
     * 关闭连接，不再上报
     */
    public void close() {
        // Set before closing so that the resulting channelClosed sees finished and reports
        // nothing.
        finished.set(true);
        Channel current = channel;
        if (current != null && current.isOpen()) {
            current.close();
        }
    }

    private void fail(Channel failed, String message) {
        // compareAndSet lets only the first failure close the channel and report; later errors on
        // the same connection are dropped.
        if (finished.compareAndSet(false, true)) {
            failed.close();
            SocketManager.getInstance().socketException(message, uuid);
        }
    }

    private class PacketHandler extends SimpleChannelUpstreamHandler {

        @Override
        public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
            // Marks that the handshake succeeded, so a later close counts as a server disconnect
            // rather than a failed connect.
            connected = true;
            channel = e.getChannel();
            // A close that raced with the handshake suppresses the connected report.
            if (!finished.get()) {
                SocketManager.getInstance().serviceConnected(uuid);
            }
        }

        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
            ChannelBuffer packet = (ChannelBuffer) e.getMessage();
            Header header = new Header();
            // Decoding a duplicate leaves the packet's own reader index at the header start, so
            // the whole frame stays readable afterwards.
            header.decode(new DataBuffer(packet.duplicate()));
            if (header.getServiceId() == TEXT_SERVICE_ID && header.getCommandId() == TEXT_COMMAND_ID) {
                // Example: readerIndex 0, a 16-byte header and writerIndex 21 give a 5-byte
                // string.
                int bodyIndex = packet.readerIndex() + Constant.PROTOCOL_HEADER_LENGTH;
                SocketManager.getInstance().packetDispatch(uuid, packet.toString(bodyIndex, packet.writerIndex() - bodyIndex, UTF_8));
            } else {
                // Non-text packets are passed on as the raw event, and the frame inside it still
                // begins with the header.
                SocketManager.getInstance().packetDispatch(uuid, e);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
            // String.valueOf also copes with a null cause.
            fail(e.getChannel(), String.valueOf(e.getCause()));
        }

        @Override
        public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
            // If the handshake never completed, a close means the address could not be reached.
            if (!connected) {
                fail(e.getChannel(), "无法连接" + ip + ":" + port);
            } else if (finished.compareAndSet(false, true)) {
                //服务器断开了连接：上报并重连
                SocketManager.getInstance().serverDisconnect(uuid);
                SocketManager.getInstance().serverReconnect(uuid);
            }
        }
    }
}
