/*
 * Binds AmendPhone1PhoneActivity's annotated fields, including the two error icons, to views in
 * its layout and sends clicks on btnNext and imgBack to viewClick. The constructor fills the
 * activity's fields and keeps the two clickable views, so that unbind can later detach their
 * listeners, null each bound field and refuse a second call.
 */
package cn.teltevex.abi.login;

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

public class AmendPhone1PhoneActivity_ViewBinding extends CustomSizeActivity_ViewBinding {
  /**
   * Activity being bound; set to null by unbind, which marks the binding as cleared.
   */
  private AmendPhone1PhoneActivity target;

  /**
   * Holds the btnNext view so unbind can remove its click listener.
   */
  private View view2131230770;

  /**
   * Holds the imgBack view, which has a click handler but no field on the activity.
   */
  private View view2131230865;

  @UiThread
  public AmendPhone1PhoneActivity_ViewBinding(AmendPhone1PhoneActivity target) {
    // Searches from the window's decor view, so every bound id must already be in the content view
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AmendPhone1PhoneActivity_ViewBinding(final AmendPhone1PhoneActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.etOldPhone = Utils.findRequiredViewAsType(source, R.id.etOldPhone, "field 'etOldPhone'", EditText.class);
    target.etNewPhone = Utils.findRequiredViewAsType(source, R.id.etNewPhone, "field 'etNewPhone'", EditText.class);
    // btnNext is looked up once and that one view serves as the field, the click source and the
    // stored reference.
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'viewClick'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", Button.class);
    view2131230770 = view;
    // Both buttons route to the same viewClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    // The icon lookups require both views to be present in the layout, or binding fails.
    target.imgError1 = Utils.findRequiredViewAsType(source, R.id.imgError1, "field 'imgError1'", ImageView.class);
    target.imgError2 = Utils.findRequiredViewAsType(source, R.id.imgError2, "field 'imgError2'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'viewClick'");
    view2131230865 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AmendPhone1PhoneActivity target = this.target;
    // A second unbind throws, because the first one has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContent = null;
    target.etOldPhone = null;
    target.etNewPhone = null;
    target.btnNext = null;
    target.imgError1 = null;
    target.imgError2 = null;

    // Listeners are removed before the stored views are dropped, so neither button keeps calling
    // into the activity.
    view2131230770.setOnClickListener(null);
    view2131230770 = null;
    view2131230865.setOnClickListener(null);
    view2131230865 = null;

    super.unbind();
  }
}
