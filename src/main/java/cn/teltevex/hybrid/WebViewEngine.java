/*
 * Contract that a WebView host offers to the plugin layer. It loads pages or scripts, exposes the
 * WebView and its Activity, delivers plugin results to a JS callback id, shows or hides
 * full-screen custom views, and starts activities for a plugin. The nested Client declares the
 * same callback set as WebViewListener, covering page, error, SSL, title and custom events.
 */
package cn.teltevex.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * 与Plugins交互接口
 */
public interface WebViewEngine {

    interface Client {

        WebResourceResponse shouldInterceptRequest(WebView view, String url);

        boolean shouldOverrideUrlLoading(WebView view, String url);

        boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageCommitVisible(WebView view, String url);

        void onPageFinished(WebView view, String url);

        void onShareEnable(boolean shareEnable);

        void onReceivedIcon(WebView view, Bitmap icon);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error);

        void onReceiveTitle(WebView view, String title);

        void onCustomMessage(String event, Object... args);
    }

    // 初始化
    void init();

    void loadUrl(String s);

    WebView getWebView();

    Activity getActivity();

    /**
     * CallbackManager sends every plugin result through here, paired with the callbackId it was
     * created with.
     */
    void sendPluginResult(PluginResult callbackContext, String callbackId);

    void showCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback);

    void startActivityForResult(AFPlugin plugin, Intent intent, int requestCode);

    /**
     * NativeToJsMessageQueue calls this with a null callback on API 19 and above; below that it
     * uses loadUrl with a javascript: prefix.
     */
    void evaluateJavascript(String js, ValueCallback<String> callback);

    void hideCustomView();
}
