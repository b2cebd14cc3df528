/*
 * Connects RegisterNamePActivity's annotated fields and click handler to views in a view tree, and
 * undoes the link in unbind. The constructor looks up each required view by id and stores it in
 * the target's field. For the five clickable views it installs a listener that forwards to
 * onViewClick, and it keeps each of those views in a private field so unbind can detach it later.
 * unbind may be called only once, and it clears the activity's fields before the superclass clears
 * its own.
 */
package cn.teltevex.abi.register;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.teltevex.abi.CustomSizeActivity_ViewBinding;
import cn.teltevex.abi.R;

public class RegisterNamePActivity_ViewBinding extends CustomSizeActivity_ViewBinding {

  /**
   * Set in the constructor and nulled in unbind; a null value marks bindings that were already
   * cleared.
   */
  private RegisterNamePActivity target;

  /**
   * These five fields hold the views that received click listeners: imgBack, imgPwdShow,
   * imgError2, imgClose and btnNext, in declaration order. unbind uses them to remove the
   * listeners.
   */
  private View view2131230865;
  private View view2131230871;
  private View view2131230868;
  private View view2131230866;
  private View view2131230770;

  @UiThread
  public RegisterNamePActivity_ViewBinding(RegisterNamePActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterNamePActivity_ViewBinding(final RegisterNamePActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description when the id is missing or the view
    // has another type. A layout change that drops or retypes one of these views therefore breaks
    // at bind time.
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    target.imgError1 = Utils.findRequiredViewAsType(source, R.id.imgError1, "field 'imgError1'", ImageView.class);
    // Each clickable view is looked up once, cast into its field, and then given a
    // DebouncingOnClickListener. All five listeners call the same onViewClick, which tells the
    // views apart by id.
    view = Utils.findRequiredView(source, R.id.imgError2, "field 'imgError2' and method 'onViewClick'");
    target.imgError2 = Utils.castView(view, R.id.imgError2, "field 'imgError2'", ImageView.class);
    view2131230868 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.imgError3 = Utils.findRequiredViewAsType(source, R.id.imgError3, "field 'imgError3'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.imgPwdShow, "field 'imgPwdShow' and method 'onViewClick'");
    target.imgPwdShow = Utils.castView(view, R.id.imgPwdShow, "field 'imgPwdShow'", ImageView.class);
    view2131230871 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    target.etRePassword = Utils.findRequiredViewAsType(source, R.id.etRePassword, "field 'etRePassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onViewClick'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", Button.class);
    view2131230770 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // imgBack and imgClose have no field in the activity; only the private copy here keeps them
    // for unbind.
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
    RegisterNamePActivity target = this.target;
    // A second unbind throws instead of detaching again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContent = null;
    target.etName = null;
    target.imgError1 = null;
    target.imgError2 = null;
    target.imgError3 = null;
    target.imgPwdShow = null;
    target.etPassword = null;
    target.etRePassword = null;
    target.btnNext = null;

    view2131230868.setOnClickListener(null);
    view2131230868 = null;
    view2131230871.setOnClickListener(null);
    view2131230871 = null;
    view2131230770.setOnClickListener(null);
    view2131230770 = null;
    view2131230865.setOnClickListener(null);
    view2131230865 = null;
    view2131230866.setOnClickListener(null);
    view2131230866 = null;

    // The superclass unbind runs last, after this class has released its own views.
    super.unbind();
  }
}
