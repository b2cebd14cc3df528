/*
 * Connects the activity's bound fields and click method to views under a source view. The
 * constructor looks up each id, casts it, stores it on the target, and wires the four clickable
 * views to viewClick through DebouncingOnClickListener. The four view fields keep those views so
 * unbind can remove the listeners. unbind nulls the target's fields and listeners and then calls
 * the parent's unbind; a second call throws IllegalStateException.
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

public class LoginBindPhonePActivity_ViewBinding extends CustomSizeActivity_ViewBinding {
  private LoginBindPhonePActivity target;

  private View viewc7a;

  private View view500;

  private View view4e7;

  private View view4e6;

  @UiThread
  public LoginBindPhonePActivity_ViewBinding(LoginBindPhonePActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginBindPhonePActivity_ViewBinding(final LoginBindPhonePActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws when an id is absent or has another type, putting the quoted
    // description in the message.
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile, "field 'etMobile'", EditText.class);
    target.etVerification = Utils.findRequiredViewAsType(source, R.id.etVerification, "field 'etVerification'", EditText.class);
    // A view that is both a field and a click target is found once, cast for the field, then given
    // its listener.
    view = Utils.findRequiredView(source, R.id.btnVerification, "field 'btnVerification' and method 'viewClick'");
    target.btnVerification = Utils.castView(view, R.id.btnVerification, "field 'btnVerification'", Button.class);
    viewc7a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.imgError1 = Utils.findRequiredViewAsType(source, R.id.imgError1, "field 'imgError1'", ImageView.class);
    target.imgError2 = Utils.findRequiredViewAsType(source, R.id.imgError2, "field 'imgError2'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnBind, "field 'btnBind' and method 'viewClick'");
    target.btnBind = Utils.castView(view, R.id.btnBind, "field 'btnBind'", Button.class);
    view500 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.txtBindDes = Utils.findRequiredViewAsType(source, R.id.txtBindDes, "field 'txtBindDes'", TextView.class);
    // imgBack and passwordLogin are only click targets, so no field is set on the target for them.
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'viewClick'");
    view4e7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.passwordLogin, "method 'viewClick'");
    view4e6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginBindPhonePActivity target = this.target;
    // Clearing target first makes a repeated unbind fail here instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContent = null;
    target.etMobile = null;
    target.etVerification = null;
    target.btnVerification = null;
    target.imgError1 = null;
    target.imgError2 = null;
    target.btnBind = null;
    target.txtBindDes = null;

    // Removing the listeners drops their references back to the target, since each anonymous
    // listener holds it.
    viewc7a.setOnClickListener(null);
    viewc7a = null;
    view500.setOnClickListener(null);
    view500 = null;
    view4e7.setOnClickListener(null);
    view4e7 = null;
    view4e6.setOnClickListener(null);
    view4e6 = null;

    super.unbind();
  }
}
