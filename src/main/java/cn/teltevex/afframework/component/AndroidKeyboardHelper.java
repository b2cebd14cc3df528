/*
 * Makes the activity's content view as tall as the visible window area while the soft keyboard is
 * up, and full height otherwise. The listener on the first child of android.R.id.content calls
 * resize on every layout pass, and resize acts only when the visible height changed.
 */
package cn.teltevex.afframework.component;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏（FLAG_FULLSCREEN）时adjustResize不起作用：软键盘弹出后把内容高度改为可见区域的高度
 */
public class AndroidKeyboardHelper {

    private final View content;
    private final FrameLayout.LayoutParams params;
    private int usableHeightPrevious;

    /**
     * No field keeps the helper, yet it lives on: the layout listener holds it for as long as the
     * content view exists.
     */
    public static void assistActivity(Activity activity) {
        new AndroidKeyboardHelper(activity);
    }

    private AndroidKeyboardHelper(Activity activity) {
        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        params = (FrameLayout.LayoutParams) content.getLayoutParams();
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom - visible.top;
        if (usableHeight != usableHeightPrevious) {
            // With a 2000 px root and 1100 px visible, the 900 px gap exceeds 500, so the content
            // gets 1100 px. A 1900 px visible area restores MATCH_PARENT.
            int fullHeight = content.getRootView().getHeight();
            // 高度差超过四分之一屏时认为软键盘弹出
            params.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
            content.requestLayout();
            // Storing the height keeps the layout pass that requestLayout triggers from resizing
            // again.
            usableHeightPrevious = usableHeight;
        }
    }
}
