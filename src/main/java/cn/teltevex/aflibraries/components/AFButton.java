package cn.teltevex.aflibraries.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * AFFramwork封装后的Button
 */
public class AFButton extends Button {
    /**
     * Stays empty unless the two-argument constructor is used, which is the one layout inflation
     * calls.
     */
    private String pageName = "";

    public AFButton(Context context) {
        super(context, null);
    }

    public AFButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageName = context.getClass().getName();
    }

    public AFButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AFButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touch-down is reported; the event then still goes to Button's normal handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Requires the button to have an id from resources, since the entry name is used as
            // the widget key.
            String widgetName = getResources().getResourceEntryName(getId());
            ActivityListener.widgetTouchDown(pageName, widgetName);
        }
        return super.onTouchEvent(event);
    }
}
