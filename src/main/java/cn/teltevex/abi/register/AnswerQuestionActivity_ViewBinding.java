/*
 * Connects AnswerQuestionActivity's annotated fields and click handler to views in its layout, and
 * releases them again. The constructor looks up each required view by id and assigns it to the
 * activity; btnNext, imgBack and imgClose get debouncing click listeners that call onViewClick,
 * and those three views are kept so unbind can detach them. unbind nulls the activity's view
 * fields, removes the listeners, then defers to the parent binding; a second call throws.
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

public class AnswerQuestionActivity_ViewBinding extends CustomSizeActivity_ViewBinding {
  /**
   * Cleared in unbind, which is how a repeated unbind is detected.
   */
  private AnswerQuestionActivity target;

  /**
   * Keeps the Next button so its click listener can be removed in unbind.
   */
  private View view2131230770;

  /**
   * Keeps the back view so its click listener can be removed in unbind.
   */
  private View view2131230865;

  /**
   * Keeps the close view so its click listener can be removed in unbind.
   */
  private View view2131230866;

  @UiThread
  public AnswerQuestionActivity_ViewBinding(AnswerQuestionActivity target) {
    // Searches from the window's decor view, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AnswerQuestionActivity_ViewBinding(final AnswerQuestionActivity target, View source) {
    // The parent binding runs first, binding whatever CustomSizeActivity declares.
    super(target, source);

    this.target = target;

    View view;
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    // findRequiredView throws, quoting the given description, if the layout lacks this id, so a
    // removed or renamed view fails at bind time instead of later.
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onViewClick'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", Button.class);
    view2131230770 = view;
    // The debouncing listener ignores further clicks until the current one has been handled, which
    // keeps a double tap from running onViewClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.txtq1 = Utils.findRequiredViewAsType(source, R.id.txtq1, "field 'txtq1'", TextView.class);
    target.txtq2 = Utils.findRequiredViewAsType(source, R.id.txtq2, "field 'txtq2'", TextView.class);
    target.txtq3 = Utils.findRequiredViewAsType(source, R.id.txtq3, "field 'txtq3'", TextView.class);
    target.etAnswer1 = Utils.findRequiredViewAsType(source, R.id.etAnswer1, "field 'etAnswer1'", EditText.class);
    target.etAnswer2 = Utils.findRequiredViewAsType(source, R.id.etAnswer2, "field 'etAnswer2'", EditText.class);
    target.etAnswer3 = Utils.findRequiredViewAsType(source, R.id.etAnswer3, "field 'etAnswer3'", EditText.class);
    target.imgError1 = Utils.findRequiredViewAsType(source, R.id.imgError1, "field 'imgError1'", ImageView.class);
    target.imgError2 = Utils.findRequiredViewAsType(source, R.id.imgError2, "field 'imgError2'", ImageView.class);
    target.imgError3 = Utils.findRequiredViewAsType(source, R.id.imgError3, "field 'imgError3'", ImageView.class);
    target.txtError1 = Utils.findRequiredViewAsType(source, R.id.txtError1, "field 'txtError1'", TextView.class);
    target.txtError2 = Utils.findRequiredViewAsType(source, R.id.txtError2, "field 'txtError2'", TextView.class);
    target.txtError3 = Utils.findRequiredViewAsType(source, R.id.txtError3, "field 'txtError3'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'onViewClick'");
    view2131230865 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgClose, "method 'onViewClick'");
    view2131230866 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AnswerQuestionActivity target = this.target;
    // A second call fails here because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContent = null;
    target.btnNext = null;
    target.txtq1 = null;
    target.txtq2 = null;
    target.txtq3 = null;
    target.etAnswer1 = null;
    target.etAnswer2 = null;
    target.etAnswer3 = null;
    target.imgError1 = null;
    target.imgError2 = null;
    target.imgError3 = null;
    target.txtError1 = null;
    target.txtError2 = null;
    target.txtError3 = null;

    // The stored views are needed because the activity fields were nulled above; for imgBack and
    // imgClose they are the only references held.
    view2131230770.setOnClickListener(null);
    view2131230770 = null;
    view2131230865.setOnClickListener(null);
    view2131230865 = null;
    view2131230866.setOnClickListener(null);
    view2131230866 = null;

    // Parent unbind runs last, after this class has released its own fields.
    super.unbind();
  }
}
