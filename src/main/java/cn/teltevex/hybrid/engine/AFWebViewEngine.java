/*
 * Drives an AFWebView for a hybrid page and acts as the engine that plugins and the view call back
 * into. URL loads and script calls are posted to the view's own thread, and plugin results leave
 * through a NativeToJsMessageQueue. Page events reach an optional WebViewListener through
 * EngineClient, with request interception and URL overriding each gated by a switch. The engine
 * also shows a page's custom view fullscreen over the window decor and hands activity results back
 * to the plugin that last started an activity. init() must follow the constructor before
 * resourceApi exists, and onDestroy() clears most references, so the engine is not reusable
 * afterward.
 */
package cn.teltevex.hybrid.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.AFResourceApi;
import cn.teltevex.hybrid.NativeToJsMessageQueue;
import cn.teltevex.hybrid.PluginManager;
import cn.teltevex.hybrid.PluginResult;
import cn.teltevex.hybrid.WebViewEngine;
import cn.teltevex.hybrid.WebViewListener;

/**
 * @Project: AFWebViewEngine
 * @Description: 基于AFWebView的WebViewEngine
 */

public class AFWebViewEngine implements WebViewEngine {
    /**
     * Target for every EngineClient relay; it may be null, and each relay checks it before
     * forwarding.
     */
    private WebViewListener webViewListener;
    /**
     * Becomes true only in initEnv, and only after the script is queued, not after it has run.
     */
    private boolean isInitializeEnv = false; //是否已初始化js环境
    /**
     * Both switches start false, so EngineClient returns null and false, leaving the WebView's
     * default handling in place, until a setter turns them on.
     */
    private boolean shouldInterceptRequest = false; // shouldInterceptRequest开关控制
    private boolean shouldOverrideUrlLoading = false; // shouldOverrideUrlLoading开关控制
    private AFWebView webView;
    private Activity activity;
    private NativeToJsMessageQueue nativeToJsMessageQueue;
    /**
     * Only one pending plugin is kept, so a second startActivityForResult replaces the first, and
     * it is not cleared after a result is delivered.
     */
    private AFPlugin callback;

    /******************** webview所需方法 *******************************/
    private View customView;

    /**
     * 在addView时，FrameLayout.LayoutParams参数设置平铺全屏,可使视频平铺全屏
     */
    private final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup
            .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * 全屏容器
     */
    private FrameLayout fullscreenContainer;
    /**
     * 全屏视频的回调
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    /******************** webviewEngine所需方法 *******************************/
    public EngineClient client = new EngineClient();
    /**
     * Stays null until init() runs.
     */
    public AFResourceApi resourceApi;

    /**
     * The queue is created here with this engine, so sendPluginResult works before init(), but
     * loading a page still needs init() first.
     */
    public AFWebViewEngine(AFWebView webView, Activity activity) {
        this.isInitializeEnv = false;
        this.webView = webView;
        this.activity = activity;
        this.nativeToJsMessageQueue = new NativeToJsMessageQueue(this);
    }

    public void start(String url) {
        loadUrl(url);
    }

