/*
 * Callbacks ActivityListener invokes when its started-activity count returns to zero or leaves
 * zero.
 */
package cn.teltevex.aflibraries.components;

/**
 * 前后台监听注册
 */
public interface ForeOrBackRegister {
    void changeToBackground();

    void changeToForeground();
}
