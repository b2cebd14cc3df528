/*
 * Eagerly created singleton counter. make is synchronized, so concurrent senders never get the
 * same number within one cycle.
 */
package cn.teltevex.aflibraries.network.socket.support;

/**
 * 生成包头的seqnum，用来追踪请求与回执
 */
public class SequenceNumberMaker {

    private static SequenceNumberMaker instance = new SequenceNumberMaker();

    private short seqnum = 0;

    public static SequenceNumberMaker getInstance() {
        return instance;
    }

    /**
     * 依次给出1到Short.MAX_VALUE，之后从1重新开始：ListenerQueue只登记大于0的seqnum
     */
    public synchronized short make() {
        // Example: after 32767 the next value is 1, so 0 and negative values are never returned.
        seqnum = seqnum == Short.MAX_VALUE ? 1 : (short) (seqnum + 1);
        return seqnum;
    }
}
