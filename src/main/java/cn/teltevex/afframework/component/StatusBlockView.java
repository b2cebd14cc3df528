/*
 * Builds a floating block showing signal, battery and message icons. Tapping any icon swaps it to
 * a notification panel, and tapping the panel swaps back. The context, view, window manager and
 * layout params it uses come from FloatViewBase; the constructor builds the view through
 * setContentView and stores it in the inherited view field. Dragging the status row moves the
 * floating window with the finger, and releasing it snaps the window to the nearest screen corner.
 */
package cn.teltevex.afframework.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.teltevex.afframework.R;
import cn.teltevex.aflibraries.utils.DeviceInfoUtil;

/**
 * 状态块显示
 */
public class StatusBlockView extends FloatViewBase {
    private LinearLayout llyStatus;
    private LinearLayout llyNotification;
    /**
     * Screen size used for corner snapping. It is set only in setGravity, so the release handling
     * needs setGravity to have run first.
     */
    private DisplayMetrics displayMetrics;


    public StatusBlockView(@NonNull Context context) {
        super(context);
        view = setContentView();
    }

    /**
     * 设置显示视图
     *
     * @return 状态块根视图
     */
    @Override
    protected View setContentView() {
        RelativeLayout rlyStatusblockView = (RelativeLayout) View.inflate(context, R.layout.view_statusblock, null);

        llyStatus = (LinearLayout) rlyStatusblockView.findViewById(R.id.llyStatus);
        ImageView ivSignal = (ImageView) rlyStatusblockView.findViewById(R.id.ivSignal);
        ImageView ivBattery = (ImageView) rlyStatusblockView.findViewById(R.id.ivBattery);
        ImageView ivMessage = (ImageView) rlyStatusblockView.findViewById(R.id.ivMessage);
        llyNotification = (LinearLayout) rlyStatusblockView.findViewById(R.id.llyNotification);

        ivSignal.setOnClickListener(clickListener);
        ivBattery.setOnClickListener(clickListener);
        ivMessage.setOnClickListener(clickListener);
        // llyStatus gets both listeners: its clicks match no branch in clickListener and do
        // nothing, while its touch listener drags the window.
        llyStatus.setOnClickListener(clickListener);
        llyStatus.setOnTouchListener(touchListener);
        llyNotification.setOnClickListener(clickListener);

        return rlyStatusblockView;
    }

    /**
     * 设置位置
     *
     * @return 左上角对齐
     */
    @Override
    protected int setGravity() {
        displayMetrics = DeviceInfoUtil.getDisplayMetrics();
        return Gravity.LEFT | Gravity.TOP;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ivSignal
                    || id == R.id.ivBattery
                    || id == R.id.ivMessage) {
                llyNotification.setVisibility(View.VISIBLE);
                llyStatus.setVisibility(View.GONE);
            } else if (id == R.id.llyNotification) {
                llyStatus.setVisibility(View.VISIBLE);
                llyNotification.setVisibility(View.GONE);
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false also leaves each event to the view's own handling, so icon and panel
            // clicks still fire after a touch.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (v.getId() == R.id.llyStatus) {
                        //移动的时候让悬浮窗中心跟随手指位置
                        layoutParams.x = (int) event.getRawX() - view.getMeasuredWidth() / 2;
                        layoutParams.y = (int) event.getRawY() - view.getMeasuredHeight() / 2 - 30;
                        windowManager.updateViewLayout(view, layoutParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    //抬起时吸附到最近的屏幕角落
                    if (layoutParams.x <= displayMetrics.widthPixels / 2) {
                        layoutParams.x = 0;
                    } else {
                        layoutParams.x = displayMetrics.widthPixels - view.getMeasuredWidth();
                    }

                    if (layoutParams.y <= displayMetrics.heightPixels / 2) {
                        layoutParams.y = 0;
                    } else {
                        layoutParams.y = displayMetrics.heightPixels - view.getMeasuredHeight();
                    }

                    windowManager.updateViewLayout(view, layoutParams);
                    break;
            }
            return false;
        }
    };
}
