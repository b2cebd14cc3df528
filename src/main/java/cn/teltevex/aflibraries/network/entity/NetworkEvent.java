package cn.teltevex.aflibraries.network.entity;

/**
 * 网络事件，通过EventBus发送
 */
public class NetworkEvent {

    public enum Event {
        /** 认证Token过期（服务器返回401） */
        TOKEN_EXPIRED
    }

    private final Event event;

    public NetworkEvent(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }
}
