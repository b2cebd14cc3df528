/*
 * Callback contract reporting when skin package loading starts, succeeds or fails.
 */
package cn.teltevex.aflibraries.skinloader.listener;

/**
 * 加载皮肤包回调
 *
 */
public interface ILoaderListener {

    void onStart();

    /**
     * 皮肤包加载成功
     */
    void onSuccess();

    /**
     * 皮肤包加载失败
     */
    void onFailed();
}
