package cn.teltevex.abi.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import cn.teltevex.abi.CustomSizeActivity_ViewBinding;
import cn.teltevex.abi.R;

public class HomeBaseActivity_ViewBinding extends CustomSizeActivity_ViewBinding {
  private HomeBaseActivity target;

  @UiThread
  public HomeBaseActivity_ViewBinding(HomeBaseActivity target, View source) {
    super(target, source);

    this.target = target;

    target.rlLayout = Utils.findRequiredViewAsType(source, R.id.rlLayout, "field 'rlLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeBaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlLayout = null;

    super.unbind();
  }
}
