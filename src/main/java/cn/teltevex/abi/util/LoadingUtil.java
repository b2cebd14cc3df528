/*
 * Shows a loading overlay, an animated GIF with a message, over an activity's content view.
 * getInstance reuses one weakly held instance, and replaces it when the caller's content view
 * differs from the one the instance was built for. The constructor inflates the overlay into that
 * view only once and reads whether it is already visible. show fades the overlay in unless isShow
 * is already set, and hide fades it out and clears the flag.
 */
package cn.teltevex.abi.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltevex.abi.R;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;

public class LoadingUtil {

    /**
     * The shared instance is held weakly, so it keeps no finished activity reachable; an activity
     * that needs it again gets a new one over its own overlay.
     */
    private Context mContext;
    private static WeakReference<LoadingUtil> mInstance;
    private ViewGroup container;
    private View mView;
    private LinearLayout mContainer;
    private TextView mTextView;
    private ImageView img_progress;
    private AlphaAnimation mFadeInAnimation;
    private AlphaAnimation mFadeOutAnimation;
    private boolean isShow=false;
    /**
     * context must be an Activity, or the cast throws ClassCastException.
     */
    private LoadingUtil(Context context) {
        mContext = context;
        container = (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content);
        // The overlay is added once to each activity's content view; an activity that uses it
        // again finds its own overlay, shown or not.
        if (container.findViewById(R.id.mbContainer) == null) {
            ((Activity) mContext).getLayoutInflater().inflate(R.layout.loading_layout, container);
            container.findViewById(R.id.mbContainer).setVisibility(View.GONE);
        }
        mView = container;
        mContainer = (LinearLayout) mView.findViewById(R.id.mbContainer);
        // Starting isShow from the overlay's real visibility keeps it correct when an overlay left
        // visible by an earlier instance is picked up again.
        isShow = mContainer.getVisibility() == View.VISIBLE;
        mTextView = (TextView) mView.findViewById(R.id.mbMessage);
        img_progress=(ImageView)mView.findViewById(R.id.img_progress);


    }

    public static LoadingUtil getInstance(Context context) {
        LoadingUtil instance = mInstance == null ? null : mInstance.get();
        // A non-Activity context skips the container check and reuses the instance. It still
        // replaces mContext below, and show passes that context to Glide.
        if (instance == null || (context instanceof Activity
                && ((Activity) context).findViewById(android.R.id.content) != instance.container)) {
            instance = new LoadingUtil(context);
            mInstance = new WeakReference<>(instance);
        }
        instance.mContext = context;

        return instance;
    }

    public  void show(String messageStr) {
        // While the overlay is visible, calls are ignored, so the message text is not updated
        // until hide has been called.
        if (isShow) {
            return;
        }
        isShow=true;
        Glide.with(mContext)
                .asGif()
                .load(R.drawable.gif_loading)
                .into(img_progress);
        mTextView.setText(messageStr);

        mFadeInAnimation = new AlphaAnimation(0, 1);



        mContainer.setVisibility(View.VISIBLE);
        mContainer.startAnimation(mFadeInAnimation);
    }
    public  void hide() {
        mFadeOutAnimation = new AlphaAnimation(1, 0);
        // The overlay is set to GONE before the fade-out animation starts on it.
        mContainer.setVisibility(View.GONE);
        mContainer.startAnimation(mFadeOutAnimation);
        isShow=false;
    }
}
