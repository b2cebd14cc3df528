/*
 * Image helpers: an asynchronous decode from a file path that reports through a callback, and a
 * rotation that returns a new bitmap.
 */
package cn.teltevex.aflibraries.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 图片工具类
 */
public class BitmapUtil {

    public interface BitmapCallback {
        void onLoadBitmap(Bitmap bitmap);

        void onError(String msg);
    }

    /**
     * 在io线程解码图片，在主线程回调；解码失败时回调null
     *
     * @param fitScreen 为true时按屏幕尺寸缩小采样
     */
    public static void asyncLoadBitmap(final Context context, final String path, final boolean fitScreen, final BitmapCallback callback) {
        // Subscription happens right away, so decoding starts on the io scheduler and the result
        // or error is delivered on the main thread.
        Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (fitScreen) {
                    // The first pass reads only the dimensions and allocates no pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    // Integer division takes the larger of the two ratios, with a floor of 1.
                    // Example: a 4000x3000 image on a 1080x1920 screen gives max(3, 1) = 3, which
                    // the decoder rounds down to a power of two, 2.
                    options.inSampleSize = Math.max(1, Math.max(options.outWidth / ScreenUtils.getScreenWidth(context),
                            options.outHeight / ScreenUtils.getScreenHeight(context)));
                    options.inJustDecodeBounds = false;
                }
                return BitmapFactory.decodeFile(path, options);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                callback.onLoadBitmap(bitmap);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // String.valueOf turns a null message into the text "null" instead of passing
                // null.
                callback.onError(String.valueOf(throwable.getMessage()));
            }
        });
    }

    /** 旋转后的新图片，bitmap为null时返回null */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter=true smooths the result. For angles that are not multiples of 90 the new bitmap
        // is larger, to fit the rotated bounds.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
