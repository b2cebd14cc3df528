/*
 * Connects the reset screen's views to LoginResetPwdPhoneActivity's fields and routes clicks to
 * its viewClick method. The constructor looks up each required view by id under the root view and
 * stores it on the target. For the five clickable views, it keeps the view in a field and attaches
 * a DebouncingOnClickListener that forwards the click. unbind reverses this: it nulls the target's
 * fields, detaches and drops each stored view's listener, then calls the superclass. A second
 * unbind throws, because the first one cleared target.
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

public class LoginResetPwdPhoneActivity_ViewBinding extends CustomSizeActivity_ViewBinding {
    /**
     * Non-null from construction until unbind, and used as the sign that the bindings are still
     * live.
     */
    private LoginResetPwdPhoneActivity target;

    /**
     * Each field holds one clickable view so unbind can remove its listener; for example,
     * view2131230775 holds the btnVerification view.
     */
    private View view2131230865;
    private View view2131230775;
    private View view2131230871;
    private View view2131230773;
    private View view2131230866;

    @UiThread
    public LoginResetPwdPhoneActivity_ViewBinding(LoginResetPwdPhoneActivity target) {
        // Uses the activity's decor view as the root for every lookup.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginResetPwdPhoneActivity_ViewBinding(final LoginResetPwdPhoneActivity target, View source) {
        // The superclass constructor runs first with the same target and root.
        super(target, source);

        this.target = target;

        View view;
        target.llResetPwd = Utils.findRequiredViewAsType(source, R.id.llResetPwd, "field 'llResetPwd'", LinearLayout.class);
        target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
        // A view that is both a field and a click source is found once, cast for the field, then
        // kept for its listener.
        view = Utils.findRequiredView(source, R.id.btnVerification, "field 'btnVerification' and method 'viewClick'");
        target.btnVerification = Utils.castView(view, R.id.btnVerification, "field 'btnVerification'", Button.class);
        view2131230775 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
        target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
        view = Utils.findRequiredView(source, R.id.imgPwdShow, "field 'imgPwdShow' and method 'viewClick'");
        target.imgPwdShow = Utils.castView(view, R.id.imgPwdShow, "field 'imgPwdShow'", ImageView.class);
        view2131230871 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
        target.etRePassword = Utils.findRequiredViewAsType(source, R.id.etRePassword, "field 'etRePassword'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'viewClick'");
        target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
        view2131230773 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
        target.imgError1 = Utils.findRequiredViewAsType(source, R.id.imgError1, "field 'imgError1'", ImageView.class);
        target.imgError2 = Utils.findRequiredViewAsType(source, R.id.imgError2, "field 'imgError2'", ImageView.class);
        // imgBack and imgClose have no fields on the activity; they are looked up only to attach
        // their clicks.
        view = Utils.findRequiredView(source, R.id.imgBack, "method 'viewClick'");
        view2131230865 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.imgClose, "method 'viewClick'");
        view2131230866 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        LoginResetPwdPhoneActivity target = this.target;
        // Throws on a second call, since the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llResetPwd = null;
        target.llContent = null;
        target.btnVerification = null;
        target.etCode = null;
        target.etPassword = null;
        target.imgPwdShow = null;
        target.etRePassword = null;
        target.btnSubmit = null;
        target.imgError1 = null;
        target.imgError2 = null;

        // Each listener is removed before its reference is dropped, so the views no longer hold
        // callbacks into the activity.
        view2131230775.setOnClickListener(null);
        view2131230775 = null;
        view2131230871.setOnClickListener(null);
        view2131230871 = null;
        view2131230773.setOnClickListener(null);
        view2131230773 = null;
        view2131230865.setOnClickListener(null);
        view2131230865 = null;
        view2131230866.setOnClickListener(null);
        view2131230866 = null;

        // Superclass unbinding runs last, after this class's own fields and listeners are cleared.
        super.unbind();
    }
}
