/*
 * Shows a background image with a freehand sketch layer on top, lets the user draw, erase, pan,
 * pinch-zoom and rotate it, and writes the combined picture to a PNG file. The base image comes
 * from a local file, from a download into the app's DCIM folder, or is a blank screen-sized board;
 * each load sizes both child layers to the image and, after the next layout, fits and centres it
 * with one shared matrix. That matrix is applied to the canvas before the children draw and is
 * inverted to turn touches into image coordinates, so strokes are stored in image pixels. Strokes
 * are kept as path and paint pairs and rasterized into an image-sized bitmap: one list holds the
 * strokes since the last undo or redo for live replay, and two others form the undo and redo
 * stacks. setImagePath must run before anything can be drawn, and undo needs the sketch bitmap,
 * which exists only after the sketch layer first draws.
 */
package cn.teltevex.afframework.component.sketchimg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.teltevex.afframework.AFCallback;
import cn.teltevex.afframework.R;
import cn.teltevex.afframework.component.notify.AFNotify;
import cn.teltevex.afframework.network.DownloadManager;
import cn.teltevex.aflibraries.utils.BitmapUtil;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.aflibraries.utils.ScreenUtils;
import cn.teltevex.aflibraries.utils.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 1、清除之前的涂鸦记录调用clear()方法 <br>
 * 2、撤销之前的涂鸦记录调用undo()方法 <br>
 * 3、还原之前的涂鸦记录调用redo()方法<br>
 * 4、保存图片调用savePicture()方法<br>
 */
@SuppressLint("ClickableViewAccessibility")
public class SketchImageView extends FrameLayout {
    private final static String TAG = "SketchImageView";

    /**
     * Transparent ARGB bitmap at the image's own pixel size that holds every rasterized stroke;
     * the sketch layer creates it lazily on its first draw, and clear and undo replace it with a
     * blank one.
     */
    private Bitmap tempBitmap;// 临时画板
    private Canvas tempCanvas;// 临时画板

    /**
     * Added first in init, so the sketch layer added later draws above it.
     */
    private ImageView mBgView;//底图层

    /**
     * Child view whose draw() replays strokes into tempBitmap and shows it; a new one is created
     * and added on every load.
     */
    private View mDrawView;//涂鸦层

    /**
     * Shared by every eraser stroke: a 30 px stroke with the CLEAR transfer mode, so drawing it
     * wipes sketch pixels back to transparent instead of painting.
     */
    private Paint mPaintEraser;// 橡皮擦笔

    /**
     * Overall zoom applied to the image, set by the fit in initImageViewSize and multiplied by
     * each pinch factor; onScale keeps it between mMinScale and mMaxScale.
     */
    private float mScale;// 当前缩放比例

    /**
     * Set to half and to three times the fitted scale, e.g. a fit of 0.5 allows 0.25 to 1.5.
     */
    private float mMinScale, mMaxScale;// 最大、最小缩放比例

    /**
     * Maps image pixels to view pixels; applied to the canvas in onDraw, inverted in convertMatrix
     * and used for bounds checks. It stays null until the first layout after a load calls
     * moveToCenter.
     */
    private Matrix matrix;// 原始矩阵

    /**
     * Angle between the two fingers when a second finger went down or a rotation last snapped; the
     * baseline for the next snap.
     */
    private float saveRotate; // 记录旋转角度

    /**
     * Net rotation, reset to 0 when it reaches exactly 360 or -360; savePicture rotates and sizes
     * the output from it.
     */
    private float mDegrees;// 保存了最后旋转的角度

    private float nowMovingX, nowMovingY, lastMovedX, lastMovedY;// 用于移动控件

    /**
     * Strokes added since the last undo, redo or load; the sketch layer replays them on every draw
     * onto tempBitmap, which already holds everything earlier.
     */
    private List<PathItem> paths = new ArrayList<PathItem>();
    /**
     * Undo stack: the strokes currently shown, oldest first.
     */
    private List<PathItem> savePathList = new ArrayList<PathItem>();
    /**
     * Redo stack: strokes removed by undo, the most recent at the end.
     */
    private List<PathItem> deletePathList = new ArrayList<PathItem>();

    /**
     * Set by clear so the next draw wipes the bitmap instead of replaying; any touch in draw mode
     * sets it back to false.
     */
    private boolean isClear = false;// 是否清除了

    /**
     * True right after undo or redo rebuilt the bitmap directly, so the sketch layer shows it
     * without replaying; the next stroke event sets it back to false.
     */
    private boolean isUnRedo = false;// 还原

