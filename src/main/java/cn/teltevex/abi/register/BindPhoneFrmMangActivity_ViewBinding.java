/*
 * Binds a BindPhoneFrmMangActivity to its layout. The constructor finds six required views under a
 * root, stores them in the activity's fields, and sends taps on btnVerification, btnComplete and
 * imgBack to the activity's viewClick. That method tells the views apart by id. unbind clears the
 * fields and listeners in reverse. The superclass binding is created first and released last.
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

public class BindPhoneFrmMangActivity_ViewBinding extends CustomSizeActivity_ViewBinding {
  /**
   * Set to null by the first unbind, so a second call throws instead of clearing fields twice.
   */
  private BindPhoneFrmMangActivity target;

  /**
   * The views with listeners are kept here; imgBack has no activity field, so unbind needs its own
   * reference to reach it.
   */
  private View btnVerificationView;

  private View btnCompleteView;

  private View imgBackView;

  @UiThread
  public BindPhoneFrmMangActivity_ViewBinding(BindPhoneFrmMangActivity target) {
    // Searches the whole window's decor view, so the layout must already be set or each required
    // lookup throws IllegalStateException.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindPhoneFrmMangActivity_ViewBinding(final BindPhoneFrmMangActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile, "field 'etMobile'", EditText.class);
    target.etVerification = Utils.findRequiredViewAsType(source, R.id.etVerification, "field 'etVerification'", EditText.class);
    // A missing id throws with this description. castView also throws if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.btnVerification, "field 'btnVerification' and method 'viewClick'");
    target.btnVerification = Utils.castView(view, R.id.btnVerification, "field 'btnVerification'", Button.class);
    btnVerificationView = view;
    // ButterKnife debounces each listener, dropping a repeat tap during the same dispatch, before
    // passing the view to viewClick.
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
    // imgBack only gets the click handler; viewClick finishes the activity for this id.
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
    BindPhoneFrmMangActivity target = this.target;
    // The target is set to null before anything is cleared, so a repeated unbind fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContent = null;
    target.etMobile = null;
    target.etVerification = null;
    target.btnVerification = null;
    target.txtError = null;
    target.btnComplete = null;

    // Detaching listeners removes their captured reference to the activity, so the views no longer
    // keep it reachable.
    btnVerificationView.setOnClickListener(null);
    btnVerificationView = null;
    btnCompleteView.setOnClickListener(null);
    btnCompleteView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;

    super.unbind();
  }
}
