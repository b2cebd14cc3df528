/*
 * Loads images into an ImageView with Glide, showing defaultResourceId while loading and on
 * failure. The main loadImage path waits for the view's first pre-draw pass and reads its measured
 * size. It then asks Glide for a center-cropped image at that size, appending rw and rh query
 * parameters to http addresses; if either dimension is zero it loads the unmodified path with no
 * size override. Each variant switches to Glide's GIF pipeline when the path, or for resource ids
 * the resource's string, ends in "gif" ignoring case. The deprecated loadImageSmall and
 * loadImageBig String overloads forward to loadImage, while loadImageBigFitCenter and the
 * resource-id overloads load at once without waiting for measurement.
 */
package cn.teltevex.aflibraries.utils;

import android.content.Context;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片加载工具类
 */

public class ImageUtil {
    /**
     * 加载小图图片
     */
    @Deprecated
    public static void loadImageSmall(Context context, String url, int defaultResourceId, ImageView imageView) {
        // Forwards unchanged, so the result is sized by the view's measurement rather than by any
        // fixed small size.
        loadImage(context, url, defaultResourceId, imageView);
    }

    /**
     * 封装加载图片绘制的控件大小进行压缩
     */
    public static void loadImage(final Context context, final String filePath, final int defaultResourceId, final ImageView imageView) {
        // When an argument is missing or the path is empty, no listener is registered, so the view
        // keeps whatever it already shows and no placeholder is applied.
        if (context == null || filePath == null || filePath.isEmpty() || imageView == null) {
            Log.e("wdedu", "参数错误，有空指针");
            return;
        }

        //做预加载动作，该动作是为了监听ImageView测量后的大小
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Unregisters itself first so the load happens once; without this every later draw
                // pass would start a new Glide request.
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Sizes are read in the pre-draw callback because measured width and height are
                // only filled in after layout; read at call time they could still be zero.
                int height = imageView.getMeasuredHeight();
                int width = imageView.getMeasuredWidth();
                Log.d("ImageUtil", "测量控件大小：" + width + "..." + height);
                if (width != 0 && height != 0) {
                    String fileName = filePath;
                    if (filePath.startsWith("http")) {
                        fileName = fileName + (fileName.contains("?") ? "&" : "?") + "rw=" + width + "&rh=" + height;
                    }
                    // The GIF test checks the original filePath, since fileName now ends with the
                    // rh value; override makes Glide decode at the measured size before cropping.
                    if (filePath.toLowerCase().endsWith("gif")) {
                        Glide.with(context)
                                .asGif()
                                .load(fileName)
                                .apply(new RequestOptions()
                                        .override(width, height)
                                        .centerCrop()
                                        .dontAnimate()
                                        .placeholder(defaultResourceId)
                                        .error(defaultResourceId))
                                .into(imageView);
                    } else {
                        Glide.with(context)
                                .load(fileName)
                                .apply(new RequestOptions()
                                        .override(width, height)
                                        .centerCrop()
                                        .dontAnimate()
                                        .placeholder(defaultResourceId)
                                        .error(defaultResourceId))
                                .into(imageView);
                    }

                } else {
                    //宽或者高有一个未测量时，按原地址加载，不做尺寸压缩
                    if (filePath.toLowerCase().endsWith("gif")) {
                        // Fallback for a view measured as zero in either direction: the path gets
                        // no rw/rh parameters and the request has no override.
                        Glide.with(context)
                                .asGif()
                                .load(filePath)
                                .apply(new RequestOptions()
                                        .centerCrop()
                                        .dontAnimate()
                                        .placeholder(defaultResourceId)
                                        .error(defaultResourceId))
                                .into(imageView);
                    } else {
                        Glide.with(context)
                                .load(filePath)
                                .apply(new RequestOptions()
                                        .centerCrop()
                                        .dontAnimate()
                                        .placeholder(defaultResourceId)
                                        .error(defaultResourceId))
                                .into(imageView);
                    }
                }
                // Returning true lets the current frame draw; the image itself arrives later
                // through Glide.
                return true;
            }
        });
    }

    /**
     * 加载大图图片
     */
    @Deprecated
    public static void loadImageBig(Context context, String url, int defaultResourceId, ImageView imageView) {
        // Same forwarding as the small-image String overload, so both behave identically.
        loadImage(context, url, defaultResourceId, imageView);
    }

    /**
     * 加载大图图片，保持长宽比例缩放，大部分情况下，只有一个方向能填充满，另一个有空白
     */
    @Deprecated
    public static void loadImageBigFitCenter(Context context, String url, int defaultResourceId, ImageView imageView) {
        // Same argument guard as loadImage, but the request starts immediately with fitCenter and
        // no size override, so the whole image is scaled to fit inside the view.
        if (context == null || url == null || url.isEmpty() || imageView == null) {
            Log.e("wdedu", "参数错误，有空指针");
            return;
        }
        if (url.toLowerCase().endsWith("gif")) {
            Glide.with(context)
                    .asGif()
                    .load(url)
                    .apply(new RequestOptions()
                            .fitCenter()
                            .dontAnimate()
                            .placeholder(defaultResourceId)
                            .error(defaultResourceId))
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(url)
                    .apply(new RequestOptions()
                            .fitCenter()
                            .dontAnimate()
                            .placeholder(defaultResourceId)
                            .error(defaultResourceId))
                    .into(imageView);
        }
    }

    /**
     * 加载小图图片
     */
    public static void loadImageSmall(Context context, int resId, int defaultResourceId, ImageView imageView) {
        if (context == null || imageView == null) {
            Log.e("wdedu", "参数错误，有空指针");
            return;
        }
        // The GIF check tests the suffix of the string resource named by resId, while Glide itself
        // is given resId, not that string.
        String filePath = context.getResources().getString(resId);
        if (filePath.toLowerCase().endsWith("gif")) {
            // Decodes at a fixed 100 by 100 before center cropping, whatever the view's size.
            Glide.with(context)
                    .asGif()
                    .load(resId)
                    .apply(new RequestOptions()
                            .override(100, 100)
                            .centerCrop()
                            .dontAnimate()
                            .placeholder(defaultResourceId)
                            .error(defaultResourceId))
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(resId)
                    .apply(new RequestOptions()
                            .override(100, 100)
                            .centerCrop()
                            .dontAnimate()
                            .placeholder(defaultResourceId)
                            .error(defaultResourceId))
                    .into(imageView);
        }
    }

    /**
     * 加载大图图片
     */
    public static void loadImageBig(Context context, int resId, int defaultResourceId, ImageView imageView) {
        if (context == null || imageView == null) {
            Log.e("wdedu", "参数错误，有空指针");
            return;
        }
        // Same string-resource suffix test as the small overload, but no override is applied, so
        // the image is only center-cropped.
        String filePath = context.getResources().getString(resId);
        if (filePath.toLowerCase().endsWith("gif")) {
            Glide.with(context)
                    .asGif()
                    .load(resId)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .dontAnimate()
                            .placeholder(defaultResourceId)
                            .error(defaultResourceId))
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(resId)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .dontAnimate()
                            .placeholder(defaultResourceId)
                            .error(defaultResourceId))
                    .into(imageView);
        }
    }
}
