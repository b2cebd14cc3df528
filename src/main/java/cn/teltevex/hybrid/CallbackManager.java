/*
 * Binds one JavaScript callbackId to the engine so a plugin can answer a single call. Each success
 * or error helper wraps its payload in a PluginResult with the matching status and routes it
 * through sendPluginResult.
 */
package cn.teltevex.hybrid;

/**
 * JS调用Native方法回调管理器
 */
public class CallbackManager {

    /**
     * webView引擎
     */
    private WebViewEngine engine;

    /**
     * 从JS端传入的callbackId
     */
    private String callbackId;

    public CallbackManager(String callbackId, WebViewEngine engine) {
        this.callbackId = callbackId;
        this.engine = engine;
    }

    public void sendPluginResult(PluginResult result) {
        // Every helper funnels through here, so JS always receives the callbackId given at
        // construction; engine must not yet have been cleared by release().
        engine.sendPluginResult(result, callbackId);
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    public void successByJson(String jsonMessage) {
        // 2：JSON消息类型
        sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonMessage, 2));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    /**
     * 释放当前引用
     */
    public void release() {
        engine = null;
    }
}
