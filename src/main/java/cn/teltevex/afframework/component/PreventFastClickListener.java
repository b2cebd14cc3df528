/*
 * Click listener that forwards a click to onPreventFastClick only when more than
 * MIN_CLICK_DELAY_TIME milliseconds (2000 by default) have passed since the last forwarded click.
 */
package cn.teltevex.afframework.component;

import android.view.View;

import java.util.Calendar;

public abstract class PreventFastClickListener implements View.OnClickListener {

    private int MIN_CLICK_DELAY_TIME = 2000;    //最小点击间隔
    private long lastClickTime = 0;     // 上次点击事件的时间


    public PreventFastClickListener() {
    }

    public PreventFastClickListener(int time) {
        this.MIN_CLICK_DELAY_TIME = time;
    }


    @Override
    public void onClick(View v) {
        long time = Calendar.getInstance().getTimeInMillis();
        // The comparison is strict. With the last click at 10,000, a click at 11,500 or 12,000 is
        // dropped and a click at 12,001 runs. Dropped clicks do not move lastClickTime, and the
        // first click always passes because the field starts at 0.
        if (time - lastClickTime > MIN_CLICK_DELAY_TIME) {
            // 防止快速点击，才执行相应点击操作
            lastClickTime = time;
            onPreventFastClick(v); //在子类执行
        }
    }

    /**
     * 子类重写该方法
     *
     * @param v
     */
    public abstract void onPreventFastClick(View v);
}