    /**
     * When true the sketch layer neither creates, updates nor shows the sketch bitmap.
     */
    private boolean mPreviewMode = false;

    /**
     * Fed only in drag mode; its listener zooms the matrix.
     */
    private ScaleGestureDetector mScaleGestureDetector = null;

    /**
     * Drag mode: touches pan, pinch-zoom and rotate instead of drawing; only changeDrag sets it.
     */
    private boolean isMove = false;// 是否移动控件

    private boolean isEraser;// 橡皮擦

    private int paintColor;// 笔的颜色

    /**
     * Touches are ignored while false; it is false while a download is pending and becomes true
     * once a local file or blank board load is requested.
     */
    private boolean hasBackground = false;

    /**
     * False until the first move after a down or a finger change, so that move seeds the last
     * position and gives a zero delta instead of a jump.
     */
    private boolean isFirstMoved = false;

    /**
     * Previous stroke point in image coordinates, used as the curve's control point.
     */
    private float mLastTouchX = 0;

    private float mLastTouchY = 0;

    /**
     * Measured in the first layout after each load.
     */
    private int mWidth;// 控件宽度

    private int mHeight;// 控件高度

    /**
     * Size of the loaded bitmap, or of the screen when there is none; it sizes both layers, the
     * sketch bitmap and the saved picture.
     */
    private int mImageWidth;// 底图宽高

    private int mImageHeight;// 底图宽高

    private Bitmap srcBitmap;//原始背景图

    /**
     * Notified on every draw-mode touch event and at the end of each stroke.
     */
    private OnViewListener mViewListener;

    public SketchImageView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * @Description: 清除
     */
    public void clear() {
        // Before the sketch layer first draws, or while a new image loads, there is nothing to clear.
        if (tempBitmap == null || mDrawView == null) {
            return;
        }
        // A fresh blank bitmap drops every rasterized stroke at once.
        initCanvas();
        if (paths != null) {
            for (PathItem p : paths) {
                p.path.reset();
            }
        }
        // Makes the next draw wipe the bitmap once per listed path instead of drawing them; with
        // no paths the blank bitmap is left as is.
        isClear = true;
        isUnRedo = false;
        mDrawView.invalidate();
        invalidate();
        // 清空还原、撤销数据
        if (savePathList != null) {
            savePathList.clear();
        }
        if (deletePathList != null) {
            deletePathList.clear();
        }
    }

    /**
     * 解决缩放、旋转后画布坐标会改变问题
     * @param touchX
     * @param touchY
     * @return
     */
    public float[] convertMatrix(float touchX, float touchY) {
        Log.d(TAG, "matrix：" + matrix.toString());
        // The touch point becomes the first column (x, y, 1) of a 3x3 matrix whose other entries
        // are zero; multiplying the inverse by it maps that column, so out[0] and out[3] hold the
        // point in image coordinates. Example: a matrix that scales by 2 and then translates by
        // (100, 50) maps a touch at (300, 250) to (100, 100).
        float[] c = new float[]{touchX, 0, 0, touchY, 0, 0, 1, 0, 0};
        Matrix touchMatrix = new Matrix();
        touchMatrix.setValues(c);
        Log.d(TAG, "touchMatrix" + touchMatrix.toString());
        Matrix invertMatrix = new Matrix();
        // When the matrix cannot be inverted, invert returns false and leaves invertMatrix as the
        // identity.
        matrix.invert(invertMatrix);// 取反获取逆矩阵
        Log.d(TAG, "invertMatrix" + invertMatrix.toString());
        invertMatrix.preConcat(touchMatrix);
        Log.d(TAG, "pre invertMatrix" + invertMatrix.toString());
        float[] out = new float[9];
        invertMatrix.getValues(out);
        return out;
    }

    /**
     * 计算旋转角度
     * @param event
     * @return
     */
    private float calRotation(MotionEvent event) {
        // Needs at least two pointers. Gives the direction from the second finger to the first in
        // degrees, from -180 to 180 as atan2 returns; e.g. the first finger at (200, 100) and the
        // second at (100, 0) give 45.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));

        return (float) Math.toDegrees(Math.atan2(delta_y, delta_x));
    }

    // 判断x轴是否可以平移
    private boolean canSmoothX() {
        // True only when the image's mapped bounds cover the whole view width, i.e. left ≤ 0 and
        // right ≥ width; an image narrower than the view is never pannable.
        RectF imgRectF = getRectf(matrix);
        if (imgRectF.left > 0 || imgRectF.right < getWidth()) {
            return false;
        }
        return true;
    }

