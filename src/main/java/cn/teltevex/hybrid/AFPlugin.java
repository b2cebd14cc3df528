/*
 * Base class for native plugins that JavaScript calls by service name. Every hook does nothing or
 * returns "false" until a subclass overrides it. PluginManager creates an instance by reflection
 * and calls privateInit once to bind the service name and engine. On later lookups it calls
 * switchEngine instead. onDestroy ends in onEngineDestroy, which drops the engine reference.
 */
package cn.teltevex.hybrid;

import android.content.Intent;

/**
 * 封装的插件类
 */
public class AFPlugin {

    /**
     * 当前插件服务名
     */
    private String serviceName;

    /**
     * webView引擎
     */
    public WebViewEngine engine;

    public final void privateInit(String serviceName, WebViewEngine engine) {
        this.serviceName = serviceName;
        this.engine = engine;

        // pluginInit runs after both fields are set, so overrides can already use getServiceName()
        // and engine.
        pluginInit();
    }

    public void pluginInit() {

    }

    public final void switchEngine(WebViewEngine engine) {
        this.engine = engine;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void execute() {

    }

    public String execute(String action, String data, CallbackManager callback) {
        return "false";
    }

    public String executeSync(String action, String data) {
        return "false";
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onEngineDestroy() {
        engine = null;
    }

    public void onDestroy() {
        onEngineDestroy();
    }
}
