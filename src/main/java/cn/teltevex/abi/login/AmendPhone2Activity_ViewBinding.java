/*
 * Connects AmendPhone2Activity to its layout. The constructor looks up each required view by id,
 * assigns it to the activity's fields, and attaches debounced click listeners that all call
 * viewClick. unbind reverses this: it clears the fields and listeners, and can run only once.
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

public class AmendPhone2Activity_ViewBinding extends CustomSizeActivity_ViewBinding {
  /**
   * Set to null by unbind, so a null value marks the bindings as already cleared.
   */
  private AmendPhone2Activity target;

  /**
   * Clickable views are kept so unbind can detach their listeners after the activity's own fields
   * are cleared.
   */
  private View btnVerificationView;
  private View btnCompleteView;
  private View imgBackView;

  @UiThread
  public AmendPhone2Activity_ViewBinding(AmendPhone2Activity target) {
    // With no source view given, the window's decor view is searched, so every id in the
    // activity's layout is reachable.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AmendPhone2Activity_ViewBinding(final AmendPhone2Activity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    // A missing view makes findRequiredView throw, naming the field and method that needed it.
    view = Utils.findRequiredView(source, R.id.btnVerification, "field 'btnVerification' and method 'viewClick'");
    target.btnVerification = Utils.castView(view, R.id.btnVerification, "field 'btnVerification'", Button.class);
    btnVerificationView = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so a double tap
    // triggers viewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.txtError = Utils.findRequiredViewAsType(source, R.id.txtError, "field 'txtError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnComplete, "field 'btnComplete' and method 'viewClick'");
    target.btnComplete = Utils.castView(view, R.id.btnComplete, "field 'btnComplete'", Button.class);
    btnCompleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    // imgBack only gets a listener; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'viewClick'");
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AmendPhone2Activity target = this.target;
    // A second unbind fails fast because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContent = null;
    target.etCode = null;
    target.btnVerification = null;
    target.txtError = null;
    target.btnComplete = null;

    btnVerificationView.setOnClickListener(null);
    btnVerificationView = null;
    btnCompleteView.setOnClickListener(null);
    btnCompleteView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;

    // The parent binding is cleared last, after this class's own fields.
    super.unbind();
  }
}