    // 判断y轴是否可以平移
    private boolean canSmoothY() {
        // Same rule vertically: top ≤ 0 and bottom ≥ height.
        RectF imgRectF = getRectf(matrix);
        if (imgRectF.top > 0 || imgRectF.bottom < getHeight()) {
            return false;
        }
        return true;
    }

    // 校正x、y轴边界溢出
    private void remedyXAndY(float dx, float dy) {
        // Reverts the last translation on an axis whose bounds no longer cover the view. Example:
        // view 1080 wide, image from -20 to 1500, a drag of dx 50 moves left to 30, so -50 is
        // applied and the edge is back at -20.
        if (!canSmoothX()) {
            matrix.postTranslate(-dx, 0);
        }
        if (!canSmoothY()) {
            matrix.postTranslate(0, -dy);
        }
        invalidate();
    }

    private void init(final Context context) {
        // A ViewGroup skips onDraw unless this is cleared, and onDraw is where the matrix is
        // applied.
        setWillNotDraw(false);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
        mBgView = new ImageView(context);
        mBgView.setImageResource(R.drawable.default_image);
        addView(mBgView);
    }

    private void loadView(final Context context) {
        // Runs on every load, so each call adds another sketch layer and another one-shot layout
        // listener.
        initView(context);
        initListener();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The matrix stays on the canvas for the children drawn after this, so both the base image
        // and the sketch appear panned, zoomed and rotated while their layout stays unchanged.
        canvas.concat(matrix);
    }

