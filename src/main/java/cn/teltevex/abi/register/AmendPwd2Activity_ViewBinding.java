/*
 * Connects AmendPwd2Activity's annotated fields to views in its layout, routes the four clickable
 * views to its viewClick method, and undoes all of it on unbind. The constructor must run after
 * the layout is set. Each lookup is required and fails with a named error when the view is absent
 * or of another type. The clickable views are kept in fields so that unbind can remove their
 * listeners.
 */
package cn.teltevex.abi.register;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.teltevex.abi.CustomSizeActivity_ViewBinding;
import cn.teltevex.abi.R;

public class AmendPwd2Activity_ViewBinding extends CustomSizeActivity_ViewBinding {
  private AmendPwd2Activity target;

  private View imgPwdShowView;

  private View imgPwdShow1View;

  private View imgBackView;

  private View txtSaveView;

  @UiThread
  public AmendPwd2Activity_ViewBinding(AmendPwd2Activity target) {
    // Searches the window's whole decor view, so any id in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AmendPwd2Activity_ViewBinding(final AmendPwd2Activity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.etOldPwd = Utils.findRequiredViewAsType(source, R.id.etOldPwd, "field 'etOldPwd'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    // The description text appears in the error raised if the id is missing. imgPwdShow gets both
    // a field and a click listener, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.imgPwdShow, "field 'imgPwdShow' and method 'viewClick'");
    target.imgPwdShow = Utils.castView(view, R.id.imgPwdShow, "field 'imgPwdShow'", ImageView.class);
    imgPwdShowView = view;
    // DebouncingOnClickListener drops clicks that arrive while an earlier click's post back to the
    // main thread is still pending, so a quick double tap does not run viewClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgPwdShow1, "field 'imgPwdShow1' and method 'viewClick'");
    target.imgPwdShow1 = Utils.castView(view, R.id.imgPwdShow1, "field 'imgPwdShow1'", ImageView.class);
    imgPwdShow1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.etRePassword = Utils.findRequiredViewAsType(source, R.id.etRePassword, "field 'etRePassword'", EditText.class);
    target.txtError = Utils.findRequiredViewAsType(source, R.id.txtError, "field 'txtError'", TextView.class);
    // Back and save have no field in the activity, so only the listener is wired, and the view is
    // kept for unbind.
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'viewClick'");
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtSave, "method 'viewClick'");
    txtSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AmendPwd2Activity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContent = null;
    target.etOldPwd = null;
    target.etPassword = null;
    target.imgPwdShow = null;
    target.imgPwdShow1 = null;
    target.etRePassword = null;
    target.txtError = null;

    // Listeners are removed so the views no longer hold the activity through the callbacks that
    // capture it.
    imgPwdShowView.setOnClickListener(null);
    imgPwdShowView = null;
    imgPwdShow1View.setOnClickListener(null);
    imgPwdShow1View = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    txtSaveView.setOnClickListener(null);
    txtSaveView = null;

    // The parent binding is cleared last, after this class's own fields.
    super.unbind();
  }
}
