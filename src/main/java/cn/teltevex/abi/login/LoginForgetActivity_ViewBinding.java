/*
 * Binds LoginForgetActivity's layout with Butter Knife. After the base binding runs, it fills four
 * view fields and makes clicks on btnNext, imgBack, imgClose and txtNoPhone call the activity's
 * viewClick, which switches on the view id. unbind clears the fields, detaches the four listeners
 * and then delegates to the base binding; a second call throws.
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

public class LoginForgetActivity_ViewBinding extends CustomSizeActivity_ViewBinding {
  private LoginForgetActivity target;

  private View btnNextView;

  private View imgBackView;

  private View imgCloseView;

  private View txtNoPhoneView;

  @UiThread
  public LoginForgetActivity_ViewBinding(LoginForgetActivity target) {
    // The decor view is the search root, so the ids may sit anywhere in the window's view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginForgetActivity_ViewBinding(final LoginForgetActivity target, View source) {
    super(target, source);

    this.target = target;

    target.llPhone = Utils.findRequiredViewAsType(source, R.id.llPhone, "field 'llPhone'", LinearLayout.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile, "field 'etMobile'", EditText.class);
    target.errorMobileOfForgetPassword = Utils.findRequiredViewAsType(source, R.id.errorMobileOfForgetPassword, "field 'errorMobileOfForgetPassword'", TextView.class);
    View view;
    // btnNext is both a field and a click source, so one lookup serves the cast field and the
    // listener. A missing id or a view that is not a Button throws IllegalStateException naming
    // it.
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'viewClick'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", Button.class);
    btnNextView = view;
    // The debouncing listener drops a click that arrives before the main thread has handled the
    // previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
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
    LoginForgetActivity target = this.target;
    // Guards against a second unbind, since this.target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llPhone = null;
    target.etMobile = null;
    target.errorMobileOfForgetPassword = null;
    target.btnNext = null;

    // Listeners are removed before the references are dropped, so the views no longer hold
    // listeners that capture the activity.
    btnNextView.setOnClickListener(null);
    btnNextView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    txtNoPhoneView.setOnClickListener(null);
    txtNoPhoneView = null;

    super.unbind();
  }
}
