/*
 * Connects HomeActivity's annotated fields and its Retry click handler to the views in the
 * activity layout, after the superclass bindings have run. unbind reverses this: it clears the
 * fields and the listener, and can run only once.
 */
package cn.teltevex.abi.home;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.teltevex.abi.R;
import cn.teltevex.hybrid.engine.AFWebView;

public class HomeActivity_ViewBinding extends HomeBaseActivity_ViewBinding {
  private HomeActivity target;

  private View btnRetryView;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // With no source view given, views are looked up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup throws if the id is missing or has the wrong view type.
    target.webView = Utils.findRequiredViewAsType(source, R.id.homeWebView, "field 'webView'", AFWebView.class);
    target.homeLoadingWebView = Utils.findRequiredViewAsType(source, R.id.homeLoadingWebView, "field 'homeLoadingWebView'", AFWebView.class);
    target.leadWebView = Utils.findRequiredViewAsType(source, R.id.leadWebView, "field 'leadWebView'", WebView.class);
    target.fmlStart = Utils.findRequiredViewAsType(source, R.id.fmlStart, "field 'fmlStart'", FrameLayout.class);
    target.fmlStartToB = Utils.findRequiredViewAsType(source, R.id.fmlStartToB, "field 'fmlStartToB'", FrameLayout.class);
    target.fmlError = Utils.findRequiredViewAsType(source, R.id.fmlError, "field 'fmlError'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btnRetry, "method 'onViewClick'");
    btnRetryView = view;
    // The debouncing listener drops rapid repeat clicks before calling onViewClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind fails here because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.homeLoadingWebView = null;
    target.leadWebView = null;
    target.fmlStart = null;
    target.fmlStartToB = null;
    target.fmlError = null;

    // Removing the listener drops its reference to the activity.
    btnRetryView.setOnClickListener(null);
    btnRetryView = null;

    super.unbind();
  }
}
