/*
 * Holds the fixed packet header fields and converts them to and from a Netty buffer. encode writes
 * the fields in declaration order into a new dynamic buffer that the caller then appends the body
 * to. decode reads the same order back. The two methods must stay in step with each other and with
 * Constant.PROTOCOL_HEADER_LENGTH.
 */
package cn.teltevex.aflibraries.network.socket.protobuf.base;

import cn.teltevex.aflibraries.network.socket.config.Constant;

import org.jboss.netty.buffer.ChannelBuffers;

/**
 * 包头，共16字节：length（int，整个包的长度，含包头）、version、flag、serviceId、commandId、seqnum、reserved（均为short）
 */
public class Header {

    private int length;
    private short version;
    private short flag;
    private short serviceId;
    private short commandId;
    private short seqnum;
    private short reserved;

    public void setLength(int length) {
        this.length = length;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public void setFlag(short flag) {
        this.flag = flag;
    }

    public void setServiceId(short serviceId) {
        this.serviceId = serviceId;
    }

    public void setCommandId(short commandId) {
        this.commandId = commandId;
    }

    public void setSeqnum(short seqnum) {
        this.seqnum = seqnum;
    }

    public void setReserved(short reserved) {
        this.reserved = reserved;
    }

    public short getServiceId() {
        return serviceId;
    }

    public short getCommandId() {
        return commandId;
    }

    public short getSeqnum() {
        return seqnum;
    }

    /**
     * 写出包头，返回的buffer可继续写入包体
     */
    public DataBuffer encode() {
        // Initial capacity is the full packet length when one is set, so appending the body
        // usually needs no growth. An unset length of 0 falls back to the header size. The buffer
        // is dynamic, so capacity only affects allocation.
        DataBuffer buffer = new DataBuffer(ChannelBuffers.dynamicBuffer(Math.max(length, Constant.PROTOCOL_HEADER_LENGTH)));
        // length is written exactly as set, so it must already include the header; for example a
        // 5-byte body needs 16 + 5 = 21.
        buffer.writeInt(length);
        buffer.writeShort(version);
        buffer.writeShort(flag);
        buffer.writeShort(serviceId);
        buffer.writeShort(commandId);
        buffer.writeShort(seqnum);
        buffer.writeShort(reserved);
        return buffer;
    }

    /**
     * 读出包头，buffer随后停在包体的开头
     */
    public void decode(DataBuffer buffer) {
        // Reading moves the buffer's reader index past the 16 header bytes. That is why callers
        // that need the original position pass in a duplicate.
        length = buffer.readInt();
        version = buffer.readShort();
        flag = buffer.readShort();
        serviceId = buffer.readShort();
        commandId = buffer.readShort();
        seqnum = buffer.readShort();
        reserved = buffer.readShort();
    }
}
