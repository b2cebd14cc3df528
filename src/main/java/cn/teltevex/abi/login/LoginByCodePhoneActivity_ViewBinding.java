/*
 * Binds LoginByCodePhoneActivity's views and sends clicks on eight views to its viewClick through
 * debouncing listeners, which ignore rapid repeat clicks. The constructor fills six view fields in
 * the activity and keeps each clicked view in a field of its own so that unbind can detach its
 * listener. unbind nulls those fields, removes every listener, then lets the parent binding clear
 * its own views; a second call throws.
 */
package cn.teltevex.abi.login;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.teltevex.abi.R;

public class LoginByCodePhoneActivity_ViewBinding extends BaseLoginActivity_ViewBinding {
  /**
   * Set to null by unbind, which later calls use to detect that the bindings are already gone.
   */
  private LoginByCodePhoneActivity target;

  /**
   * Each of these fields holds one view that got a click listener, kept only so unbind can remove
   * it.
   */
  private View view2131230865;

  private View view2131230775;

  private View view2131230769;

  private View view2131230949;

  private View view2131231038;

  private View view2131230873;

  private View view2131230874;

  private View view2131231055;

  @UiThread
  public LoginByCodePhoneActivity_ViewBinding(LoginByCodePhoneActivity target) {
    // Uses the window's decor view as the root for all id lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginByCodePhoneActivity_ViewBinding(final LoginByCodePhoneActivity target, View source) {
    // The parent binding binds the base class views before this class binds its own.
    super(target, source);

    this.target = target;

    View view;
    // A required lookup throws, with the description text, if the layout lacks the id or the view
    // has another type.
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile, "field 'etMobile'", EditText.class);
    // btnVerification is both a field and a click source, so it is found once, cast, stored and
    // given a listener.
    view = Utils.findRequiredView(source, R.id.btnVerification, "field 'btnVerification' and method 'viewClick'");
    target.btnVerification = Utils.castView(view, R.id.btnVerification, "field 'btnVerification'", TextView.class);
    view2131230775 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.etVerification = Utils.findRequiredViewAsType(source, R.id.etVerification, "field 'etVerification'", EditText.class);
    target.imgError1 = Utils.findRequiredViewAsType(source, R.id.imgError1, "field 'imgError1'", ImageView.class);
    target.imgError2 = Utils.findRequiredViewAsType(source, R.id.imgError2, "field 'imgError2'", ImageView.class);
    // The remaining seven click sources get listeners only; the activity has no fields for them.
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'viewClick'");
    view2131230865 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLogin, "method 'viewClick'");
    view2131230769 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.passwordLogin, "method 'viewClick'");
    view2131230949 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtNoPhone, "method 'viewClick'");
    view2131231038 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgQQ, "method 'viewClick'");
    view2131230873 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgWX, "method 'viewClick'");
    view2131230874 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.userProtocol, "method 'viewClick'");
    view2131231055 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginByCodePhoneActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContent = null;
    target.etMobile = null;
    target.btnVerification = null;
    target.etVerification = null;
    target.imgError1 = null;
    target.imgError2 = null;

    // Removing the listeners drops the views' references to the activity held by the anonymous
    // listeners.
    view2131230775.setOnClickListener(null);
    view2131230775 = null;
    view2131230865.setOnClickListener(null);
    view2131230865 = null;
    view2131230769.setOnClickListener(null);
    view2131230769 = null;
    view2131230949.setOnClickListener(null);
    view2131230949 = null;
    view2131231038.setOnClickListener(null);
    view2131231038 = null;
    view2131230873.setOnClickListener(null);
    view2131230873 = null;
    view2131230874.setOnClickListener(null);
    view2131230874 = null;
    view2131231055.setOnClickListener(null);
    view2131231055 = null;

    // The parent is unbound last, after this class's own views are cleared.
    super.unbind();
  }
}
