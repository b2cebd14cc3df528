/*
 * Connects ForgetByNameActivity to its layout. Three fields are filled from required lookups.
 * Clicks on btnNext, imgBack, imgClose and txtPhone all go through debouncing listeners to
 * onViewClick. unbind may run once: it clears the fields, detaches every listener and then
 * releases the parent binding.
 */
package cn.teltevex.abi.register;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.teltevex.abi.CustomSizeActivity_ViewBinding;
import cn.teltevex.abi.R;

public class ForgetByNameActivity_ViewBinding extends CustomSizeActivity_ViewBinding {
  /**
   * Non-null from construction until unbind; null afterwards, which makes a second unbind fail.
   */
  private ForgetByNameActivity target;

  /**
   * Kept only so unbind can remove the click listeners; imgBack, imgClose and txtPhone have no
   * activity field of their own.
   */
  private View btnNextView;
  private View imgBackView;
  private View imgCloseView;
  private View txtPhoneView;

  @UiThread
  public ForgetByNameActivity_ViewBinding(ForgetByNameActivity target) {
    // Searches the decor view, so the layout must already be set on the activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetByNameActivity_ViewBinding(final ForgetByNameActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.etLoginName = Utils.findRequiredViewAsType(source, R.id.etLoginName, "field 'etLoginName'", EditText.class);
    // btnNext is looked up once, then serves as both the field and a click source.
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onViewClick'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", Button.class);
    btnNextView = view;
    // Debouncing lets only one click through at a time, so a fast double tap on Next sends one
    // search.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.RlPhone = Utils.findRequiredViewAsType(source, R.id.RlPhone, "field 'RlPhone'", RelativeLayout.class);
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
    view = Utils.findRequiredView(source, R.id.txtPhone, "method 'onViewClick'");
    txtPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ForgetByNameActivity target = this.target;
    // A second unbind throws here rather than detaching listeners that were already removed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etLoginName = null;
    target.btnNext = null;
    target.RlPhone = null;

    // Detaching the listeners ends the views' references back to the activity.
    btnNextView.setOnClickListener(null);
    btnNextView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    txtPhoneView.setOnClickListener(null);
    txtPhoneView = null;

    super.unbind();
  }
}
