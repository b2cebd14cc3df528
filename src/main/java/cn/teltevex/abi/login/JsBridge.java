/*
 * Declares the single callback switchVedioPage, with no arguments or result.
 */
package cn.teltevex.abi.login;

public interface JsBridge {
    void switchVedioPage();
}
