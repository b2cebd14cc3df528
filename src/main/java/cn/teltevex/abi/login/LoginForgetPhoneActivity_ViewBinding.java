/*
 * Binds the views of LoginForgetPhoneActivity's layout into its fields and sends clicks on the
 * next, back, close and no-phone views to the activity's single viewClick handler, which tells
 * them apart by view id. Every lookup is required, so the layout must already hold each id when
 * the binding is built. unbind reverses the work by nulling the activity's fields and detaching
 * each listener, and it may be called only once.
 */
package cn.teltevex.abi.login;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.teltevex.abi.CustomSizeActivity_ViewBinding;
import cn.teltevex.abi.R;

//手机号验证
public class LoginForgetPhoneActivity_ViewBinding extends CustomSizeActivity_ViewBinding {
  /**
   * Set only between construction and unbind. A null value marks the bindings as already cleared.
   */
  private LoginForgetPhoneActivity target;

  /**
   * Kept so unbind can detach the click listeners. imgBack, imgClose and txtNoPhone are tracked
   * only here, because just their clicks are bound and they have no field on the activity.
   */
  private View btnNextView;
  private View imgBackView;
  private View imgCloseView;
  private View txtNoPhoneView;

  @UiThread
  public LoginForgetPhoneActivity_ViewBinding(LoginForgetPhoneActivity target) {
    // Uses the window's decor view as the root, so ids are looked up across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginForgetPhoneActivity_ViewBinding(final LoginForgetPhoneActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.RlPhone = Utils.findRequiredViewAsType(source, R.id.RlPhone, "field 'RlPhone'", RelativeLayout.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile, "field 'etMobile'", EditText.class);
    // btnNext is both a field and a click source. It is looked up once as a plain View and then
    // cast, and the description names both uses for the error if the id is missing.
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'viewClick'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", Button.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.imgError1 = Utils.findRequiredViewAsType(source, R.id.imgError1, "field 'imgError1'", ImageView.class);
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
    view = Utils.findRequiredView(source, R.id.txtNoPhone, "method 'viewClick'");
    txtNoPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginForgetPhoneActivity target = this.target;
    // A second call throws here, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.RlPhone = null;
    target.etMobile = null;
    target.btnNext = null;
    target.imgError1 = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    txtNoPhoneView.setOnClickListener(null);
    txtNoPhoneView = null;

    // The superclass is unbound last, after this class has released its own views and listeners.
    super.unbind();
  }
}
