/*
 * Process-wide singleton that keeps a weak reference to the activity last passed to
 * setCurrentActivity, and maps the display rotation to an ActivityInfo screen-orientation
 * constant. getCurrentActivity throws until setCurrentActivity has been called once, and can
 * return null afterwards if that activity has been garbage collected. getScreenOrientation does
 * not use the stored activity; it casts its Context argument to Activity, so callers must pass an
 * Activity.
 */
package cn.teltevex.aflibraries.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Surface;

import java.lang.ref.WeakReference;

/**
 * @Package: cn.teltevex.aflibraries.utils
 * @Description: 获取当前应用Activity信息
 */
public class ActivityInfoUtil {

    /** 当前activity */
    private WeakReference<Activity> currentActivityRef = null;

    private static ActivityInfoUtil instance;

    public static ActivityInfoUtil getInstance() {
        // Lazily creates the instance on first use; the second null check inside the class lock
        // stops a thread that waited on the lock from creating another instance.
        if (instance == null) {
            synchronized (ActivityInfoUtil.class) {
                if (instance == null) {
                    instance = new ActivityInfoUtil();
                }
            }
        }
        return instance;
    }

    /** 设置当前Activity */
    public void setCurrentActivity(Activity activity) {
        // The weak reference lets the activity be garbage collected even while it is stored here;
        // each call replaces the previous reference.
        currentActivityRef = new WeakReference<>(activity);
    }

    /** 获取Activity，空指针说明没有设置过 */
    public Activity getCurrentActivity() {
        // Null here means setCurrentActivity was never called, which throws; a collected activity
        // instead yields null from get() below.
        if (currentActivityRef == null) {
            throw new NullPointerException("current Activity为null");
        }

        return currentActivityRef.get();
    }

    public int getScreenOrientation(Context context) {
        // Rotation is relative to the device's natural orientation; the cast fails with
        // ClassCastException if context is not an Activity.
        int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width and height are measured in the current rotation, so comparing them with the
        // rotation reveals the natural orientation.
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Stays 0 if rotation matches none of the four Surface cases.
        int orientation = 0;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            // Portrait-native device: e.g. ROTATION_0 with height 1920 > width 1080 gives
            // PORTRAIT, and ROTATION_90 with width 1920 > height 1080 also lands here and gives
            // LANDSCAPE.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation =

                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation =

                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation =

                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            // Landscape-native or square device: e.g. ROTATION_0 with width 1280 > height 800
            // gives LANDSCAPE, and ROTATION_90 gives PORTRAIT; equal width and height always come
            // here because neither strict comparison holds.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation =

                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =

                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation =

                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    break;
            }
        }
        return orientation;
    }
}
