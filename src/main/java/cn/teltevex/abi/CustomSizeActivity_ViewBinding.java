package cn.teltevex.abi;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

/**
 * CustomSizeActivity binds no views of its own; the subclasses' bindings extend this one.
 */
public class CustomSizeActivity_ViewBinding implements Unbinder {
  private CustomSizeActivity target;

  @UiThread
  public CustomSizeActivity_ViewBinding(CustomSizeActivity target, View source) {
    this.target = target;
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}
