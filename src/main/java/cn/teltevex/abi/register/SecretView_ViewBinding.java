package cn.teltevex.abi.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.teltevex.abi.R;

public class SecretView_ViewBinding implements Unbinder {
    private SecretView target;

    @UiThread
    public SecretView_ViewBinding(SecretView target) {
        this(target, target);
    }

    @UiThread
    public SecretView_ViewBinding(SecretView target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SecretView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}
