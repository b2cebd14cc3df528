/*
 * Wires the secret-question screen's views and click handlers into a SecretPActivity and tears
 * them down again. The constructor looks up three question labels, three answer fields, the
 * content layout and the complete button in the source view and assigns them to the activity. It
 * gives six clickable views a listener that forwards the tapped view to the activity's
 * onViewClick, so one method tells them apart by view. unbind must run at most once after
 * construction: it clears the activity's fields, detaches every listener and then lets the parent
 * class release its own bindings.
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

public class SecretPActivity_ViewBinding extends CustomSizeActivity_ViewBinding {
  /**
   * Non-null from construction until unbind; unbind sets it to null first so a second call is
   * caught.
   */
  private SecretPActivity target;

  /**
   * Each clickable view is kept here, even where the activity gets no field for it, because unbind
   * needs it to remove the listener.
   */
  private View view2131230765;

  private View view2131230865;

  private View view2131230866;

  private View view2131230964;

  private View view2131230965;

  private View view2131230966;

  @UiThread
  public SecretPActivity_ViewBinding(SecretPActivity target) {
    // With no explicit source, views are searched in the activity window's decor view, which
    // covers the whole content hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SecretPActivity_ViewBinding(final SecretPActivity target, View source) {
    // The parent class binds its own views first, so the activity's inherited fields are set
    // before this class fills in the secret-question fields.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field if the id is absent from the
    // layout or the view has a different type, so a layout change that drops one of these ids
    // breaks binding at startup.
    target.txtQuestion1 = Utils.findRequiredViewAsType(source, R.id.txtQuestion1, "field 'txtQuestion1'", TextView.class);
    target.txtQuestion2 = Utils.findRequiredViewAsType(source, R.id.txtQuestion2, "field 'txtQuestion2'", TextView.class);
    target.txtQuestion3 = Utils.findRequiredViewAsType(source, R.id.txtQuestion3, "field 'txtQuestion3'", TextView.class);
    target.etAnswer1 = Utils.findRequiredViewAsType(source, R.id.etAnswer1, "field 'etAnswer1'", EditText.class);
    target.etAnswer2 = Utils.findRequiredViewAsType(source, R.id.etAnswer2, "field 'etAnswer2'", EditText.class);
    target.etAnswer3 = Utils.findRequiredViewAsType(source, R.id.etAnswer3, "field 'etAnswer3'", EditText.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    View view;
    // The button is looked up once and used twice: cast into the activity's field and given a
    // click listener.
    view = Utils.findRequiredView(source, R.id.btnComplete, "field 'btnComplete' and method 'onViewClick'");
    target.btnComplete = Utils.castView(view, R.id.btnComplete, "field 'btnComplete'", Button.class);
    view2131230765 = view;
    // A debouncing listener ignores further clicks that arrive before the previous one has been
    // dispatched, so a double tap calls onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // The back image, the close image and the three question rows below get only a listener, no
    // activity field.
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'onViewClick'");
    view2131230865 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgClose, "method 'onViewClick'");
    view2131230866 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlQuestion1, "method 'onViewClick'");
    view2131230964 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlQuestion2, "method 'onViewClick'");
    view2131230965 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlQuestion3, "method 'onViewClick'");
    view2131230966 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SecretPActivity target = this.target;
    // A second unbind, or an unbind after the target was cleared, ends here with an exception
    // instead of touching null fields.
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

    // Each listener is removed before the reference is dropped, so the anonymous listeners, which
    // hold the activity, are not left attached to views that may outlive it.
    view2131230765.setOnClickListener(null);
    view2131230765 = null;
    view2131230865.setOnClickListener(null);
    view2131230865 = null;
    view2131230866.setOnClickListener(null);
    view2131230866 = null;
    view2131230964.setOnClickListener(null);
    view2131230964 = null;
    view2131230965.setOnClickListener(null);
    view2131230965 = null;
    view2131230966.setOnClickListener(null);
    view2131230966 = null;

    // The parent's bindings are released last, the reverse of the order in which the constructor
    // set them up.
    super.unbind();
  }
}
