package cn.teltevex.afframework.component;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.teltevex.aflibraries.components.AFApplication;
import cn.teltevex.aflibraries.utils.Logger;

/**
 * Base for content shown as a floating system window. A subclass supplies the gravity, which the
 * constructor reads, and assigns the content view. show builds new WRAP_CONTENT layout params at
 * (0, 0), picks the window type by API level, adds the view through the application's
 * WindowManager and measures it so subclasses can read its natural size. dismiss removes the view,
 * and windowManager stays null until show has run.
 */
public abstract class FloatViewBase {
    /**
     * 上下文
     */
    protected Context context;

    /**
     * 窗口管理器
     */
    protected WindowManager windowManager;

    /**
     * 布局参数
     */
    protected WindowManager.LayoutParams layoutParams;

    /**
     * 布局位置
     */
    private int gravity = Gravity.LEFT | Gravity.TOP;

    /**
     * 显示的内容view
     */
    protected View view = null;


    public FloatViewBase(@NonNull Context context) {
        this.context = context;
        // setGravity runs during superclass construction, so an override cannot rely on its own
        // class's field initializers.
        gravity = setGravity();
    }

    public void show() {
        if (view == null || context == null) {
            Logger.getLogger().e("view为空");
            return;
        }
        int screenType;
        // API 19 to 24 use TYPE_TOAST and API 26 and up use TYPE_APPLICATION_OVERLAY. Every other
        // level, including 25, which is above N and below O, falls through to TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            screenType = WindowManager.LayoutParams.TYPE_TOAST;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            screenType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            screenType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.gravity = gravity;
        layoutParams.type = screenType;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; //允许其他窗口触摸事件

        windowManager = (WindowManager) AFApplication.applicationContext.getSystemService(Context.WINDOW_SERVICE);

        // Adding a view that is already attached fails, so a repeated show first removes the view
        // and then adds it again with fresh params.
        if (view.getParent() != null) {
            windowManager.removeView(view);
        }

        windowManager.addView(view, layoutParams);
        // 以下代码可以获得View的宽度和高度
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    public void dismiss() {
        if (windowManager != null && view != null) {
            windowManager.removeView(view);
        }
    }

    /**
     * 返回布局位置
     */
    protected abstract int setGravity();

    /**
     * 设置内容view
     *
     * @return 内容view
     */
    protected abstract View setContentView();
}
