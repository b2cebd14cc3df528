/*
 * WebView subclass whose init enables JavaScript, DOM storage and file access, installs the
 * framework's view and chrome clients, exposes JsBridge to pages and binds PluginManager to the
 * engine. Each exec call from a page goes straight to the PluginManager singleton, and onDestroy
 * stops loading and removes the bridge.
 */
package cn.teltevex.hybrid.engine;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.teltevex.hybrid.PluginManager;

/**
 * Hybrid WebView：init时设置WebView并注册JS桥对象 AFBridge，
 * 页面通过 AFBridge.exec(service, action, data, callbackId) 调用插件，同步返回插件的返回值，
 * 异步结果经nativeCallback(...)回到页面
 */
public class AFWebView extends WebView {

    /** JS桥对象在页面中的名称 */
    public static final String JS_BRIDGE_NAME = "AFBridge";

    public AFWebView(Context context) {
        super(context);
    }

    public AFWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(AFWebViewEngine engine) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // https页面可访问本机同步服务 http://127.0.0.1:13131
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        setWebViewClient(new AFWebViewClient(engine));
        setWebChromeClient(new AFWebChromeClient(engine));
        // The interface becomes visible to JavaScript only from the next page load, so init must
        // run before loadUrl.
        addJavascriptInterface(new JsBridge(), JS_BRIDGE_NAME);
        PluginManager.getInstance().init(engine);
    }

    /**
     * 只做清理，由宿主调用destroy()
     */
    public void onDestroy() {
        stopLoading();
        // Removal takes effect for pages loaded afterward; the current page may still hold the
        // object.
        removeJavascriptInterface(JS_BRIDGE_NAME);
    }

    /**
     * 页面调用插件的入口，运行在WebView的JavaBridge线程
     */
    public static class JsBridge {

        @JavascriptInterface
        public String exec(String service, String action, String data, String callbackId) {
            // Whatever string the plugin manager returns is handed back to the page unchanged.
            return PluginManager.getInstance().exec(service, action, data, callbackId);
        }
    }
}
