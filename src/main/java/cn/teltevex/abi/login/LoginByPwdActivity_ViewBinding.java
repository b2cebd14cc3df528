/*
 * Connects LoginByPwdActivity to its layout. Each annotated field is looked up in the source view
 * and assigned, and each clickable view gets a debouncing listener that forwards to viewClick.
 * Every lookup is required and fails if its id is missing, so the constructor must run after the
 * layout is in place. unbind reverses the work, clearing target fields and listeners before
 * delegating to the parent binding, and it may be called only once.
 */
package cn.teltevex.abi.login;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.teltevex.abi.R;

public class LoginByPwdActivity_ViewBinding extends BaseLoginActivity_ViewBinding {
  /**
   * Set to null in unbind; a null value marks the binding as already released.
   */
  private LoginByPwdActivity target;

  /**
   * These views are kept only so unbind can detach their click listeners.
   */
  private View imgPwdShowClick;
  private View imgBackClick;
  private View tvVerificationClick;
  private View btnLoginClick;
  private View imgQQClick;
  private View imgWXClick;
  private View tvForgetPasswordClick;
  private View userProtocolClick;

  @UiThread
  public LoginByPwdActivity_ViewBinding(LoginByPwdActivity target) {
    // Uses the window's decor view as the search root, so any id in the activity's content can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginByPwdActivity_ViewBinding(final LoginByPwdActivity target, View source) {
    // The parent binding handles the views declared by BaseLoginActivity before this class binds
    // its own.
    super(target, source);

    this.target = target;

    View view;
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile, "field 'etMobile'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    // imgPwdShow is both a field and a click source, so it is found once without a type, then cast
    // for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.imgPwdShow, "field 'imgPwdShow' and method 'viewClick'");
    target.imgPwdShow = Utils.castView(view, R.id.imgPwdShow, "field 'imgPwdShow'", ImageView.class);
    imgPwdShowClick = view;
    // The debouncing listener ignores a repeat tap that arrives before the previous one has been
    // processed, which keeps a quick double tap from running viewClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.errorAccountOrPassword = Utils.findRequiredViewAsType(source, R.id.errorAccountOrPassword, "field 'errorAccountOrPassword'", TextView.class);
    target.ll_login = Utils.findRequiredViewAsType(source, R.id.ll_login, "field 'll_login'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'viewClick'");
    imgBackClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvVerification, "method 'viewClick'");
    tvVerificationClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLogin, "method 'viewClick'");
    btnLoginClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgQQ, "method 'viewClick'");
    imgQQClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgWX, "method 'viewClick'");
    imgWXClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvForgetPassword, "method 'viewClick'");
    tvForgetPasswordClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.userProtocol, "method 'viewClick'");
    userProtocolClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginByPwdActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContent = null;
    target.etMobile = null;
    target.etPassword = null;
    target.imgPwdShow = null;
    target.errorAccountOrPassword = null;
    target.ll_login = null;

    // Listeners are removed before the references are dropped, so the views no longer hold
    // listeners that point back at the activity.
    imgPwdShowClick.setOnClickListener(null);
    imgPwdShowClick = null;
    imgBackClick.setOnClickListener(null);
    imgBackClick = null;
    tvVerificationClick.setOnClickListener(null);
    tvVerificationClick = null;
    btnLoginClick.setOnClickListener(null);
    btnLoginClick = null;
    imgQQClick.setOnClickListener(null);
    imgQQClick = null;
    imgWXClick.setOnClickListener(null);
    imgWXClick = null;
    tvForgetPasswordClick.setOnClickListener(null);
    tvForgetPasswordClick = null;
    userProtocolClick.setOnClickListener(null);
    userProtocolClick = null;

    // The parent binding is released last, the reverse of the constructor's order.
    super.unbind();
  }
}
