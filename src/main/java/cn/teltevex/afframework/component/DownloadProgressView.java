/*
 * Floating overlay window that shows a download tip, a percentage and downloaded/total text. It is
 * kept as a single static instance through getInstance. Dragging the root view moves the window so
 * that it is centred under the finger, and release snaps the stored position toward the nearest
 * screen edge on each axis. change docks it at the bottom centre at 0.8 opacity. layoutParams and
 * windowManager come from FloatViewBase.show, so change and the touch handling work only after
 * show has run.
 */
package cn.teltevex.afframework.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltevex.afframework.R;
import cn.teltevex.aflibraries.utils.DeviceInfoUtil;
import cn.teltevex.aflibraries.utils.Logger;

public class DownloadProgressView extends FloatViewBase {

    private LinearLayout ll_DownloadRoot;
    /**
     * Assigned in setGravity, which runs inside the base constructor. The field has no
     * initializer, so the value is not overwritten when this class's field initializers run
     * afterwards.
     */
    private DisplayMetrics displayMetrics;
    /**
     * 提示 文案  如:下载中
     */
    private TextView tv_Tip;

    private TextView tv_Progress;

    private TextView tv_DownloadedAndTotal;

    public static DownloadProgressView downloadProgressView;


    /**
     * Synchronized so concurrent first calls create a single instance. The context from the first
     * call is the one kept.
     */
    public static synchronized DownloadProgressView getInstance(Context context) {
        if (downloadProgressView == null) {
            downloadProgressView = new DownloadProgressView(context);
        }
        return downloadProgressView;
    }

    public DownloadProgressView(@NonNull Context context) {
        super(context);
        // The content view is built here rather than by the base constructor, so touchListener, a
        // field initializer, is already set when setContentView attaches it.
        this.view = setContentView();
    }

    @Override
    protected View setContentView() {
        View contentView = View.inflate(context, R.layout.view_download_progress, null);
        ll_DownloadRoot = (LinearLayout) contentView.findViewById(R.id.ll_download_root);
        tv_Tip = (TextView) contentView.findViewById(R.id.tv_download_tip);
        tv_Progress = (TextView) contentView.findViewById(R.id.tv_progress);
        tv_DownloadedAndTotal = (TextView) contentView.findViewById(R.id.tv_downloaded_and_total);
        ll_DownloadRoot.setOnTouchListener(touchListener);
        contentView.setTag("download");
        return contentView;
    }


    public void setRootClickListener(View.OnClickListener onClickListener) {
        if (ll_DownloadRoot != null) {
            ll_DownloadRoot.setOnClickListener(onClickListener);
        }
    }

    public void setTipText(String content) {
        if (tv_Tip != null) {
            tv_Tip.setText(content);
        } else {
            Logger.getLogger().e("--->tv_Tip为空");
        }
    }

    public void setProgressText(String content) {
        if (tv_Progress != null) {
            tv_Progress.setText(content);
        } else {
            Logger.getLogger().e("--->tv_Progress为空");
        }
    }

    public void setDownloadedAndTotalText(String content) {
        if (tv_DownloadedAndTotal != null) {
            tv_DownloadedAndTotal.setText(content);
        } else {
            Logger.getLogger().e("--->tv_DownloadedAndTotal为空");
        }
    }


    @Override
    protected int setGravity() {
        displayMetrics = DeviceInfoUtil.getDisplayMetrics();
        return Gravity.LEFT | Gravity.TOP;
    }


    /**
     * 移到屏幕底部中间并设置透明度
     */
    public void change() {
        // Worked case: with a 1080-pixel-wide screen and a 300-pixel measured view, x = 540 − 150
        // = 390, which centres the view. y puts the top edge 30 pixels above the bottom of the
        // screen.
        layoutParams.x = displayMetrics.widthPixels / 2 - (view.getMeasuredWidth() / 2); // 在X轴屏幕中间
        layoutParams.y = displayMetrics.heightPixels - 30;// 在Y轴最下边
        layoutParams.alpha = 0.8f;
        windowManager.updateViewLayout(view, layoutParams);

    }


    public void release() {
        // Only the static reference is cleared, so the next getInstance builds a new view. The
        // window itself stays until dismiss is called.
        downloadProgressView = null;
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (v.getId() == R.id.ll_download_root) {
                        // The view is centred under the finger and raised 30 pixels. It relies on
                        // the measured size that show computes.
                        layoutParams.x = (int) event.getRawX() - (view.getMeasuredWidth() / 2);
                        layoutParams.y = (int) event.getRawY() - (view.getMeasuredHeight() / 2) - 30; // 向上偏移30
                        windowManager.updateViewLayout(view, layoutParams);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Positions at or left of half the width snap to 0, and positions to the right
                    // snap to widthPixels. For example, on a 1080-wide screen x = 600 becomes
                    // 1080. y snaps the same way using half the height.
                    if (layoutParams.x <= displayMetrics.widthPixels / 2) {
                        layoutParams.x = 0;
                    } else {
                        layoutParams.x = displayMetrics.widthPixels;
                    }

                    if (layoutParams.y <= displayMetrics.heightPixels / 2) {
                        layoutParams.y = 0;
                    } else {
                        layoutParams.y = displayMetrics.heightPixels;
                    }
                    break;
            }
            return false;   // 不消费事件，点击事件继续传递
        }
    };
}
