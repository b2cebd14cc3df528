/*
 * Connects AmendPwdPhoneActivity's annotated fields to views in its layout, routes clicks on four
 * views to its viewClick method, and undoes both in unbind. The one-argument constructor uses the
 * window's decor view as the root, so it must run after the activity has set its content view.
 * btnVerification, imgPwdShow, txtSave and imgBack each get a DebouncingOnClickListener that
 * forwards to viewClick, and each clicked view is kept in a field so unbind can detach its
 * listener.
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

public class AmendPwdPhoneActivity_ViewBinding extends CustomSizeActivity_ViewBinding {
  private AmendPwdPhoneActivity target;

  private View view2131230775;

  private View view2131230871;

  private View view2131231044;

  private View view2131230865;

  @UiThread
  public AmendPwdPhoneActivity_ViewBinding(AmendPwdPhoneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AmendPwdPhoneActivity_ViewBinding(final AmendPwdPhoneActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // mismatch fails at bind time rather than at first use.
    target.llResetPwd = Utils.findRequiredViewAsType(source, R.id.llResetPwd, "field 'llResetPwd'", LinearLayout.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    // The same view serves both as a field and as a click source, so it is looked up once, cast,
    // and then stored for unbind.
    view = Utils.findRequiredView(source, R.id.btnVerification, "field 'btnVerification' and method 'viewClick'");
    target.btnVerification = Utils.castView(view, R.id.btnVerification, "field 'btnVerification'", Button.class);
    view2131230775 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.imgPwdShow, "field 'imgPwdShow' and method 'viewClick'");
    target.imgPwdShow = Utils.castView(view, R.id.imgPwdShow, "field 'imgPwdShow'", ImageView.class);
    view2131230871 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    target.etRePassword = Utils.findRequiredViewAsType(source, R.id.etRePassword, "field 'etRePassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.txtSave, "field 'txtSave' and method 'viewClick'");
    target.txtSave = Utils.castView(view, R.id.txtSave, "field 'txtSave'", TextView.class);
    view2131231044 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
    target.imgError1 = Utils.findRequiredViewAsType(source, R.id.imgError1, "field 'imgError1'", ImageView.class);
    target.imgError2 = Utils.findRequiredViewAsType(source, R.id.imgError2, "field 'imgError2'", ImageView.class);
    // imgBack only receives a click listener; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'viewClick'");
    view2131230865 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    AmendPwdPhoneActivity target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llResetPwd = null;
    target.llContent = null;
    target.btnVerification = null;
    target.etCode = null;
    target.etPassword = null;
    target.imgPwdShow = null;
    target.etRePassword = null;
    target.txtSave = null;
    target.imgError1 = null;
    target.imgError2 = null;

    // Detaching the listeners means these views no longer hold references to the activity through
    // their listeners.
    view2131230775.setOnClickListener(null);
    view2131230775 = null;
    view2131230871.setOnClickListener(null);
    view2131230871 = null;
    view2131231044.setOnClickListener(null);
    view2131231044 = null;
    view2131230865.setOnClickListener(null);
    view2131230865 = null;

    // The parent's bindings are released only after this class has cleared its own.
    super.unbind();
  }
}
