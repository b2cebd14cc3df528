package cn.teltevex.aflibraries.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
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
            // Only reported when the button has an id from resources, since the entry name is used
            // as the widget key.
            try {
                String widgetName = getResources().getResourceEntryName(getId());
                ActivityListener.widgetTouchDown(pageName, widgetName);
            } catch (Resources.NotFoundException e) {
                // No resource entry for this id; the touch is not reported.
            }
        }
        return super.onTouchEvent(event);
    }
}
