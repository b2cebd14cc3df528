/*
 * Request callback contract: a result on success, a failure, or a timeout.
 */
package cn.teltevex.aflibraries.network.socket.callback;

/**
 * 事件监听接口
 * @param <T>
 */
public interface Listener<T> {

    void onSuccess(T t);

    void onFailed();

    void onTimeout();

}
