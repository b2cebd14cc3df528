/*
 * Connects ForgetByNamePActivity to its layout. The constructor looks up etLoginName, btnNext and
 * RlPhone by id and casts each into the activity's field. It attaches a debouncing click listener
 * that forwards to onViewClick to btnNext, imgBack, imgClose and txtPhone. Those four views are
 * kept in fields so unbind can detach their listeners and clear the activity's references, and
 * unbind works only once.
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

public class ForgetByNamePActivity_ViewBinding extends CustomSizeActivity_ViewBinding {
  private ForgetByNamePActivity target;

  private View btnNextView;
  private View imgBackView;
  private View imgCloseView;
  private View txtPhoneView;

  @UiThread
  public ForgetByNamePActivity_ViewBinding(ForgetByNamePActivity target) {
    // With no explicit root, the whole window decor view is searched, so the activity's content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetByNamePActivity_ViewBinding(final ForgetByNamePActivity target, View source) {
    // The parent binding is set up before this class binds its own views.
    super(target, source);

    this.target = target;

    View view;
    target.etLoginName = Utils.findRequiredViewAsType(source, R.id.etLoginName, "field 'etLoginName'", EditText.class);
    // btnNext is both a field and a click target, so it is found once, cast for the field and kept
    // for unbind. The lookup fails if the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onViewClick'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", Button.class);
    btnNextView = view;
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
    ForgetByNamePActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etLoginName = null;
    target.btnNext = null;
    target.RlPhone = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    txtPhoneView.setOnClickListener(null);
    txtPhoneView = null;

    // The parent bindings are released last, the reverse of the constructor order.
    super.unbind();
  }
}
