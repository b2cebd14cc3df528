/*
 * Draws a download progress ring sized from the view's smaller side: a base ring, a progress arc
 * running clockwise from the top, and centered text. Callers change its state with updateProgress,
 * showDownloadError and reset. Each of these stores the fields that onDraw reads, then calls
 * invalidate so the view redraws.
 */
package cn.teltevex.afframework.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度圆环：灰色底环上以蓝色弧表示进度，出错时整环变红，中间显示百分比
 */
public class FreshDownloadView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = 0;
    /**
     * Set by updateProgress and showDownloadError, and cleared only by reset.
     */
    private boolean using = false;
    private boolean error = false;

    public FreshDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 是否显示过进度或错误 */
    public boolean using() {
        return using;
    }

    public void reset() {
        progress = 0;
        using = false;
        error = false;
        invalidate();
    }

    /** @param progress 0-100 */
    public void updateProgress(int progress) {
        // Clamped so the arc stays within one circle: 150 becomes 100 (360 degrees) and -5 becomes
        // 0.
        this.progress = Math.max(0, Math.min(100, progress));
        using = true;
        error = false;
        invalidate();
    }

    public void showDownloadError() {
        using = true;
        error = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is one twelfth of the smaller side, and the oval is inset by one stroke on
        // each edge; a 120 px square gives stroke 10 and bounds 10 to 110.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(error ? Color.rgb(211, 47, 47) : Color.LTGRAY);
        canvas.drawOval(bounds, paint);
        if (!error) {
            paint.setColor(Color.rgb(25, 118, 210));
            // The sweep is progress times 3.6 degrees, starting at -90 (the top), so 25 percent
            // sweeps 90 degrees to the right side.
            canvas.drawArc(bounds, -90, progress * 3.6f, false, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(stroke * 3);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is three strokes tall and its baseline sits one stroke below the center.
        canvas.drawText(error ? "!" : progress + "%", bounds.centerX(), bounds.centerY() + stroke, paint);
    }
}
