/*
 * Routes WebView chrome events to the engine: progress, title and icon go to engine.client when
 * one is set, full-screen custom views are shown and hidden by the engine, and file picks start a
 * FileChooser. File choosing has two entry points, one with a single-Uri callback for older
 * WebViews and one with a Uri-array callback on API 21 and up; each passes the callback it has and
 * null for the other.
 */
package cn.teltevex.hybrid.engine;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.teltevex.hybrid.WebViewListener;
import cn.teltevex.hybrid.plugins.FileChooser;

/**
 * 把进度、标题、图标交给引擎的client，全屏视频由引擎显示，文件选择交给FileChooser
 */
public class AFWebChromeClient extends WebChromeClient {

    private AFWebViewEngine engine;

    public AFWebChromeClient(AFWebViewEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The client is checked on every event, so events arriving after it is cleared are
        // dropped.
        super.onProgressChanged(view, newProgress);
        if (engine.client != null) {
            engine.client.onCustomMessage(WebViewListener.EVENT_PROGRESS_CHANGE, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (engine.client != null) {
            engine.client.onReceiveTitle(view, title);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        if (engine.client != null) {
            engine.client.onReceivedIcon(view, icon);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // super is not called; the engine receives both the view and the callback that ends
        // full-screen mode.
        engine.showCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        engine.hideCustomView();
    }

    /**
     * Android 5.0以下的文件选择
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        new FileChooser(uploadMsg, null, TextUtils.isEmpty(acceptType) ? "*/*" : acceptType, engine).execute();
    }

    @TargetApi(21)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        String acceptType = acceptTypes != null && acceptTypes.length > 0 && !TextUtils.isEmpty(acceptTypes[0])
                ? acceptTypes[0] : "*/*";
        new FileChooser(null, filePathCallback, acceptType, engine).execute();
        // Returning true takes ownership of the callback, which WebView then expects to be invoked
        // by FileChooser.
        return true;
    }
}
