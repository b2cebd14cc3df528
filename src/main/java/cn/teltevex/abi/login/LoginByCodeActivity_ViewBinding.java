/*
 * Connects LoginByCodeActivity's view fields and its viewClick handler to the inflated layout, and
 * undoes those links on unbind. The constructor finds each required view by id, casts the typed
 * ones into the activity's fields, and gives eight clickable views a debouncing listener that
 * forwards to viewClick. Each of those views is also kept in a field here so that unbind can
 * remove its listener. The base-class binding runs first in the constructor and last in unbind.
 */
package cn.teltevex.abi.login;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.teltevex.abi.R;

public class LoginByCodeActivity_ViewBinding extends BaseLoginActivity_ViewBinding {
  /**
   * Non-null from construction until unbind; unbind uses it to detect a second call.
   */
  private LoginByCodeActivity target;

  private View btnVerificationClick;
  private View imgBackClick;
  private View btnLoginClick;
  private View passwordLoginClick;
  private View txtNoPhoneClick;
  private View imgQQClick;
  private View imgWXClick;
  private View userProtocolClick;

  @UiThread
  public LoginByCodeActivity_ViewBinding(LoginByCodeActivity target) {
    // Searches from the window's decor view, so the content view must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginByCodeActivity_ViewBinding(LoginByCodeActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that exception.
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile, "field 'etMobile'", EditText.class);
    View view;
    // btnVerification is both a field and a click source, so it is found once and then cast and
    // given a listener from the same view.
    view = Utils.findRequiredView(source, R.id.btnVerification, "field 'btnVerification' and method 'viewClick'");
    target.btnVerification = Utils.castView(view, R.id.btnVerification, "field 'btnVerification'", TextView.class);
    btnVerificationClick = view;
    // The debouncing listener ignores further clicks until the main thread has run again after the
    // first one, so a fast double tap reaches viewClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.etVerification = Utils.findRequiredViewAsType(source, R.id.etVerification, "field 'etVerification'", EditText.class);
    target.errorVerification = Utils.findRequiredViewAsType(source, R.id.errorVerification, "field 'errorVerification'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'viewClick'");
    imgBackClick = view;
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
    view = Utils.findRequiredView(source, R.id.passwordLogin, "method 'viewClick'");
    passwordLoginClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtNoPhone, "method 'viewClick'");
    txtNoPhoneClick = view;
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
    LoginByCodeActivity target = this.target;
    // A second call fails here instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContent = null;
    target.etMobile = null;
    target.btnVerification = null;
    target.etVerification = null;
    target.errorVerification = null;

    // Each listener is removed and its view reference dropped, so the views no longer lead back to
    // the activity through these anonymous listeners.
    btnVerificationClick.setOnClickListener(null);
    btnVerificationClick = null;
    imgBackClick.setOnClickListener(null);
    imgBackClick = null;
    btnLoginClick.setOnClickListener(null);
    btnLoginClick = null;
    passwordLoginClick.setOnClickListener(null);
    passwordLoginClick = null;
    txtNoPhoneClick.setOnClickListener(null);
    txtNoPhoneClick = null;
    imgQQClick.setOnClickListener(null);
    imgQQClick = null;
    imgWXClick.setOnClickListener(null);
    imgWXClick = null;
    userProtocolClick.setOnClickListener(null);
    userProtocolClick = null;

    // The base bindings are cleared only after this class's own.
    super.unbind();
  }
}
