/*
 * Declares a WebView subclass that only adds a context-only constructor.
 */
package cn.teltevex.afframework.component;

import android.content.Context;
import android.webkit.WebView;

public class AFWebView extends WebView {
    public AFWebView(Context context) {
        super(context);
    }
}
