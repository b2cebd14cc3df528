/*
 * Binds the reset-password activity's layout to its fields and sends clicks on the code,
 * show-password, submit, back and close views to the activity's viewClick, which switches on the
 * view id. All lookups are required, so every id must be in the layout when the binding is
 * created. unbind undoes the work once by clearing the activity's fields and detaching the
 * listeners.
 */
package cn.teltevex.abi.login;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.teltevex.abi.CustomSizeActivity_ViewBinding;
import cn.teltevex.abi.R;

//重置密码页面
public class LoginResetPwdActivity_ViewBinding extends CustomSizeActivity_ViewBinding {
  /**
   * Non-null while bound. unbind sets it to null and uses that to reject a second call.
   */
  private LoginResetPwdActivity target;

  /**
   * Holds every view that got a click listener, kept only so unbind can remove those listeners.
   * imgBack and imgClose are tracked here even though the activity has no field for them.
   */
  private View btnVerificationView;
  private View imgPwdShowView;
  private View btnSubmitView;
  private View imgBackView;
  private View imgCloseView;

  @UiThread
  public LoginResetPwdActivity_ViewBinding(LoginResetPwdActivity target) {
    // Looks up views under the window's decor view, so it must run after the activity's content
    // view has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginResetPwdActivity_ViewBinding(final LoginResetPwdActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.llResetPwd = Utils.findRequiredViewAsType(source, R.id.llResetPwd, "field 'llResetPwd'", LinearLayout.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    // Views that are both fields and click targets are found once as View and then cast to their
    // widget type, so one lookup serves both the field and the listener.
    view = Utils.findRequiredView(source, R.id.btnVerification, "field 'btnVerification' and method 'viewClick'");
    target.btnVerification = Utils.castView(view, R.id.btnVerification, "field 'btnVerification'", Button.class);
    btnVerificationView = view;
    // Each listener is a DebouncingOnClickListener, so a tap arriving before the previous one has
    // been handled is dropped. All five views share the one viewClick handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    // These inputs, the two layouts and errorOfSettingPassword have no listener. unbind only nulls
    // their fields and keeps no separate reference to them.
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.imgPwdShow, "field 'imgPwdShow' and method 'viewClick'");
    target.imgPwdShow = Utils.castView(view, R.id.imgPwdShow, "field 'imgPwdShow'", ImageView.class);
    imgPwdShowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.etRePassword = Utils.findRequiredViewAsType(source, R.id.etRePassword, "field 'etRePassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'viewClick'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
    btnSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.errorOfSettingPassword = Utils.findRequiredViewAsType(source, R.id.errorOfSettingPassword, "field 'errorOfSettingPassword'", TextView.class);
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
  }

  @Override
  public void unbind() {
    LoginResetPwdActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llResetPwd = null;
    target.llContent = null;
    target.btnVerification = null;
    target.etCode = null;
    target.etPassword = null;
    target.imgPwdShow = null;
    target.etRePassword = null;
    target.btnSubmit = null;
    target.errorOfSettingPassword = null;

    // Listeners are removed through the separately kept view references, since imgBack and
    // imgClose have no activity field to reach them by.
    btnVerificationView.setOnClickListener(null);
    btnVerificationView = null;
    imgPwdShowView.setOnClickListener(null);
    imgPwdShowView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;

    // The superclass is unbound last, after this class has released its own fields and listeners.
    super.unbind();
  }
}
