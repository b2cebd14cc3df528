/*
 * Connects ResetPwdActivity's annotated fields and click handler to its views and releases them in
 * unbind. The constructor finds each required view and assigns the six fields. It gives
 * imgPwdShow, btnSubmit, imgBack and imgClose a listener that forwards to onViewClick, and keeps
 * those four views in private fields. unbind may run only once; it clears the activity's fields,
 * detaches the four listeners and then calls the superclass.
 */
package cn.teltevex.abi.register;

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

public class ResetPwdActivity_ViewBinding extends CustomSizeActivity_ViewBinding {

  private ResetPwdActivity target;

  /**
   * These four fields hold imgBack, imgPwdShow, imgClose and btnSubmit, in declaration order, so
   * unbind can remove their listeners.
   */
  private View view2131230865;
  private View view2131230871;
  private View view2131230866;
  private View view2131230773;

  @UiThread
  public ResetPwdActivity_ViewBinding(ResetPwdActivity target) {
    // Binds against the decor view of the activity's window, so ids are searched across the whole
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResetPwdActivity_ViewBinding(final ResetPwdActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // A missing or mistyped view fails here with the quoted field description.
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.txtError = Utils.findRequiredViewAsType(source, R.id.txtError, "field 'txtError'", TextView.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    target.etRePassword = Utils.findRequiredViewAsType(source, R.id.etRePassword, "field 'etRePassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.imgPwdShow, "field 'imgPwdShow' and method 'onViewClick'");
    target.imgPwdShow = Utils.castView(view, R.id.imgPwdShow, "field 'imgPwdShow'", ImageView.class);
    view2131230871 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onViewClick'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
    view2131230773 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // imgBack and imgClose are only click targets; the activity holds no field for them.
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'onViewClick'");
    view2131230865 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgClose, "method 'onViewClick'");
    view2131230866 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ResetPwdActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContent = null;
    target.txtError = null;
    target.etPassword = null;
    target.etRePassword = null;
    target.imgPwdShow = null;
    target.btnSubmit = null;

    view2131230871.setOnClickListener(null);
    view2131230871 = null;
    view2131230773.setOnClickListener(null);
    view2131230773 = null;
    view2131230865.setOnClickListener(null);
    view2131230865 = null;
    view2131230866.setOnClickListener(null);
    view2131230866 = null;

    super.unbind();
  }
}
