/*
 * Connects BindPhonePActivity to its layout. The constructor looks up each annotated view by id,
 * casts it into the activity's fields and sends clicks on btnVerification, btnBind, imgBack,
 * imgClose and btnUnBind to viewClick. unbind undoes all of it once: it clears the fields,
 * detaches the listeners and then hands off to the parent binding.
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

public class BindPhonePActivity_ViewBinding extends CustomSizeActivity_ViewBinding {
  /**
   * Set in the constructor and cleared in unbind; a null value marks the binding as already
   * released.
   */
  private BindPhonePActivity target;

  /**
   * Each click-bound view is kept only so unbind can remove its listener. imgBack, imgClose and
   * btnUnBind have no field in the activity, so this is the only reference to them.
   */
  private View btnVerificationView;
  private View btnBindView;
  private View imgBackView;
  private View imgCloseView;
  private View btnUnBindView;

  @UiThread
  public BindPhonePActivity_ViewBinding(BindPhonePActivity target) {
    // Uses the window's decor view as the search root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindPhonePActivity_ViewBinding(final BindPhonePActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The required lookups throw if the id is missing from the layout or has the wrong view type;
    // the quoted text names the field in that error.
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile, "field 'etMobile'", EditText.class);
    target.etVerification = Utils.findRequiredViewAsType(source, R.id.etVerification, "field 'etVerification'", EditText.class);
    // A view that is both a field and a click source is found once, then cast for the field and
    // given the listener.
    view = Utils.findRequiredView(source, R.id.btnVerification, "field 'btnVerification' and method 'viewClick'");
    target.btnVerification = Utils.castView(view, R.id.btnVerification, "field 'btnVerification'", Button.class);
    btnVerificationView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a double tap runs viewClick once.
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
    btnBindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
    target.txtBindDes = Utils.findRequiredViewAsType(source, R.id.txtBindDes, "field 'txtBindDes'", TextView.class);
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
    view = Utils.findRequiredView(source, R.id.btnUnBind, "method 'viewClick'");
    btnUnBindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BindPhonePActivity target = this.target;
    // Calling unbind a second time fails here instead of clearing things twice.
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

    // Removing the listeners lets the views stop referring to the activity through the closures.
    btnVerificationView.setOnClickListener(null);
    btnVerificationView = null;
    btnBindView.setOnClickListener(null);
    btnBindView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    btnUnBindView.setOnClickListener(null);
    btnUnBindView = null;

    // The parent binding is released last, after this class's own views.
    super.unbind();
  }
}