    public void setWebViewListener(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    @Override
    public void init() {
        this.webView.init(this);
        // Built after the view is initialised, using the shared PluginManager singleton.
        resourceApi = new AFResourceApi(activity, PluginManager.getInstance());
    }

    public void switchPluginEngine() {
        // Registers this engine with the shared PluginManager singleton.
        PluginManager.getInstance().init(this);
    }


    /**
     * 初始化js环境
     */
    void initEnv() {
        Logger.getLogger().d("--->初始化环境");
        // Goes through loadUrl as a javascript: URL, so it is posted and runs later; the flag
        // below is set before the script has executed.
        loadUrl("javascript:" + "initEnv('Android')");
        isInitializeEnv = true;
    }

    @Override
    public void loadUrl(final String url) {
        // Empty input and the literal strings "undefined" and "null" are dropped silently.
        if (TextUtils.isEmpty(url) || url.equals("undefined") || url.equals("null")) {
            return;
        }
        // View.post runs the load on the UI thread, so callers on any thread may use this, and the
        // method returns before loading begins.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void evaluateJavascript(final String js, final ValueCallback<String> callback) {
        if (TextUtils.isEmpty(js) || js.equals("undefined") || js.equals("null")) {
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The view can be nulled by onDestroy between posting and running.
                if (webView == null) {
                    return;
                }
                // evaluateJavascript exists only from API 19; below it the call is just logged and
                // the callback is never invoked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(js, callback);
                } else {
                    Logger.getLogger().e("--->当前版本不支持evaluateJavascript方式调用js");
                }
            }
        });
    }

    @Override
    public void sendPluginResult(PluginResult result, String callbackId) {
        // Results are not evaluated here; the queue decides how and when they reach the page.
        nativeToJsMessageQueue.addPluginResult(result, callbackId);
    }

    /**
     * activity跳转
     *
     * @param callback
     * @param intent
     * @param requestCode
     */
    @Override
    public void startActivityForResult(AFPlugin callback, Intent intent, int requestCode) {
        // The plugin is stored even if the activity is missing, so it can still receive a later
        // result.
        this.callback = callback;
        if (this.activity != null) {
            this.activity.startActivityForResult(intent, requestCode);
        } else {
            Logger.getLogger().e("--->activity is null");
        }
    }

    /**
     * activity的回调接收方法
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.callback != null) {
            this.callback.onActivityResult(requestCode, resultCode, data);
            // Returns true only when a stored plugin took the result; false tells the caller
            // nobody handled it.
            return true;
        } else {
            Logger.getLogger().e("--->callback is null");
        }
        return false;
    }

    public void onDestroy() {
        // Identifies this engine to the PluginManager by its hashCode.
        PluginManager.getInstance().onDestroy(hashCode());
        if (webView != null) {
            try {
                // Blanks the page and history before detaching and destroying the view; if the
                // view has no parent, removeView throws, the remaining steps are skipped and
                // webView stays non-null.
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.removeAllViews();
                webView.onDestroy();
                webView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (nativeToJsMessageQueue != null) {
            nativeToJsMessageQueue.release();
        }
        // After these assignments client and activity are null, so later calls to the engine or
        // its client can fail.
        client = null;
        webViewListener = null;
        mCustomViewCallback = null;
        activity = null;
        callback = null;
        nativeToJsMessageQueue = null;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public AFWebView getWebView() {
        return webView;
    }

    public boolean isInitializeEnv() {
        return isInitializeEnv;
    }

    public boolean isShouldInterceptRequest() {
        return shouldInterceptRequest;
    }

    public void setShouldInterceptRequest(boolean shouldInterceptRequest) {
        this.shouldInterceptRequest = shouldInterceptRequest;
    }

    public boolean isShouldOverrideUrlLoading() {
        return shouldOverrideUrlLoading;
    }

    public void setShouldOverrideUrlLoading(boolean shouldOverrideUrlLoading) {
        this.shouldOverrideUrlLoading = shouldOverrideUrlLoading;
    }

    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view is shown at a time; a second request is declined at once by telling
        // its callback the view is already hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        activity.getWindow().getDecorView();
        // The decor is cast to FrameLayout so the black holder can be layered over the whole
        // window with COVER_SCREEN_PARAMS.
        FrameLayout decor = (FrameLayout) this.activity.getWindow().getDecorView();
        fullscreenContainer = new AFWebViewEngine.FullscreenHolder(activity);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        mCustomViewCallback = callback;
    }

    @Override
    public void hideCustomView() {
        // A no-op when nothing is shown, so duplicate hide calls are harmless.
        if (customView == null) {
            return;
        }
        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) this.activity.getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        // The WebView is told the view is hidden only after the holder is removed, then made
        // visible again.
        mCustomViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置是否显示状态栏
     *
     * @param visible
     */
    private void setStatusBarVisibility(boolean visible) {
        // setFlags with mask FLAG_FULLSCREEN changes only that bit: 0 clears it and shows the
        // status bar, the flag sets it and hides it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * @Description: 和 webviewEngine 交互的client
     */
    public class EngineClient implements WebViewEngine.Client {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (webViewListener != null) {
                webViewListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            if (webViewListener != null) {
                webViewListener.onPageCommitVisible(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (webViewListener != null) {
                webViewListener.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (webViewListener != null) {
                webViewListener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceiveTitle(WebView view, String title) {
            if (webViewListener != null) {
                webViewListener.onReceiveTitle(view, title);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap bitmap) {
            if (webViewListener != null) {
                webViewListener.onReceivedIcon(view, bitmap);
            }
        }

        @Override
        public void onShareEnable(boolean enable) {
            if (webViewListener != null) {
                webViewListener.onShareEnable(enable);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (webViewListener != null) {
                webViewListener.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public void onCustomMessage(String message, Object... arg) {
            if (webViewListener != null) {
                webViewListener.onCustomMessage(message, arg);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // With the switch off this returns null even when a listener exists, so the WebView
            // loads the resource itself.
            if(webViewListener != null && shouldInterceptRequest){
                return webViewListener.shouldInterceptRequest(view,url);
            }
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView follow the URL itself.
            if(webViewListener != null && shouldOverrideUrlLoading){
               return webViewListener.shouldOverrideUrlLoading(view,url);
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Same gate as the String overload, for the request-based callback.
            if(webViewListener != null && shouldOverrideUrlLoading){
                return webViewListener.shouldOverrideUrlLoading(view,request);
            }
            return false;
        }
    }

    /**
     * @Project: 全屏容器界面
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            // Black backdrop behind the fullscreen video.
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consumes every touch so nothing reaches the views underneath the holder.
            return true;
        }
    }

}
