/*
 * Hosts the app's hybrid web interface: a main AFWebView driven by an AFWebViewEngine, plus a
 * splash picture, a first-run guide page, a loading overlay and an error page layered in the same
 * layout. start() builds the engine once and shows the loading overlay, and the two client classes
 * report page start, progress, finish and errors back into shared flags. Once the page and its
 * progress have both finished, onWebLoadFinished runs its one-time setup; errors go to
 * showErrorPage, which keeps the failing URL for the Retry button. Native code talks to the page
 * through callJSFunc, which posts script onto the UI thread, and the guide page calls back through
 * a JavaScript interface.
 */
package cn.teltevex.abi.home;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.R;
import cn.teltevex.abi.home.util.DirectoryUtil;
import cn.teltevex.abi.home.util.UrlUtil;
import cn.teltevex.abi.service.CheckNetWorkService;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.NetWorkUtil;
import cn.teltevex.abi.util.SharedPreferencesUtil;
import cn.teltevex.abi.util.StatusBarUtil;
import cn.teltevex.aflibraries.components.AFApplication;
import cn.teltevex.hybrid.PluginConfigManager;
import cn.teltevex.hybrid.engine.AFWebChromeClient;
import cn.teltevex.hybrid.engine.AFWebView;
import cn.teltevex.hybrid.engine.AFWebViewClient;
import cn.teltevex.hybrid.engine.AFWebViewEngine;
import cn.teltevex.wificonfig.plugins.BlePlugin;

