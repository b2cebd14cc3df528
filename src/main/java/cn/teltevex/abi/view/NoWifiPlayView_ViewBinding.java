/*
 * Connects NoWifiPlayView to its layout for ButterKnife. The constructor fills txtFlowPlay and
 * routes clicks on llFlowPlay to viewClick, and unbind reverses both. Both views are required, so
 * construction throws if the layout lacks either one.
 */
package cn.teltevex.abi.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.teltevex.abi.R;

public class NoWifiPlayView_ViewBinding implements Unbinder {
    private NoWifiPlayView target;

    private View view2131230901;

    @UiThread
    public NoWifiPlayView_ViewBinding(NoWifiPlayView target) {
        // The view itself is the root searched for its children.
        this(target, target);
    }

    @UiThread
    public NoWifiPlayView_ViewBinding(final NoWifiPlayView target, View source) {
        this.target = target;

        View view;
        target.txtFlowPlay = Utils.findRequiredViewAsType(source, R.id.txtFlowPlay, "field 'txtFlowPlay'", TextView.class);
        view = Utils.findRequiredView(source, R.id.llFlowPlay, "method 'viewClick'");
        view2131230901 = view;
        // The debouncing listener suppresses rapid repeat clicks before it delegates to viewClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.viewClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NoWifiPlayView target = this.target;
        // The first unbind cleared target, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtFlowPlay = null;

        view2131230901.setOnClickListener(null);
        view2131230901 = null;
    }
}
