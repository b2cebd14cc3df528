/*
 * Connects AmendPhone2PhoneActivity to its layout. It resolves the required views by id, including
 * the imgError1 icon, and stores them on the activity. Each clickable view gets a debounced
 * listener that forwards to viewClick. unbind clears the fields and listeners and can run only
 * once.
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

public class AmendPhone2PhoneActivity_ViewBinding extends CustomSizeActivity_ViewBinding {
  /**
   * Nulled by unbind, which is how a repeated unbind is detected.
   */
  private AmendPhone2PhoneActivity target;

  /**
   * Held so the listeners can be removed in unbind; imgBack is reachable only through this
   * reference.
   */
  private View btnVerificationView;
  private View btnCompleteView;
  private View imgBackView;

  @UiThread
  public AmendPhone2PhoneActivity_ViewBinding(AmendPhone2PhoneActivity target) {
    // Defaults the source to the window's decor view, which covers the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AmendPhone2PhoneActivity_ViewBinding(final AmendPhone2PhoneActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    // Fails with an exception naming the field and method if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.btnVerification, "field 'btnVerification' and method 'viewClick'");
    target.btnVerification = Utils.castView(view, R.id.btnVerification, "field 'btnVerification'", Button.class);
    btnVerificationView = view;
    // Debounced, so rapid repeated taps reach viewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    // Required like the rest; a layout without imgError1 fails here at construction rather than
    // later at first use.
    target.imgError1 = Utils.findRequiredViewAsType(source, R.id.imgError1, "field 'imgError1'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnComplete, "field 'btnComplete' and method 'viewClick'");
    target.btnComplete = Utils.castView(view, R.id.btnComplete, "field 'btnComplete'", Button.class);
    btnCompleteView = view;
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
  }

  @Override
  public void unbind() {
    AmendPhone2PhoneActivity target = this.target;
    // A second call throws instead of clearing an already-released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContent = null;
    target.etCode = null;
    target.btnVerification = null;
    target.imgError1 = null;
    target.btnComplete = null;

    btnVerificationView.setOnClickListener(null);
    btnVerificationView = null;
    btnCompleteView.setOnClickListener(null);
    btnCompleteView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;

    // The parent's bindings are released after this class's own.
    super.unbind();
  }
}
