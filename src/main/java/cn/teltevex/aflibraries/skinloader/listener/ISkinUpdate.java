/*
 * Single-method callback for observers to react to a theme switch.
 */
package cn.teltevex.aflibraries.skinloader.listener;

/**
 * 模式切换监听
 *
 */
public interface ISkinUpdate {

    void onThemeUpdate();
}