    private void initListener() {
        // 布局完成后获取控件宽高
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removed at once so the fit and centring run only for the first layout after this
                // load; later layouts keep the user's pan, zoom and rotation.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // 在此获取到该View的宽高
                mWidth = getWidth();
                mHeight = getHeight();
                Logger.getLogger().d("--->mWidth：" + mWidth + "，mHeight：" + mHeight);
                // 初始化缩放比例
                initImageViewSize();
                // 平移至中心
                moveToCenter();
            }
        });
    }

    /**
     * 初始化缩放比例
     */
    private void initImageViewSize() {
        /**
         * 按原图比例缩放至屏幕自适应
         */
        mScale = 1.0f;
        // Fits the image inside the view without upscaling. Example: 2160x1440 in a 1080x1920 view
        // is only too wide, so the scale is 1080/2160 = 0.5; 4000x3000 is too large both ways, so
        // min(1920/3000, 1080/4000) = 0.27. An image that fits keeps 1.0.
        if (mImageWidth > mWidth && mImageHeight <= mHeight) {
            // 图片宽大于控件宽 && 图片高不大于控件高
            mScale = mWidth * 1.0f / mImageWidth;
        } else if (mImageHeight > mHeight && mImageWidth <= mWidth) {
            // 图片高大于控件高 && 图片宽不大于控件宽
            mScale = mHeight * 1.0f / mImageHeight;
        } else if (mImageHeight > mHeight && mImageWidth > mWidth) {
            // 图片宽、高均大于控件宽、高
            mScale = Math.min(mHeight * 1.0f / mImageHeight, mWidth * 1.0f / mImageWidth);
        } else if (mImageHeight < mHeight) {
            // 图片宽、高均小于控件宽、高时保持原比例
        }

        /**
         * 缩放敏感度
         */
        mMaxScale = mScale * 3;
        mMinScale = mScale * 0.5f;
    }

    private void moveToCenter() {
        // 将图片移到中心
        float dx = mWidth / 2 - mImageWidth / 2;
        float dy = mHeight / 2 - mImageHeight / 2;
        // Replaces any earlier matrix. This discards previous pan, zoom and rotation, so the
        // rotation angle starts again from 0; mScale comes from initImageViewSize.
        matrix = new Matrix();
        mDegrees = 0;
        // 先平移再缩放
        matrix.postTranslate(dx, dy);
        matrix.postScale(mScale, mScale, mWidth / 2, mHeight / 2);
        invalidate();
    }

    private RectF getRectf(Matrix matrix) {
        RectF rectF = new RectF();
        // Maps the unscaled image bounds through the matrix; after a rotation mapRect returns the
        // axis-aligned box around the rotated image.
        rectF.set(0, 0, mImageWidth, mImageHeight);
        matrix.mapRect(rectF);
        Log.d(TAG, "RectF：" + rectF.toString());
        return rectF;
    }

    private void initView(final Context context) {
        // Touches are handled on this container, whose own coordinates are untransformed, and
        // convertMatrix maps them into the image.
        setOnTouchListener(drawViewTouchListener);
        mDrawView = new View(context) {
            @Override
            public void draw(Canvas canvas) {
                super.draw(canvas);
                // 判断如果当前是预览模式则不进行绘画
                if (hasBackground && !mPreviewMode) {
                    // Created at image size, so strokes are stored at image resolution regardless
                    // of zoom.
                    if (tempBitmap == null) {
                        tempBitmap = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
                        tempCanvas = new Canvas(tempBitmap);
                    }

                    // After undo or redo the bitmap was rebuilt directly and paths is empty, so
                    // replay is skipped.
                    if (!isUnRedo) {
                        tempCanvas.save();
                        if (paths != null) {
                            // The same strokes are drawn again on every frame onto a bitmap that
                            // keeps them, so a stroke in progress grows in place and eraser
                            // strokes clear pixels in stroke order.
                            for (PathItem p : paths) {
                                // After clear the bitmap is wiped once per listed path; an empty
                                // list wipes nothing.
                                if (isClear) {
                                    tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // 清除图层
                                } else {
                                    tempCanvas.drawPath(p.path, p.paint);
                                }
                            }
                        }

                        tempCanvas.restore();
                    }

                    // Copied 1:1; the layer was sized to the image and the container's matrix does
                    // the scaling.
                    canvas.drawBitmap(tempBitmap, new Rect(0, 0, mImageWidth, mImageHeight),
                            new Rect(0, 0, mImageWidth, mImageHeight), null);
                }
            }
        };
        addView(mDrawView);

        // Resets the pen to red on every load.
        paintColor = Color.parseColor("#FF0000");

        mPaintEraser = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintEraser.setAlpha(0xFF);
        mPaintEraser.setColor(Color.TRANSPARENT);
        mPaintEraser.setStyle(Paint.Style.STROKE);
        mPaintEraser.setStrokeWidth(30);
        // CLEAR turns covered pixels transparent whatever the paint's colour, which is what lets
        // eraser strokes remove ink.
        mPaintEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * @Description: 设置底图，如果是画板模式图片宽高为手机宽高
     * @param path
     */
    public void setImagePath(String path) {
        setImagePath(path, false);
    }

    /**
     * @Description: 设置底图的路径
     * @param path
     * @param previewMode 是否为预览模式
     */
    public void setImagePath(String path, boolean previewMode) {
        mPreviewMode = previewMode;
        Logger.getLogger().d(TAG + "--->设置底图，path：" + path);
        // Drops the strokes, the undo history and both bitmaps of the previous image before
        // loading the next one.
        recycle();
        mBgView.setBackgroundColor(Color.BLACK);
        mBgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A remote path is first stored as a local file; this method then runs again with that
        // local path.
        if (!TextUtils.isEmpty(path) && path.startsWith("http")) {
            // No background until the download is set, so its result is applied.
            hasBackground = false;
            download(path);
            return;
        } else {
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                // The callback sets the image size before startLoad, because startLoad sizes both
                // layers from it.
                BitmapUtil.asyncLoadBitmap(getContext(), path, false, new BitmapUtil.BitmapCallback() {
                    @Override
                    public void onLoadBitmap(Bitmap bitmap) {
                        srcBitmap = bitmap;
                        if (srcBitmap != null && !srcBitmap.isRecycled()) {
                            mImageWidth = srcBitmap.getWidth();
                            mImageHeight = srcBitmap.getHeight();
                            startLoad(new BitmapDrawable(srcBitmap));
                        } else {
                            // A failed decode falls back to a blank, screen-sized board.
                            mImageWidth = ScreenUtils.getScreenWidth(getContext());
                            mImageHeight = ScreenUtils.getScreenHeight(getContext());
                            startLoad(null);
                        }

                    }

                    @Override
                    public void onError(String msg) {
                        AFNotify.Toast(getContext(), "Error：" + msg, 0);
                    }
                });
            } else {
                // No file: a blank board the size of the screen, shown over a translucent white
                // background by startLoad.
                mImageWidth = ScreenUtils.getScreenWidth(getContext());
                mImageHeight = ScreenUtils.getScreenHeight(getContext());
                startLoad(null);
            }
        }

        // Set without waiting for the asynchronous decode, so touches are accepted from here on.
        hasBackground = true;

    }

    private void startLoad(Drawable drawable) {
        Logger.getLogger().d("--->mImageWidth：" + mImageWidth + "，mImageHeight：" + mImageHeight);
        // A null drawable removes the old image; the blank board then shows a translucent white
        // colour.
        mBgView.setImageDrawable(drawable);
        if (drawable == null) {
            mBgView.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
        }
        // Adds the sketch layer before the sizes are applied, since changeSize needs both layers
        // to be children of this container.
        loadView(getContext());
        changeSize(mBgView, mImageWidth, mImageHeight);
        changeSize(mDrawView, mImageWidth, mImageHeight);
        invalidate();
    }

    private void download(final String path) {
        // An unparsable address leaves url null and only shows a toast.
        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (url == null) {
            AFNotify.Toast(getContext(), getContext().getString(R.string.image_not_exists), 0);
            Logger.getLogger().e("--->url为空");
            return;
        }

        // The local name is the text after the last '/', e.g. a path ending in /img/photo.png is
        // stored as photo.png in the package DCIM folder.
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        final String downloadPath = FileUtil.getPackageDCIMPath(getContext()) + "/" + fileName;
        final File file = new File(downloadPath);
        // A non-empty copy from an earlier download is reused without downloading again.
        if (file.exists() && file.length() > 0) {
            setImagePath(downloadPath, mPreviewMode);
        } else {

            DownloadManager.getInstance().download(getContext(), url, downloadPath,
                    new AFCallback<String>() {

                        @Override
                        public void onStart(String url) {
                            Logger.getLogger().d("---->开始下载：" + url);
                        }

                        @Override
                        public void onProcess(int progress) {
                            Log.d(TAG, "下载进度：" + progress);
                        }

                        @Override
                        public void onSuccess(String filePath) {
                            Logger.getLogger().d("---->下载成功：" + filePath);
                            // Applied only if no other image was set meanwhile and the file is the
                            // one requested; when the context is not an Activity the cast fails,
                            // is caught, and the result is dropped.
                            if (!hasBackground && downloadPath.equals(filePath)) {
                                try {
                                    Activity activity = (Activity) getContext();
                                    if (activity != null && !activity.isFinishing()) {
                                        setImagePath(filePath, mPreviewMode);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                        @Override
                        public void onFailed(String error) {
                            // Removes any partial file so the next attempt does not reuse it.
                            file.delete();
                            Logger.getLogger().e("---->下载失败：" + error);
                            AFNotify.Toast(getContext(),
                                    getContext().getString(R.string.img_load_fail), 0);
                        }
                    });
        }

    }

    private void changeSize(View view, int width, int height) {
        // Edits, in place, the layout params the FrameLayout gave the child on addView; they take
        // effect on the next layout pass, which adding the sketch layer requests.
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.leftMargin = 0;
        lp.topMargin = 0;
    }

    /**
     * @Description: 切换拖拽模式
     */
    public void changeDrag() {
        // The three mode setters leave exactly one of drag, eraser and pen active; the eraser flag
        // matters only for strokes begun after the change.
        isMove = true;
        isEraser = false;
    }

    /**
     * @Description: 切换为橡皮擦
     */
    public void changeEraser() {
        isMove = false;
        isEraser = true;
    }

    /**
     * @Description: 切换为画笔
     */
    public void changePen() {
        isMove = false;
        isEraser = false;
    }

    /**
     * @Description: 旋转控件
     */
    public void rotate(float degrees) {
        // Only an exact 360 or -360 resets the angle, e.g. four calls with 90 bring it back to 0.
        mDegrees += degrees;
        if (mDegrees == 360 || mDegrees == -360) {
            mDegrees = 0;
        }
        if (matrix != null) {
            // Rotates about the view centre, so the image turns in place; without a matrix only
            // the angle changes, and the next centring resets it.
            matrix.postRotate(degrees, mWidth / 2, mHeight / 2);
            invalidate();
        }
    }

    public void setDrawViewVisibility(int visibility) {
        // Hides or shows only the sketch layer; strokes and history are kept.
        if (mDrawView != null) {
            mDrawView.setVisibility(visibility);
        }
    }

    /**
     * @Description: 撤销上一次的涂鸦
     */
    public void undo() {
        // Moves the newest stroke to the redo stack, then rebuilds a blank bitmap from the strokes
        // left. Example: with A, B and C shown, undo leaves A and B drawn and C on the redo stack.
        // Needs tempBitmap, which exists after the sketch layer's first draw.
        if (savePathList != null && savePathList.size() > 0) {
            initCanvas();
            PathItem pathItem = savePathList.get(savePathList.size() - 1);
            deletePathList.add(pathItem);
            savePathList.remove(savePathList.size() - 1);

            tempCanvas.save();
            for (PathItem item : savePathList) {
                tempCanvas.drawPath(item.path, item.paint);
            }
            tempCanvas.restore();

            // Tells the sketch layer to show the rebuilt bitmap as is.
            isUnRedo = true;
            mDrawView.invalidate();
            invalidate();

            // The bitmap now holds every remaining stroke, so live replay starts empty; replaying
            // the old list would draw the undone stroke again.
            paths.clear();
        }

    }

    /**
     * @Description: 恢复上一次的操作
     */
    public void redo() {
        // Puts the newest undone stroke back on the undo stack and draws it over the current
        // bitmap instead of rebuilding; e.g. after undoing C, redo draws C again on top of A and
        // B.
        if (deletePathList.size() > 0) {
            PathItem pathItem = deletePathList.get(deletePathList.size() - 1);
            savePathList.add(pathItem);
            tempCanvas.save();
            tempCanvas.drawPath(pathItem.path, pathItem.paint);
            tempCanvas.restore();
            deletePathList.remove(deletePathList.size() - 1);

            isUnRedo = true;
            mDrawView.invalidate();
            invalidate();

            // Cleared for the same reason as in undo: the bitmap already holds the redone stroke.
            paths.clear();
        }
    }

    public void setPaintColor(int color) {
        // Affects only strokes started later, because each pen stroke copies the colour into its
        // own paint.
        this.paintColor = color;
    }

    private void initCanvas() {
        // Needs a non-null tempBitmap. The old bitmap is recycled and a transparent one of the
        // image size takes its place, so every stroke on it is gone.
        tempBitmap.recycle();
        tempBitmap = null;
        tempBitmap = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
        tempCanvas = new Canvas(tempBitmap);
    }

    /**
     * @Description: 保存到指定文件
     * @param file
     */
    public void savePicture(File file) {
        // A quarter turn swaps the output's sides, e.g. a 1000x600 image rotated by 90 is saved as
        // 600x1000.
        int viewWidth = mImageWidth;
        int viewHeight = mImageHeight;
        if (Math.abs(mDegrees) == 90 || Math.abs(mDegrees) == 270) {
            viewWidth = mImageHeight;
            viewHeight = mImageWidth;
        }
        // RGB_565 has no alpha channel, so the composite is opaque.
        Bitmap saveBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(saveBitmap);
        canvas.save();
        Bitmap srcRotateBitmap = null;
        Bitmap tempRotateBitmap = null;
        // 360 counts as no rotation; otherwise the base image and the sketch are rotated
        // separately by the same angle and drawn from the top-left corner, sketch on top.
        if (mDegrees != 0 && Math.abs(mDegrees) != 360) {
            srcRotateBitmap = BitmapUtil.rotateBitmap(srcBitmap, mDegrees);
            tempRotateBitmap = BitmapUtil.rotateBitmap(tempBitmap, mDegrees);
            if (srcRotateBitmap != null) {
                canvas.drawBitmap(srcRotateBitmap, 0, 0, null);
            }
            if (tempRotateBitmap != null) {
                canvas.drawBitmap(tempRotateBitmap, 0, 0, null);
            }
        } else {
            if (srcBitmap != null) {
                canvas.drawBitmap(srcBitmap, 0, 0, null);
            }
            if (tempBitmap != null) {
                canvas.drawBitmap(tempBitmap, 0, 0, null);
            }
        }
        canvas.restore();
        // The rotated copies are needed only for this composite.
        if (srcRotateBitmap != null) {
            srcRotateBitmap.recycle();
        }
        if (tempRotateBitmap != null) {
            tempRotateBitmap.recycle();
        }
        saveBitmap(saveBitmap, file);
    }

    // 保存图片
    private void saveBitmap(Bitmap bitmap, File file) {
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            Log.e("saveBitmap", "保存图片异常", e);
            // The caller of savePicture hears of the failure instead of a saved picture.
            throw new RuntimeException(e);
        }

    }

    /**
     * Pinch zoom for drag mode: each factor is clamped so the total scale stays in range, the zoom
     * is applied about the fingers' focus, then the image is shifted to cover or centre in the
     * view.
     */
    private class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float tScale = mScale * scaleFactor;
            // Example: mScale 1.4, max 1.5 and factor 1.2 give 1.68, so the factor becomes 1.5 /
            // 1.4 ≈ 1.07 and mScale ends at exactly 1.5.
            if (tScale >= mMaxScale && scaleFactor > 1) {
                scaleFactor = mMaxScale / mScale;
            }
            if (tScale <= mMinScale && scaleFactor < 1) {
                scaleFactor = mMinScale / mScale;
            }
            mScale *= scaleFactor;

            matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            Log.d("Scale", "当前缩放值：" + scaleFactor + "，总缩放值：" + mScale);

            // 缩放后校正图片位置，避免越界或偏离中心
            RectF imgRectf = getRectf(matrix);
            // Where the image is at least as large as the view on an axis, an edge gap is closed
            // by moving that edge to the view border; where it is smaller, the image is centred on
            // that axis.
            boolean maxHeight = imgRectf.height() >= mHeight;
            boolean maxWidth = imgRectf.width() >= mWidth;
            float mDx = 0, mDy = 0;
            if (maxHeight) {
                if (imgRectf.top > 0) {
                    mDy = -imgRectf.top;
                }
                if (imgRectf.bottom < mHeight) {
                    mDy = mHeight - imgRectf.bottom;
                }
            }

            if (maxWidth) {
                if (imgRectf.left > 0) {
                    mDx = -imgRectf.left;
                }
                if (imgRectf.right < mWidth) {
                    mDx = mWidth - imgRectf.right;
                }
            }
            if (!maxWidth) {
                // mWidth/2 - right + width/2 equals the view centre minus the image's current
                // centre.
                mDx = mWidth / 2 - imgRectf.right;
                mDx += imgRectf.width() / 2;
            }
            if (!maxHeight) {
                // Example: view height 1920 and an image from 500 to 1300 give 960 - 1300 + 400 =
                // 60, moving its centre to 960.
                mDy = mHeight / 2 - imgRectf.bottom;
                mDy = mDy + imgRectf.height() / 2;
            }
            matrix.postTranslate(mDx, mDy);
            invalidate();

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on reporting onScale for this gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }

    /**
     * One stroke: its path in image coordinates and the paint used to rasterize it; the same
     * object sits in paths and in the undo or redo stack.
     */
    public static class PathItem {

        Path path;
        Paint paint;

        PathItem(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }

        PathItem(Path path, int color, boolean isEarser, Paint paintEraser) {
            this.path = path;
            // Eraser strokes all share the given eraser paint; each pen stroke gets its own 10 px
            // round-capped paint, so later colour changes leave it unchanged.
            if (isEarser) {
                this.paint = paintEraser;
            } else {
                this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setStrokeWidth(10);
                this.paint.setColor(color);
                this.paint.setAntiAlias(true);
                this.paint.setStrokeJoin(Paint.Join.ROUND);
                this.paint.setStrokeCap(Paint.Cap.ROUND);
            }

        }

    }

    /**
     * Attached to the container in initView; routes each touch to panning and zooming in drag
     * mode, or to stroke drawing otherwise.
     */
    private OnTouchListener drawViewTouchListener = new OnTouchListener() {

        // The stroke being drawn; started on ACTION_DOWN and extended by later moves.
        private Path path;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Nothing responds before an image or board is loaded or while a download is pending;
            // returning false leaves the event unhandled by this listener.
            if (!hasBackground) {
                return false;
            }
            if (isMove) {// 如果是移动模式
                touchMove(event);
                // The pan and rotate handling and the pinch detector both see every event of a
                // drag gesture.
                return mScaleGestureDetector.onTouchEvent(event);
            }

            // Any draw-mode touch ends the clear state, so the sketch layer replays strokes again.
            isClear = false;

            touchDraw(event);

            return true;// 消耗掉此次事件
        }

        void touchMove(MotionEvent event) {
            // Masking removes the pointer index from the action, so second-finger down and up
            // events match their cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    isFirstMoved = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    nowMovingX = event.getRawX();
                    nowMovingY = event.getRawY();
                    if (!isFirstMoved) {
                        isFirstMoved = true;
                        lastMovedX = nowMovingX;
                        lastMovedY = nowMovingY;
                    }
                    RectF imgRectF = getRectf(matrix);
                    float dx;
                    float dy;

                    // Pans an axis only when the image is larger than the view there and still
                    // covers it; otherwise the delta is 0.
                    if (imgRectF.height() > mHeight && canSmoothY()) {// 高度大于控件高度可以上下平移
                        dy = nowMovingY - lastMovedY;
                    } else {
                        dy = 0;
                    }

                    if (imgRectF.width() > mWidth && canSmoothX()) {// 宽度大于控件宽度可以左右平移
                        dx = nowMovingX - lastMovedX;
                    } else {
                        dx = 0;
                    }

                    matrix.postTranslate(dx, dy);
                    // Two fingers also rotate: once the angle change since saveRotate exceeds 35
                    // degrees, the image snaps a quarter turn that way. Example: baseline 10 and
                    // current 50 give 40, so it turns +90 and 50 becomes the new baseline.
                    if (event.getPointerCount() == 2) {
                        float rotation = calRotation(event);// 获取两指之间的旋转角度
                        float r = rotation - saveRotate;
                        float degrees = 90;// 旋转角度
                        if (Math.abs(r) > 35) {
                            // 大于35度才旋转
                            degrees = r > 0 ? 90 : -90;
                            mDegrees += degrees;
                            if (mDegrees == 360 || mDegrees == -360) {
                                mDegrees = 0;
                            }
                            matrix.postRotate(degrees, mWidth / 2, mHeight / 2);
                            saveRotate = calRotation(event);
                        }
                    }
                    // Undoes the pan on any axis that no longer covers the view, which the
                    // rotation can also cause.
                    remedyXAndY(dx, dy);
                    lastMovedX = nowMovingX;
                    lastMovedY = nowMovingY;
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN:
                    // 记录两指初始角度
                    saveRotate = calRotation(event);
                    // A finger change restarts the delta so the image does not jump.
                    isFirstMoved = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    isFirstMoved = false;
                    break;
            }

        }

        void touchDraw(MotionEvent event) {
            // 通知开始涂鸦
            if (mViewListener != null) {
                // Called on every draw-mode event, not just the first of a stroke.
                mViewListener.onStartDraw();
            }
            float touchX = event.getX();
            float touchY = event.getY();
            Log.d(TAG, "点击屏幕坐标：touchX：" + touchX + "，touchY：" + touchY);
            // Strokes are recorded in image coordinates so they stay aligned with the image at any
            // zoom, pan or rotation.
            float[] out = convertMatrix(touchX, touchY);
            touchX = out[0];// 将转换后的坐标还原为原来的坐标
            touchY = out[3];// 将转换后的坐标还原为原来的坐标
            Log.d(TAG, "转换后的坐标：touchX：" + touchX + "，touchY：" + touchY);
            // The action is not masked, so second-finger down and up events match no case, and the
            // stroke follows the first pointer only.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastTouchX = touchX;
                    mLastTouchY = touchY;

                    // Each new stroke goes both into the live replay list and onto the undo stack.
                    path = new Path();
                    PathItem pathItem = new PathItem(path, paintColor, isEraser, mPaintEraser);
                    paths.add(pathItem);
                    savePathList.add(pathItem);
                    path.moveTo(touchX, touchY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Smooths with a curve whose control point is the previous point and whose end
                    // is the midpoint; e.g. from (10, 10) to a touch at (20, 30) the curve ends at
                    // (15, 20).
                    path.quadTo(mLastTouchX, mLastTouchY, (mLastTouchX + touchX) / 2,
                            (mLastTouchY + touchY) / 2);
                    mLastTouchX = touchX;
                    mLastTouchY = touchY;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mViewListener != null) {
                        mViewListener.onStopDraw();
                    }
                    break;
            }

            // Lets the sketch layer replay strokes again after an undo or redo.
            isUnRedo = false;
            mDrawView.postInvalidate();
            invalidate();
        }
    };

    /**
     * 回收资源
     */
    public void recycle() {
        Logger.getLogger().d(TAG + "--->释放资源");
        // Empties all three stroke lists, so undo and redo have nothing left after a reload or
        // detach.
        if (paths != null) {
            paths.clear();
        }
        if (savePathList != null) {
            savePathList.clear();
        }
        if (deletePathList != null) {
            deletePathList.clear();
        }
        mDrawView = null;
        tempCanvas = null;
        // Strokes drawn on the old bitmap are lost; the sketch layer makes a new one on its next
        // draw.
        if (tempBitmap != null) {
            tempBitmap.recycle();
            tempBitmap = null;
        }
        if (srcBitmap != null) {
            // The base view, which shows it, lets go of it first; after destroy() there is none.
            if (mBgView != null) {
                mBgView.setImageDrawable(null);
            }
            srcBitmap.recycle();
            srcBitmap = null;
        }
        System.gc();
        System.runFinalization();
    }

    /**
     * 回收内存
     */
    private void destroy() {
        // Runs before recycle on detach, so recycle finds no base view to clear.
        recycleImageView(mBgView);
        mBgView = null;
    }

    /**
     * 回收内存
     */
    private void recycleImageView(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable d = imageView.getDrawable();
        if (d instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            // The view lets go of the bitmap before it is recycled, so it never draws a recycled
            // bitmap; an already recycled bitmap is left alone.
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(null);
                bitmap.recycle();
            }
        }
    }

    /**
     * 从window中分离控件的时候被调用，回收内存
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The base view is released first, then the strokes and bitmaps.
        destroy();
        recycle();
    }

    public void setViewListener(OnViewListener viewListener) {
        this.mViewListener = viewListener;
    }

    /**
     * onStartDraw fires on every touch event in draw mode, onStopDraw when a finger lifts or the
     * gesture is cancelled.
     */
    public interface OnViewListener {

        public void onStartDraw();

        public void onStopDraw();
    }

}
