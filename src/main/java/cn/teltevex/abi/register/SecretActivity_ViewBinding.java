/*
 * Butter Knife binding for SecretActivity. The constructor looks up each annotated view in the
 * source tree, assigns it to the activity's field and wires the six clickable views to
 * onViewClick; unbind undoes all of this. The clickable views are kept in fields only so that
 * unbind can clear their listeners. Binding has to come after the activity's layout is set, since
 * every lookup is required.
 */
package cn.teltevex.abi.register;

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

public class SecretActivity_ViewBinding extends CustomSizeActivity_ViewBinding {
  private SecretActivity target;

  private View btnCompleteView;
  private View imgBackView;
  private View imgCloseView;
  private View rlQuestion1View;
  private View rlQuestion2View;
  private View rlQuestion3View;

  @UiThread
  public SecretActivity_ViewBinding(SecretActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SecretActivity_ViewBinding(final SecretActivity target, View source) {
    // The parent binding runs first, binding whatever CustomSizeActivity declares before this
    // class binds its own fields.
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException naming the field if the id is missing from
    // the source tree, or if the found view is not of the requested class.
    target.txtQuestion1 = Utils.findRequiredViewAsType(source, R.id.txtQuestion1, "field 'txtQuestion1'", TextView.class);
    target.txtQuestion2 = Utils.findRequiredViewAsType(source, R.id.txtQuestion2, "field 'txtQuestion2'", TextView.class);
    target.txtQuestion3 = Utils.findRequiredViewAsType(source, R.id.txtQuestion3, "field 'txtQuestion3'", TextView.class);
    target.etAnswer1 = Utils.findRequiredViewAsType(source, R.id.etAnswer1, "field 'etAnswer1'", EditText.class);
    target.etAnswer2 = Utils.findRequiredViewAsType(source, R.id.etAnswer2, "field 'etAnswer2'", EditText.class);
    target.etAnswer3 = Utils.findRequiredViewAsType(source, R.id.etAnswer3, "field 'etAnswer3'", EditText.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    // btnComplete is both a field and a click target, so it is found once, cast to Button for the
    // field, and kept for listener cleanup.
    view = Utils.findRequiredView(source, R.id.btnComplete, "field 'btnComplete' and method 'onViewClick'");
    target.btnComplete = Utils.castView(view, R.id.btnComplete, "field 'btnComplete'", Button.class);
    btnCompleteView = view;
    // Debouncing listeners ignore rapid repeat clicks across all debounced views until the main
    // thread has handled the first one, so a quick double tap reaches onViewClick only once.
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
    view = Utils.findRequiredView(source, R.id.rlQuestion1, "method 'onViewClick'");
    rlQuestion1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlQuestion2, "method 'onViewClick'");
    rlQuestion2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlQuestion3, "method 'onViewClick'");
    rlQuestion3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SecretActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtQuestion1 = null;
    target.txtQuestion2 = null;
    target.txtQuestion3 = null;
    target.etAnswer1 = null;
    target.etAnswer2 = null;
    target.etAnswer3 = null;
    target.llContent = null;
    target.btnComplete = null;

    btnCompleteView.setOnClickListener(null);
    btnCompleteView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    rlQuestion1View.setOnClickListener(null);
    rlQuestion1View = null;
    rlQuestion2View.setOnClickListener(null);
    rlQuestion2View = null;
    rlQuestion3View.setOnClickListener(null);
    rlQuestion3View = null;

    super.unbind();
  }
}
