/*
 * Base Activity that hosts a hybrid page. onCreate loads the plugin configuration and starts the
 * local server. A subclass must then call start with its AFWebView, which creates the engine once,
 * attaches the listener and loads the start URL. The lifecycle callbacks restart the local server
 * on resume and stop it on destroy, where the engine and WebView are also torn down. Activity
 * results go to the engine, and Back walks WebView history before leaving the Activity.
 */
package cn.teltevex.hybrid;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.teltevex.aflibraries.components.AFActivity;
import cn.teltevex.hybrid.engine.AFWebView;
import cn.teltevex.hybrid.engine.AFWebViewEngine;
import cn.teltevex.hybrid.net.LocalServerManager;

/**
 * Hybrid APP WebView基类Activity
 */
public class AFWebViewActivity extends AFActivity {

    protected AFWebViewEngine engine;

    private AFWebView mWebView;
    /**
     * Used when start gets a null or empty URL; a non-empty URL replaces this value and stays for
     * later calls.
     */
    private String mStartUrl = "file:///android_asset/www/index.html";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configuration is read before any page can run, because PluginManager resolves every
        // plugin name through PluginConfigManager.
        PluginConfigManager.getInstance().initConfig();
        LocalServerManager.getInstance().start();
    }

    protected void start(@NonNull AFWebView webView) {
        start(webView, null, null);
    }

    protected void start(@NonNull AFWebView webView, @Nullable String startUrl) {
        start(webView, startUrl, null);
    }

    protected void start(@NonNull AFWebView webView, @Nullable String startUrl, @Nullable WebViewListener listener) {
        if (webView == null) {
            throw new NullPointerException("AFWebView is null");
        }

        mWebView = webView;

        // The engine is built only on the first call and bound to that first webView; later calls
        // reuse it and only change the listener and the loaded URL.
        if (engine == null) {
            engine = new AFWebViewEngine(webView, this);
            engine.init();
        }

        if (!TextUtils.isEmpty(startUrl)) {
            mStartUrl = startUrl;
        }

        engine.setWebViewListener(listener);
        engine.start(mStartUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Started again on every resume; onPause leaves it running, and only onDestroy stops it.
        LocalServerManager.getInstance().start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalServerManager.getInstance().stop();

        // The engine is destroyed and nulled before the WebView, so an activity result arriving
        // afterwards finds no engine and is ignored.
        if (engine != null) {
            engine.onDestroy();
            engine = null;
        }

        if (mWebView != null) {
            // destroy()之前移除所有View
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (engine != null) {
            engine.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Before start has attached a WebView, Back behaves as in a plain Activity.
        if (mWebView == null) {
            super.onBackPressed();
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
