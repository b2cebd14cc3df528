/*
 * Binds a BindPhoneActivity to its layout. The constructor finds each required view under a root
 * view, stores it in the activity's fields, and sends taps on five views to the activity's
 * viewClick. unbind undoes this work. The superclass binding is set up first and released last:
 * the constructor calls super before any lookup, and unbind calls super.unbind at the end.
 */
package cn.teltevex.abi.register;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.teltevex.abi.CustomSizeActivity_ViewBinding;
import cn.teltevex.abi.R;

public class BindPhoneActivity_ViewBinding extends CustomSizeActivity_ViewBinding {
  /**
   * Kept only so unbind can clear the activity's fields. The first unbind sets it to null, which
   * is what makes a second unbind throw.
   */
  private BindPhoneActivity target;

  /**
   * Each view that has a click listener is held here as well, because imgBack, imgClose and
   * btnUnBind have no field on the activity. Without these references, unbind could not detach
   * their listeners.
   */
  private View btnVerificationView;

  private View btnBindView;

  private View imgBackView;

  private View imgCloseView;

  private View btnUnBindView;

  @UiThread
  public BindPhoneActivity_ViewBinding(BindPhoneActivity target) {
    // Searches the whole window's decor view for every id, so the activity's layout must already
    // be set or each required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindPhoneActivity_ViewBinding(final BindPhoneActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile, "field 'etMobile'", EditText.class);
    target.etVerification = Utils.findRequiredViewAsType(source, R.id.etVerification, "field 'etVerification'", EditText.class);
    // findRequiredView throws IllegalStateException with this description if the id is missing.
    // castView throws if the view found is not a Button.
    view = Utils.findRequiredView(source, R.id.btnVerification, "field 'btnVerification' and method 'viewClick'");
    target.btnVerification = Utils.castView(view, R.id.btnVerification, "field 'btnVerification'", Button.class);
    btnVerificationView = view;
    // ButterKnife debounces this listener, so a second tap during the same dispatch is dropped.
    // All five listeners pass the tapped view to the same viewClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.txtError = Utils.findRequiredViewAsType(source, R.id.txtError, "field 'txtError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnBind, "field 'btnBind' and method 'viewClick'");
    target.btnBind = Utils.castView(view, R.id.btnBind, "field 'btnBind'", Button.class);
    btnBindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.txtBindDes = Utils.findRequiredViewAsType(source, R.id.txtBindDes, "field 'txtBindDes'", TextView.class);
    // imgBack, imgClose and btnUnBind only get a click handler. No activity field is assigned for
    // them.
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'viewClick'");
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgClose, "method 'viewClick'");
    imgCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnUnBind, "method 'viewClick'");
    btnUnBindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BindPhoneActivity target = this.target;
    // The target is set to null before anything is cleared, so a repeated unbind fails at once
    // instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContent = null;
    target.etMobile = null;
    target.etVerification = null;
    target.btnVerification = null;
    target.txtError = null;
    target.btnBind = null;
    target.txtBindDes = null;

    // Removing each listener drops the anonymous listener's reference to the activity, so the
    // views no longer keep the activity reachable.
    btnVerificationView.setOnClickListener(null);
    btnVerificationView = null;
    btnBindView.setOnClickListener(null);
    btnBindView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    btnUnBindView.setOnClickListener(null);
    btnUnBindView = null;

    super.unbind();
  }
}
