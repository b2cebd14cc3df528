package cn.teltevex.aflibraries.skinloader.listener;

/**
 * Observer contract: listeners attach, and notifySkinUpdate triggers onThemeUpdate on each one.
 */
public interface ISkinLoader {

    /**
     * 订阅皮肤更改广播
     *
     * @param pSkinUpdate 更新监听之后调用onThemeUpdate()
     */
    void attach(ISkinUpdate pSkinUpdate);

    /**
     * 取消订阅皮肤更改广播
     *
     * @param pSkinUpdate 更新监听之后调用onThemeUpdate()
     */
    void detach(ISkinUpdate pSkinUpdate);

    /**
     * 发布皮肤更改广播
     */
    void notifySkinUpdate();
}
