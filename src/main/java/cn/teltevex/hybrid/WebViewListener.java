/*
 * Adapter with empty defaults for WebView page events. A subclass overrides only what it needs and
 * passes the instance to AFWebViewActivity.start, which hands it to the engine.
 */
package cn.teltevex.hybrid;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * WebView监听器抽象类
 */
@SuppressWarnings("unused")
public abstract class WebViewListener {

    public static final String EVENT_PROGRESS_CHANGE = "progressChange";

    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        // Returning null leaves the request to the WebView's normal loading.
        return null;
    }

    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning false lets the WebView load the URL itself rather than treating it as handled.
        return false;
    }

    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        return false;
    }

    public void onPageStarted(WebView webView, String url, Bitmap favicon) {

    }

    public void onPageCommitVisible(WebView webView, String url) {

    }

    public void onPageFinished(WebView webView, String url) {

    }

    public void onShareEnable(boolean shareEnable) {

    }

    public void onReceivedIcon(WebView view, Bitmap icon) {

    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    /**
     * @param webView WebView对象
     * @param sslErrorHandler handler对象
     * @param sslError error
     */
    public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler,
                                   SslError sslError) {

    }

    public void onReceiveTitle(WebView webView, String title) {

    }

    /**
     * Generic hook for events with no dedicated method; the meaning of args depends on the event
     * name.
     */
    public void onCustomMessage(String event, Object... args) {

    }
}
