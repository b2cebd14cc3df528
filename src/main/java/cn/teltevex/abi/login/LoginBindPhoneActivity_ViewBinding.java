/*
 * Connects LoginBindPhoneActivity's annotated fields and its viewClick handler to the views in the
 * layout. The constructor looks up each view by id, assigns the fields, and gives the four
 * clickable views a DebouncingOnClickListener that forwards to viewClick. unbind reverses all of
 * this and can run only once.
 */
package cn.teltevex.abi.login;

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

public class LoginBindPhoneActivity_ViewBinding extends CustomSizeActivity_ViewBinding {
  private LoginBindPhoneActivity target;

  /**
   * Holds the clicked views so unbind can detach their listeners: view2131230775 is
   * btnVerification, view2131230761 is btnBind, view2131230865 is imgBack and view2131230949 is
   * passwordLogin.
   */
  private View view2131230775;

  private View view2131230761;

  private View view2131230865;

  private View view2131230949;

  @UiThread
  public LoginBindPhoneActivity_ViewBinding(LoginBindPhoneActivity target) {
    // Binds against the activity window's decor view, so every id is looked up in the whole
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginBindPhoneActivity_ViewBinding(final LoginBindPhoneActivity target, View source) {
    // The superclass binds its own fields first, before this class binds the activity's.
    super(target, source);

    this.target = target;

    View view;
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile, "field 'etMobile'", EditText.class);
    target.etVerification = Utils.findRequiredViewAsType(source, R.id.etVerification, "field 'etVerification'", EditText.class);
    // A required lookup; the text names the field and method that need this view, for the error
    // raised when the id is absent.
    view = Utils.findRequiredView(source, R.id.btnVerification, "field 'btnVerification' and method 'viewClick'");
    target.btnVerification = Utils.castView(view, R.id.btnVerification, "field 'btnVerification'", Button.class);
    view2131230775 = view;
    // ButterKnife's debouncing listener ignores a click that arrives while a click is already
    // being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.txtError = Utils.findRequiredViewAsType(source, R.id.txtError, "field 'txtError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnBind, "field 'btnBind' and method 'viewClick'");
    target.btnBind = Utils.castView(view, R.id.btnBind, "field 'btnBind'", Button.class);
    view2131230761 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.txtBindDes = Utils.findRequiredViewAsType(source, R.id.txtBindDes, "field 'txtBindDes'", TextView.class);
    // imgBack and passwordLogin only receive the click listener, because the activity declares no
    // fields for them.
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'viewClick'");
    view2131230865 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.passwordLogin, "method 'viewClick'");
    view2131230949 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginBindPhoneActivity target = this.target;
    // A second call fails, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's view references so they no longer point at the views.
    target.llContent = null;
    target.etMobile = null;
    target.etVerification = null;
    target.btnVerification = null;
    target.txtError = null;
    target.btnBind = null;
    target.txtBindDes = null;

    // Detaches each stored listener before dropping its view reference.
    view2131230775.setOnClickListener(null);
    view2131230775 = null;
    view2131230761.setOnClickListener(null);
    view2131230761 = null;
    view2131230865.setOnClickListener(null);
    view2131230865 = null;
    view2131230949.setOnClickListener(null);
    view2131230949 = null;

    // The superclass unbinds its own fields last, after this class is done.
    super.unbind();
  }
}
