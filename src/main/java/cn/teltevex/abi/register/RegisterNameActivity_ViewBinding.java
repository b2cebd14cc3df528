/*
 * Binds RegisterNameActivity's views by id and casts each into the activity's field: the content
 * layout, the name and two password fields, three error labels, the password toggle and the next
 * button. imgPwdShow, btnNext, imgBack, imgClose and userProtocol each get a debouncing click
 * listener that calls onViewClick, which then switches on the view id. Those five views are kept
 * in fields so unbind can remove their listeners. unbind also nulls every activity field and can
 * run only once.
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

public class RegisterNameActivity_ViewBinding extends CustomSizeActivity_ViewBinding {
  private RegisterNameActivity target;

  private View imgPwdShowView;
  private View btnNextView;
  private View imgBackView;
  private View imgCloseView;
  private View userProtocolView;

  @UiThread
  public RegisterNameActivity_ViewBinding(RegisterNameActivity target) {
    // The window's decor view is the search root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterNameActivity_ViewBinding(final RegisterNameActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    target.error1 = Utils.findRequiredViewAsType(source, R.id.error1, "field 'error1'", TextView.class);
    target.error2 = Utils.findRequiredViewAsType(source, R.id.error2, "field 'error2'", TextView.class);
    target.error3 = Utils.findRequiredViewAsType(source, R.id.error3, "field 'error3'", TextView.class);
    // imgPwdShow and btnNext are both fields and click targets, so each is found once, cast for
    // the field and kept for later listener removal. A missing id makes the lookup fail.
    view = Utils.findRequiredView(source, R.id.imgPwdShow, "field 'imgPwdShow' and method 'onViewClick'");
    target.imgPwdShow = Utils.castView(view, R.id.imgPwdShow, "field 'imgPwdShow'", ImageView.class);
    imgPwdShowView = view;
    // The debouncing listener keeps rapid repeated taps from each reaching onViewClick.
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
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'onViewClick'");
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgClose, "method 'onViewClick'");
    imgCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // userProtocol has no field in the activity. It is bound only for its click, so the
    // description string names just the method.
    view = Utils.findRequiredView(source, R.id.userProtocol, "method 'onViewClick'");
    userProtocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RegisterNameActivity target = this.target;
    // Guards against a second unbind, because target is cleared before anything else.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContent = null;
    target.etName = null;
    target.error1 = null;
    target.error2 = null;
    target.error3 = null;
    target.imgPwdShow = null;
    target.etPassword = null;
    target.etRePassword = null;
    target.btnNext = null;

    // The listeners are detached so these views no longer reach the activity through their click
    // handlers.
    imgPwdShowView.setOnClickListener(null);
    imgPwdShowView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    userProtocolView.setOnClickListener(null);
    userProtocolView = null;

    super.unbind();
  }
}
