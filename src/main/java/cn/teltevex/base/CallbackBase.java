/*
 * Generic callback contract: onSuccess receives a typed result, onFailed receives an error
 * message.
 */
package cn.teltevex.base;

/**
 * Callback基类
 * @param <T> 成功回调泛型
 */
public interface CallbackBase<T> {
    void onSuccess(T object);
    void onFailed(String msg);
}
