/*
 * Relays page lifecycle, navigation, request interception, error and SSL callbacks from WebView to
 * engine.client, checking for a client on every call. Without a client, navigations are not
 * overridden and requests load normally.
 */
package cn.teltevex.hybrid.engine;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 把WebView事件交给引擎的client；页面加载完成后初始化js环境。
 * 引擎销毁后client为null，事件不再转发
 */
public class AFWebViewClient extends WebViewClient {

    private AFWebViewEngine engine;

    public AFWebViewClient(AFWebViewEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (engine.client != null) {
            engine.client.onPageStarted(view, url, favicon);
        }
    }

    @TargetApi(23)
    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        if (engine.client != null) {
            engine.client.onPageCommitVisible(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (engine.client != null) {
            // initEnv runs before the client's onPageFinished, so the client sees the prepared
            // environment; with no client initEnv is skipped too.
            engine.initEnv();
            engine.client.onPageFinished(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // false lets WebView load the URL itself.
        return engine.client != null && engine.client.shouldOverrideUrlLoading(view, url);
    }

    @TargetApi(24)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return engine.client != null && engine.client.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // null makes WebView fetch the resource normally; this callback runs off the UI thread.
        return engine.client == null ? null : engine.client.shouldInterceptRequest(view, url);
    }

    /**
     * API 23起WebView的另一重载对主框架错误也会调用到这里
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (engine.client != null) {
            engine.client.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * 由client决定proceed或cancel
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // super is not called because its default cancels the load; the decision to proceed or
        // cancel rests with the client.
        if (engine.client != null) {
            engine.client.onReceivedSslError(view, handler, error);
        }
    }
}
