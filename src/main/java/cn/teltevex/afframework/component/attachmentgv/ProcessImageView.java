/*
 * Draws the image as usual. While progress is below 100, it then darkens a top strip covering the
 * share not yet uploaded and prints the percent in the center. setProgress stores the value as
 * given and triggers a redraw.
 */
package cn.teltevex.afframework.component.attachmentgv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 显示上传进度的图片：未完成时，未上传的部分盖上半透明黑色并在中间显示百分比
 */
public class ProcessImageView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 100, so a new view shows the plain image with no overlay.
     */
    private int progress = 100;

    public ProcessImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @param progress 0-100 */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress >= 100) {
            return;
        }
        paint.setColor(Color.parseColor("#99000000"));
        // The overlay height is the remaining fraction of the view's height: at 30 percent on a
        // 200 px view it covers the top 140 px.
        canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - progress) / 100f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getHeight() / 5f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f, paint);
    }
}
