package cn.teltevex.abi.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.teltevex.abi.CustomSizeActivity;
import cn.teltevex.abi.R;
import cn.teltevex.abi.util.CommonUtil;

/**
 * The textbook: the page at extra "webURL", open until the back key or the page's hideTextbook
 * (broadcast ACTION_HIDE_TEXT_BOOK).
 */
public class WebBookActivity extends CustomSizeActivity {

    private final BroadcastReceiver hideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_book);
        WebView webView = findViewById(R.id.bookWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("webURL"));
        registerReceiver(hideReceiver, new IntentFilter(CommonUtil.ACTION_HIDE_TEXT_BOOK));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(hideReceiver);
        super.onDestroy();
    }
}