import com.android.volley.common.VolleyHttpParamsEntity;
import com.android.volley.common.VolleyHttpService;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends UserAccountHelper {

    /**
     * Main content view; the engine, both clients and every callJSFunc script run against it.
     */
    @BindView(R.id.homeWebView)
    AFWebView webView;

    /**
     * Overlay showing the bundled loading page; setLoadingHTMLVisibility adds it to or removes it
     * from rlLayout.
     */
    @BindView(R.id.homeLoadingWebView)
    AFWebView homeLoadingWebView;

    /**
     * Shows the bundled guide page on first use only; the page closes it through hideLeadHTML.
     */
    @BindView(R.id.leadWebView)
    WebView leadWebView;

    /**
     * Two splash variants: hideStartPic shows one, picked by app name, and hides both after
     * minStayTime.
     */
    @BindView(R.id.fmlStart)
    FrameLayout fmlStart;

    @BindView(R.id.fmlStartToB)
    FrameLayout fmlStartToB;

    /**
     * Error page with the Retry button; it is added to rlLayout only while shown.
     */
    @BindView(R.id.fmlError)
    FrameLayout fmlError;

    /**
     * Set to true elsewhere so the next onPause leaves the web view running; onResume sets it back
     * to false, so it covers a single pause.
     */
    public static boolean showTextBook = false;
    /**
     * Created on the first start() call and released in onDestroy; callJSFunc recreates it through
     * start() when it is null.
     */
    private AFWebViewEngine engine;
    /**
     * Set by onPageFinished and cleared by onPageStarted; onBackPressed ignores the back key until
     * it is true.
     */
    private boolean isHTMLLoadFinished = false;
    private int webProgress = 0;
    /**
     * Ensures onWebLoadFinished's setup runs once per page load; onPageStarted clears it so the
     * next load can run it again.
     */
    private boolean webProgressEnd = false;
    private static HomeActivity instance;
    /**
     * Used twice: as the splash delay and as the base of the loading timeout. The retry path sets
     * it to 0.
     */
    private long minStayTime = 3000;
    /** Runs the loading page's timeout; one is pending at most. */
    private final Handler loadingHandler = new Handler();
    /**
     * URL that Retry loads again; showErrorPage overwrites it when it receives a non-null failing
     * URL.
     */
    private String loadFailUrl = ABIApplication.webUrl;

    /**
     * Set at the start of onCreate and never cleared here, so after onDestroy it still returns the
     * last instance.
     */
    public static HomeActivity getInstance() {
        return instance;
    }
    private RxPermissions rxPermissions;
    public RxPermissions getRxPermissions(){return rxPermissions;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so code reached from the superclass can already find
        // this instance through getInstance().
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        rxPermissions = new RxPermissions(this);
        // The preference holds "0" until the guide has been shown once; the else branch covers
        // every other stored value.
        String isFirstUse = (String) SharedPreferencesUtil.getData(AFApplication.applicationContext, SharedPreferencesUtil.KEY_SPLASH, "0");
        Log.i(TAG, "isFirstUse splash: " + isFirstUse);
        hideStartPic();
        if (isFirstUse.equals("0")) {
            leadWebView.setVisibility(View.VISIBLE);
            leadWebView.getSettings().setJavaScriptEnabled(true);
            // Registers this activity as "android" in the guide page's JavaScript, so the page can
            // call hideLeadHTML.
            leadWebView.addJavascriptInterface(this, "android");
            leadWebView.setWebViewClient(new WebViewClient());
            leadWebView.loadUrl("file:///android_asset/abi/lead.html");
            // The main page loads underneath while the guide is shown, so it is ready when the
            // guide closes. The flag is saved right away, so the guide is not shown again even if
            // the app exits before the guide is dismissed.
            start(webView, ABIApplication.webUrl);
            SharedPreferencesUtil.saveData(AFApplication.applicationContext, SharedPreferencesUtil.KEY_SPLASH, "1");
        } else {
            start(webView, ABIApplication.webUrl);
        }
    }

    private void hideStartPic() {
        Log.i(TAG, "hideStartPic: ");
        // An app name containing the app_name_tob string selects the fmlStartToB splash; any other
        // name gets fmlStart.
        if (CommonUtil.getAppName(this).contains(getString(R.string.app_name_tob))) {
            fmlStartToB.setVisibility(View.VISIBLE);
            fmlStart.setVisibility(View.GONE);
        } else {
            fmlStartToB.setVisibility(View.GONE);
            fmlStart.setVisibility(View.VISIBLE);
        }
        // The splash stays for minStayTime, 3000 ms by default. After a retry the value is 0, but
        // this runs only from onCreate.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                fmlStart.setVisibility(View.GONE);
                fmlStartToB.setVisibility(View.GONE);
            }
        }, minStayTime);
    }

    @JavascriptInterface
    public void hideLeadHTML() {
        Log.i(TAG, "hideLeadHTML: ");
        if (leadWebView != null) {
            // Methods annotated with @JavascriptInterface run on a WebView background thread, so
            // the visibility change is posted to the view's UI thread.
            leadWebView.post(new Runnable() {
                @Override
                public void run() {
                    leadWebView.setVisibility(View.GONE);
                }
            });
        }
    }

    @OnClick({R.id.btnRetry})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btnRetry:
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a connection the click does nothing, and the error page stays in
                        // place.
                        if (NetWorkUtil.hasNetWorkConnection(HomeActivity.this)) {
                            // Worked timing: this call arms the timeout with the old minStayTime,
                            // 3000 + 10000 = 13000 ms. minStayTime then drops to 0, and the
                            // setLoadingHTMLVisibility call inside start() cancels that timeout
                            // and re-arms it at 0 + 10000 = 10000 ms.
                            setLoadingHTMLVisibility("true");
                            minStayTime = 0;
                            start(webView, loadFailUrl);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Takes the string "true" to show the loading page. Any other value, including null, hides it.
     * Showing also arms a timeout: if the loading page is still visible after minStayTime + 10 s
     * (13 s by default, 10 s after a retry), the error page replaces it. Hiding or showing again
     * cancels the pending timeout.
     */
    public void setLoadingHTMLVisibility(String visible) {
        Log.i(TAG, "setLoadingHTMLVisibility: " + visible);
        if (homeLoadingWebView == null) {
            Log.i(TAG, "setLoadingHTMLVisibility homeLoadingWebView is null");
            return;
        }
        if ("true".equals(visible)) {
            fmlError.setVisibility(View.GONE);
            // The error view is removed from the layout, not just hidden, so the later
            // indexOfChild checks can tell whether it is attached.
            rlLayout.removeView(fmlError);
            if (rlLayout.indexOfChild(homeLoadingWebView) == -1) {
                rlLayout.addView(homeLoadingWebView);
            }
            homeLoadingWebView.setVisibility(View.VISIBLE);
            homeLoadingWebView.loadUrl("file:///android_asset/abi/loading.html");
            loadingHandler.removeCallbacksAndMessages(null);
            loadingHandler.postDelayed(new Runnable() {
                public void run() {
                    Log.i(TAG, "load html after 10s run: ");
                    try {
                        if (homeLoadingWebView.getVisibility() == View.VISIBLE) {
                            // showErrorPage(null) keeps the previous loadFailUrl, since a timeout
                            // has no failing URL.
                            showErrorPage(null);
                            if (rlLayout.indexOfChild(fmlError) == -1) {
                                rlLayout.addView(fmlError);
                            }
                        }
                    } catch (Exception e) {
                        Log.i(TAG, "run homeLoadingWebView has been removed ");
                    }
                }
            }, minStayTime + 10 * 1000);
        } else {
            loadingHandler.removeCallbacksAndMessages(null);
            rlLayout.removeView(homeLoadingWebView);
            homeLoadingWebView.setVisibility(View.GONE);
        }
    }

    /**
     * The view argument is used only on the first call, when the engine is created. Later calls
     * reuse the existing engine and its clients and only show the overlay and start the URL.
     */
    protected void start(@NonNull AFWebView view, @Nullable String url) {
        Log.i(TAG, "start: " + url);
        if (null == engine) {
            engine = new AFWebViewEngine(view, this);
            engine.init();
            engine.setShouldOverrideUrlLoading(true);
            engine.setShouldInterceptRequest(true);
            view.setWebChromeClient(new MyWebChromeClient(engine));
            view.setWebViewClient(new MyWebViewClient(engine));
        }
        setLoadingHTMLVisibility("true");
        engine.start(url);
    }

    private class MyWebViewClient extends AFWebViewClient {

        public MyWebViewClient(AFWebViewEngine engine) {
            super(engine);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clearing both flags here lets each new page load run onWebLoadFinished's setup
            // again.
            isHTMLLoadFinished = false;
            webProgressEnd = false;
            Log.i(TAG, "onPageStarted: " + url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.i(TAG, "onReceivedError: " + failingUrl + description);
            // From API 23 onward the request-based overload below handles errors, so this overload
            // returns early to avoid a second showErrorPage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //M  用  onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
                return;
            }
            showErrorPage(failingUrl);
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.i(TAG, "onReceivedError M : " + request.getUrl() + "--" + request.isForMainFrame());
            // Only failures of the top-level document show the error page; a failed image or
            // script inside a working page does not.
            if (request.isForMainFrame()) {
                showErrorPage(request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Cancelling the handler stops the load of the request that had the certificate error.
            handler.cancel();
            Log.i(TAG, "onReceivedSslError: ");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i(TAG, "onPageFinished: ");
            isHTMLLoadFinished = true;
            onWebLoadFinished(url);
            // Tells the page which branch it runs in: "tob" when the app name contains
            // app_name_tob, otherwise "toc".
            if (CommonUtil.getAppName(HomeActivity.this).contains(getString(R.string.app_name_tob))) {
                callJSFunc("setAppBranch", "tob");
            } else {
                callJSFunc("setAppBranch", "toc");
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The URL is decoded first, so both the prefix match and the asset path use the
            // decoded form.
            String urlString = UrlUtil.getURLDecoderString(url);
            Log.i(TAG, "shouldInterceptRequest: " + urlString);
            try {
                // Requests under webUrl + "static/" are served from the APK assets. For example,
                // webUrl + "static/js/app.js" becomes asset path "static/js/app.js" with type
                // text/javascript. Other extensions fall through to the engine's own handling.
                if (urlString.startsWith(ABIApplication.webUrl + "static/")) {
                    String localUrl = urlString.replace(ABIApplication.webUrl, "");
                    Log.i(TAG, "shouldInterceptRequest localUrl: " + localUrl);
                    if (urlString.endsWith(".png")) {
                        return getWebResourceResponse("image/png", localUrl);
                    } else if (urlString.endsWith(".jpg") || urlString.endsWith(".jpeg")) {
                        return getWebResourceResponse("image/jpeg", localUrl);
                    } else if (urlString.endsWith(".gif")) {
                        return getWebResourceResponse("image/gif", localUrl);
                    } else if (urlString.endsWith(".js")) {
                        return getWebResourceResponse("text/javascript", localUrl);
                    } else if (urlString.endsWith(".css")) {
                        return getWebResourceResponse("text/css", localUrl);
                    } else if (urlString.endsWith(".html")) {
                        return getWebResourceResponse("text/html", localUrl);
                    } else if (urlString.endsWith(".ttf")) {
                        return getWebResourceResponse("application/octet-stream", localUrl);
                    } else {
                        return super.shouldInterceptRequest(view, urlString);
                    }
                } else {
                    return super.shouldInterceptRequest(view, urlString);
                }
            } catch (Exception e) {
                Log.i(TAG, "shouldInterceptRequest error: " + e.getMessage());
                // Returning null makes the WebView load the resource normally over the network.
                return null;
            }
        }
    }

    /**
     * Returns null when the asset cannot be opened, and the WebView then loads the resource from
     * the network. Every asset is declared as UTF-8 text, including the binary image and font
     * types.
     */
    private WebResourceResponse getWebResourceResponse(String mimeType, String url) {
        WebResourceResponse response = null;
        try {
            InputStream inputStream = ABIApplication.getInstance().getResources().getAssets().open(url);
            response = new WebResourceResponse(mimeType, "UTF-8", inputStream);
        } catch (Exception e) {
            Log.i(TAG, "getWebResourceResponse error: " + e.getMessage());
        }
        return response;
    }

    public class MyWebChromeClient extends AFWebChromeClient {

        public MyWebChromeClient(AFWebViewEngine engine) {
            super(engine);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            Log.i(TAG, "progress  " + progress);
            webProgress = progress;
            // The page counts as loaded only when progress reaches 100 and onPageFinished has also
            // fired. Whichever of the two arrives second triggers the setup, since
            // onWebLoadFinished checks both.
            if (webProgress == 100 && !webProgressEnd) {
                onWebLoadFinished(view.getUrl());
            }
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            openFileChooser(valueCallback, "*/*");
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            openFileChooser(valueCallback, acceptType, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Kept until onActivityResult answers it under FILECHOOSER_RESULTCODE.
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        //For Android 5.0+
        @TargetApi(21)
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // A still-pending earlier callback is answered with null so that request ends before
            // the new callback replaces it.
            if (mUploadMessage5 != null) {
                mUploadMessage5.onReceiveValue(null);
                mUploadMessage5 = null;
            }
            mUploadMessage5 = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
            } catch (ActivityNotFoundException e) {
                // Returning false with the field cleared tells the WebView the chooser did not
                // open.
                mUploadMessage5 = null;
                Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i(TAG, "title  " + title);
        }

        @Override
        public View getVideoLoadingProgressView() {
            Log.i(TAG, "getVideoLoadingProgressView: ");
            return super.getVideoLoadingProgressView();
        }

    }

    public ValueCallback<Uri> mUploadMessage;
    /**
     * Request codes that route the chooser results to the matching callback in onActivityResult;
     * any other code goes to the engine.
     */
    public static final int FILECHOOSER_RESULTCODE = 5173;
    public ValueCallback<Uri[]> mUploadMessage5;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 5174;

    private void showErrorPage(String failingUrl) {
        // Hiding the loading overlay also cancels its pending timeout.
        setLoadingHTMLVisibility("false");
        // Adds the error view only when it is not already attached, so repeated errors do not add
        // it twice.
        if (rlLayout.indexOfChild(fmlError) == -1) {
            rlLayout.addView(fmlError);
            fmlError.setVisibility(View.VISIBLE);
        }
        if (failingUrl != null) {
            loadFailUrl = failingUrl;
        }
    }

    private void onWebLoadFinished(String url) {
        if (url==null){
            Log.i(TAG, "onWebLoadFinished url is null: ");
            return;
        }
        Log.i(TAG, "onWebLoadFinished: " + webProgress + "--" + isHTMLLoadFinished + "--" + webProgressEnd + "--" + url);
        // The url prefix check skips pages outside webUrl, such as error pages, so setup runs only
        // for the app's own page.
        if (webProgress == 100 && isHTMLLoadFinished && !webProgressEnd && url.startsWith(ABIApplication.webUrl)) {
            //新index.html加载成功
            webProgressEnd = true;
            callJSFunc("setDeviceType", CommonUtil.isPhone(HomeActivity.this) + "");
            // clear the caches once when the recorded version is older than 109
            int recordVersion = Integer.parseInt(SharedPreferencesUtil.getData(SharedPreferencesUtil.KEY_VERSION, 0).toString());
            if (109 > recordVersion) {
                DirectoryUtil.deleteFolderFile(getCacheDir().getPath(), false);
                // getExternalCacheDir returns null when shared storage is unavailable, and then
                // only the internal cache is cleared.
                if (getExternalCacheDir() != null) {
                    DirectoryUtil.deleteFolderFile(getExternalCacheDir().getPath(), false);
                }
                // Recording 109 makes the check above false on later loads, so the caches are
                // cleared once.
                SharedPreferencesUtil.saveData(this, SharedPreferencesUtil.KEY_VERSION, 109);
            }
        }
    }

    public void onH5Prepared() {
        // Hands the token from getToken to the page through userInfoCallback.
        userInfoCallback(getToken());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            // A cancelled pick, or one with no returned intent, answers the callback with null.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessage5) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // parseResult turns the result code and intent into a Uri array, or null when the
                // pick was cancelled.
                mUploadMessage5.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            }
            mUploadMessage5 = null;
        } else if (engine != null) {
            // Results of plugins that started an activity (Camera, Gallery, FileChooser...).
            engine.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to BlePlugin, which requests permissions through this
        // activity.
        BlePlugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showTextBook = false;
        // Reloads the plugin configuration when its map is missing or empty before the engine
        // switches plugins.
        if (PluginConfigManager.getInstance().getPluginMap() == null || PluginConfigManager.getInstance().getPluginMap().size() == 0) {
            Log.i(TAG, "onResume: 混合框架插件为空，重新初始化插件");
            PluginConfigManager.getInstance().initConfig();
        }
        if (engine != null) {
            engine.switchPluginEngine();
        }
        if (webView != null) {
            // pauseTimers and resumeTimers act on all WebViews in the process, so onPause and
            // onResume must stay paired.
            webView.resumeTimers();
            webView.onResume();//-->h5页面朝用户展示的时候 
        }
        BlePlugin.init(this);
        // Started on each resume; onDestroy stops the same service.
        startService(new Intent(HomeActivity.this, CheckNetWorkService.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While showTextBook is true, the web view keeps its timers running through this pause.
        if (showTextBook) {
            return;
        }
        if (webView != null) {
            webView.pauseTimers();
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BlePlugin.onDestroy(this);
        if (engine != null) {
            Log.i(TAG, "onDestroy: 把engine释放掉");
            engine.onDestroy();
            // Nulling the engine makes a later callJSFunc create a new one through start().
            engine = null;
        }
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        stopService(new Intent(HomeActivity.this, CheckNetWorkService.class));
    }

    @Override
    public void userInfoCallback(String token) {
        Log.i(TAG, "userInfoCallback called, has params: " + (token != null && !token.isEmpty()));
        // The page always receives the token, even when it is null or empty.
        callJSFunc("loginHandlerExec", token);
        String pushToken = SharedPreferencesUtil.getData(SharedPreferencesUtil.TOKEN_PUSH, "").toString();
        // The push token is registered with the server only when both the push token and the login
        // token are non-empty.
        if (!pushToken.isEmpty() && token != null && !token.isEmpty()) {
            VolleyHttpParamsEntity entity = new VolleyHttpParamsEntity();
            entity.addParam("pushtoken", pushToken);
            entity.addParam("devicetype", "Android");
            entity.addParam("model", Build.MODEL);
            entity.addParam("os", Build.VERSION.RELEASE);
            VolleyHttpService.getInstance().sendPostRequest(ABIApplication.baseUrl + HttpURLUtil.registerUMToken, entity, token, null);
        }
    }

    /**
     * Makes a blocking network call, so it must not run on the main thread. Each call answers
     * afresh: a failed request or a negative reply returns false.
     */
    public boolean verifySession() {
        boolean isSessionEffective = false;
        String token = getToken();
        // With no stored token, no request is made and the result is false.
        if (token != null) {
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(ABIApplication.baseUrl + HttpURLUtil.verifySession)
                    .get()
                    .addHeader("Wd-Token", token)
                    .build();
            Call call = okHttpClient.newCall(request);
            try {
                Response response = call.execute();
                JSONObject jsonObject = new JSONObject(response.body().string());
                // Only an isSuccess value of "true" counts as a valid session.
                if ("true".equals(jsonObject.getString("isSuccess"))) {
                    isSessionEffective = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return isSessionEffective;
    }

    /**
     * True when the web view has no URL or its URL lies outside webUrl.
     */
    public boolean isErrorHtml() {
        String url = webView.getUrl();
        Log.i(TAG, "callJSFunc URL: " + url);
        return url == null || !url.startsWith(ABIApplication.webUrl);
    }

    @Override
    public void callJSFunc(final String func, final String params) {
        // The superclass handles the call first; the script then runs on the UI thread, because
        // WebView calls must be made there.
        super.callJSFunc(func, params);
        Log.i(TAG, "callJSFunc func: " + func);
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (engine == null) {
                    start(webView, ABIApplication.webUrl);
                }
                // Builds a call with one single-quoted argument. For example, ("setAppBranch",
                // "tob") becomes javascript:setAppBranch('tob'). The reply is used for two
                // functions only: a "true" from isVideoPlaying pauses the video and asks for the
                // remaining flow, and the getVideoSurplusFlow reply goes to showNetError.
                engine.evaluateJavascript("javascript:" + func + "('" + params + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        if (func.equals("isVideoPlaying") && s.equals("true")) {
                            callJSFunc("onPauseVideoPlay", "");
                            callJSFunc("getVideoSurplusFlow", "");
                        } else if (func.equals("getVideoSurplusFlow")) {
                            showNetError(s);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs params as raw script and ignores any result; it also recreates the engine if needed.
     */
    public void callJSFunc(final String params) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (engine == null) {
                    start(webView, ABIApplication.webUrl);
                }
                engine.evaluateJavascript("javascript:" + params, null);
            }
        });
    }

    //状态栏字体颜色
    public void setStatusBarFontColor(String params) {
        // The string goes unchanged to StatusBarUtil.fullScreen.
        StatusBarUtil.fullScreen(this, params);
    }

    //android的物理返回键被调用
    @Override
    public void onBackPressed() {
        // Back presses are ignored until a page has finished loading. This method never calls
        // super, so back never finishes the activity.
        if (isHTMLLoadFinished) {
            if (webView.getUrl().contains("error.html")) {
                Log.i(TAG, "onBackPressed: 当前为错误页");
                // On the error page, back sends the task to the background instead of passing the
                // key to the page.
                moveTaskToBack(false);
            } else {
                callJSFunc("keyCodeBackHandlerExec", "");
            }
        }
    }
}
