/*
 * Connects the activity's annotated fields and click handler to views in the given layout, and
 * undoes that in unbind. The one-argument constructor uses the window's decor view as the lookup
 * root. Each of the four clickable views sends its clicks through a debouncing listener into
 * viewClick. Each is also kept in a field so its listener can be removed later. imgBack is bound
 * only for clicks and has no matching field in the activity.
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

public class AmendPwdActivity_ViewBinding extends CustomSizeActivity_ViewBinding {
  private AmendPwdActivity target;

  private View btnVerificationView;

  private View imgPwdShowView;

  private View txtSaveView;

  private View imgBackView;

  @UiThread
  public AmendPwdActivity_ViewBinding(AmendPwdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AmendPwdActivity_ViewBinding(final AmendPwdActivity target, View source) {
    // The superclass bindings are set up first. Each required lookup fails with an error naming
    // the field or method when the layout lacks that id.
    super(target, source);

    this.target = target;

    View view;
    target.llResetPwd = Utils.findRequiredViewAsType(source, R.id.llResetPwd, "field 'llResetPwd'", LinearLayout.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnVerification, "field 'btnVerification' and method 'viewClick'");
    target.btnVerification = Utils.castView(view, R.id.btnVerification, "field 'btnVerification'", Button.class);
    btnVerificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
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
    view = Utils.findRequiredView(source, R.id.txtSave, "field 'txtSave' and method 'viewClick'");
    target.txtSave = Utils.castView(view, R.id.txtSave, "field 'txtSave'", TextView.class);
    txtSaveView = view;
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
  }

  @Override
  public void unbind() {
    AmendPwdActivity target = this.target;
    // A second unbind fails here, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's view fields and the stored click listeners drops the references this
    // binding created, before the superclass unbinds its own.
    target.llResetPwd = null;
    target.llContent = null;
    target.btnVerification = null;
    target.etCode = null;
    target.etPassword = null;
    target.imgPwdShow = null;
    target.etRePassword = null;
    target.txtSave = null;
    target.errorOfSettingPassword = null;

    btnVerificationView.setOnClickListener(null);
    btnVerificationView = null;
    imgPwdShowView.setOnClickListener(null);
    imgPwdShowView = null;
    txtSaveView.setOnClickListener(null);
    txtSaveView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;

    super.unbind();
  }
}
