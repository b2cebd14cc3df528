/*
 * Connects ShareView's four click targets for ButterKnife. Each of blank_area, WXPYQ_Share,
 * WXHY_Share and QQHY_Share must be in the layout and gets a debouncing listener that calls
 * onViewClick, which tells them apart by view id. Each view is kept in a field so that unbind can
 * remove its listener, and unbind can run only once.
 */
package cn.teltevex.abi.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.teltevex.abi.R;

public class ShareView_ViewBinding implements Unbinder {
    private ShareView target;

    /**
     * Kept only so that unbind can reach this view again.
     */
    private View view2131230757;

    private View view2131230729;

    private View view2131230728;

    private View view2131230724;

    @UiThread
    public ShareView_ViewBinding(ShareView target) {
        this(target, target);
    }

    @UiThread
    public ShareView_ViewBinding(final ShareView target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout, so all four targets must
        // exist.
        view = Utils.findRequiredView(source, R.id.blank_area, "method 'onViewClick'");
        view2131230757 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.WXPYQ_Share, "method 'onViewClick'");
        view2131230729 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.WXHY_Share, "method 'onViewClick'");
        view2131230728 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.QQHY_Share, "method 'onViewClick'");
        view2131230724 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ShareView target = this.target;
        // The first unbind clears target, so a second call throws here instead of touching views
        // that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Removing each listener drops the ShareView reference that the anonymous listener
        // captured.
        view2131230757.setOnClickListener(null);
        view2131230757 = null;
        view2131230729.setOnClickListener(null);
        view2131230729 = null;
        view2131230728.setOnClickListener(null);
        view2131230728 = null;
        view2131230724.setOnClickListener(null);
        view2131230724 = null;
    }
}
