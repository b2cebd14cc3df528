/*
 * Event wrapper for a network event kind; the constructor ignores its argument, so instances carry
 * no state.
 */
package cn.teltevex.aflibraries.network.entity;

/**
 * 网络事件（EventBus 2发出）
 */
public class NetworkEvent {

    public enum Event {
        TOKEN_EXPIRED
    }

    public NetworkEvent(Event event) {
    }
}
