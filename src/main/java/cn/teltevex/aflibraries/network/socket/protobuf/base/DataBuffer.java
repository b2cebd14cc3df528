/*
 * Thin wrapper that passes int, short and byte reads and writes to a Netty ChannelBuffer, each of
 * which moves that buffer's reader or writer index. getOrignalBuffer returns the same underlying
 * buffer, not a copy.
 */
package cn.teltevex.aflibraries.network.socket.protobuf.base;

import org.jboss.netty.buffer.ChannelBuffer;

/**
 * 包装Netty的ChannelBuffer，按网络字节序读写包头和包体
 */
public class DataBuffer {

    private ChannelBuffer buffer;

    public DataBuffer(ChannelBuffer buffer) {
        this.buffer = buffer;
    }

    public ChannelBuffer getOrignalBuffer() {
        return buffer;
    }

    public int readInt() {
        return buffer.readInt();
    }

    public short readShort() {
        return buffer.readShort();
    }

    public void writeInt(int value) {
        buffer.writeInt(value);
    }

    public void writeShort(short value) {
        buffer.writeShort(value);
    }

    public void writeBytes(byte[] bytes) {
        buffer.writeBytes(bytes);
    }
}
