/*
 * Binds LoginByPwdPhoneActivity to its layout with Butter Knife. The constructor lets the base
 * binding run first. It then fills seven view fields on the activity and wires nine views so that
 * a click on any of them calls the activity's single viewClick method, which tells them apart by
 * view id. unbind undoes this work: it clears this class's fields and listeners before delegating
 * to the base binding, and it may be called only once.
 */
package cn.teltevex.abi.login;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.teltevex.abi.R;

public class LoginByPwdPhoneActivity_ViewBinding extends BaseLoginActivity_ViewBinding {
  /**
   * Non-null from construction until unbind, which uses null here to detect a second call.
   */
  private LoginByPwdPhoneActivity target;

  /**
   * This and the View fields below are held only so unbind can remove each one's click listener.
   */
  private View imgPwdShowView;

  private View imgError2View;

  private View imgBackView;

  private View tvVerificationView;

  private View btnLoginView;

  private View imgQQView;

  private View imgWXView;

  private View tvForgetPasswordView;

  private View userProtocolView;

  @UiThread
  public LoginByPwdPhoneActivity_ViewBinding(LoginByPwdPhoneActivity target) {
    // The window's decor view is the search root, so each id may sit anywhere in the activity's
    // view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginByPwdPhoneActivity_ViewBinding(final LoginByPwdPhoneActivity target, View source) {
    // The base binding resolves its own views first, so a missing base id fails construction
    // before this class touches the activity.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the quoted field when the id is
    // absent or the view has another class, so a layout that drops llContent fails at binding time
    // instead of leaving a null field.
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile, "field 'etMobile'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    View view;
    // imgPwdShow is both a field and a click source, so one lookup serves the cast field and the
    // listener.
    view = Utils.findRequiredView(source, R.id.imgPwdShow, "field 'imgPwdShow' and method 'viewClick'");
    target.imgPwdShow = Utils.castView(view, R.id.imgPwdShow, "field 'imgPwdShow'", ImageView.class);
    imgPwdShowView = view;
    // Butter Knife's debouncing listener drops a click that arrives before the main thread has
    // handled the previous one; the clicked view is passed on so viewClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.imgError1 = Utils.findRequiredViewAsType(source, R.id.imgError1, "field 'imgError1'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.imgError2, "field 'imgError2' and method 'viewClick'");
    target.imgError2 = Utils.castView(view, R.id.imgError2, "field 'imgError2'", ImageView.class);
    imgError2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.ll_login = Utils.findRequiredViewAsType(source, R.id.ll_login, "field 'll_login'", LinearLayout.class);
    // From here on the views have no field on the activity, only a click binding, so the
    // description names just the method.
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'viewClick'");
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvVerification, "method 'viewClick'");
    tvVerificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLogin, "method 'viewClick'");
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgQQ, "method 'viewClick'");
    imgQQView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgWX, "method 'viewClick'");
    imgWXView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvForgetPassword, "method 'viewClick'");
    tvForgetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.userProtocol, "method 'viewClick'");
    userProtocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginByPwdPhoneActivity target = this.target;
    // Without this check a second unbind would null out fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContent = null;
    target.etMobile = null;
    target.etPassword = null;
    target.imgPwdShow = null;
    target.imgError1 = null;
    target.imgError2 = null;
    target.ll_login = null;

    // Listeners are removed before the references are dropped, so the views no longer hold
    // listeners that capture the activity.
    imgPwdShowView.setOnClickListener(null);
    imgPwdShowView = null;
    imgError2View.setOnClickListener(null);
    imgError2View = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    tvVerificationView.setOnClickListener(null);
    tvVerificationView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    imgQQView.setOnClickListener(null);
    imgQQView = null;
    imgWXView.setOnClickListener(null);
    imgWXView = null;
    tvForgetPasswordView.setOnClickListener(null);
    tvForgetPasswordView = null;
    userProtocolView.setOnClickListener(null);
    userProtocolView = null;

    // Called last, so the base binding is cleared after this class, the reverse of the constructor
    // order.
    super.unbind();
  }
}
