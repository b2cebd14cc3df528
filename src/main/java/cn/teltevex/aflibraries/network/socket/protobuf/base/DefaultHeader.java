/*
 * Builds a request header preset with version 0x06, flag 0, reserved 0x30 and a new sequence
 * number, narrowing the given service and command IDs to short.
 */
package cn.teltevex.aflibraries.network.socket.protobuf.base;

import cn.teltevex.aflibraries.network.socket.support.SequenceNumberMaker;

public class DefaultHeader extends Header {

    /**
     * 设置包头各字段的默认值
     *
     * @param serviceId
     * @param commandId
     */
    public DefaultHeader(int serviceId, int commandId) {
        setVersion((short) 0x06);
        setFlag((short) 0x0);
        setServiceId((short) serviceId);
        setCommandId((short) commandId);
        setSeqnum(SequenceNumberMaker.getInstance().make());
        setReserved((short) 0x30);
    }

}
