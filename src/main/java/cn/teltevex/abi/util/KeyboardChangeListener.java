/*
 * Infers the soft keyboard's state from height changes in an activity's content view. The
 * constructor registers the instance as a global layout listener. Each layout pass compares the
 * current height with the previous one and with the first nonzero height seen, which is taken as
 * the height with the keyboard hidden. The listener gets the no-argument callback on every pass,
 * and the two-argument one only when the height changed; destroy unregisters the instance.
 */
package cn.teltevex.abi.util;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "ListenerHandler";

    private View mContentView;
    private int mOriginHeight;
    private int mPreHeight;
    private KeyboardChangeListener.KeyBoardListener mKeyBoardListen;

    public KeyboardChangeListener(Activity contextObj) {
        if (null == contextObj) {
            Log.i(TAG, "contextObj is null");
            return;
        }

        // Any failure here is swallowed, leaving mContentView null and no observer registered.
        try {
            mContentView = findContentView(contextObj);
            if (null != mContentView) {
                addContentTreeObserver();
            }
        } catch (Exception e) {
        }
    }

    public void setKeyBoardListener(KeyboardChangeListener.KeyBoardListener keyBoardListen) {
        mKeyBoardListen = keyBoardListen;
    }

    private View findContentView(Activity contextObj) {
        return contextObj.findViewById(android.R.id.content);
    }

    private void addContentTreeObserver() {
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        boolean hasChange = false;

        int currHeight = mContentView.getHeight();
        // A height of 0 means the view has not been laid out yet. Skipping that pass keeps the
        // baseline from being recorded as 0.
        if (currHeight == 0) {
            Log.i(TAG, "currHeight is 0");
            return;
        }

        // A zero mPreHeight marks the first measured pass. Its height becomes the baseline, so the
        // keyboard must be hidden at that moment for later results to be right.
        if (mPreHeight == 0) {
            mPreHeight = currHeight;
            mOriginHeight = currHeight;
        } else {
            if (mPreHeight != currHeight) {
                hasChange = true;
                mPreHeight = currHeight;
            } else {
                hasChange = false;
            }
        }

        if (mKeyBoardListen != null) {
            mKeyBoardListen.onKeyboardChange();
        }

        if (hasChange) {
            boolean isShow = true;
            int keyboardHeight = 0;
            // Example: with a baseline of 1800, a height of 1000 reports shown with a height of
            // 800, and returning to 1800 reports hidden with 0.
            if (mOriginHeight == currHeight) {
                isShow = false;
            } else {
                keyboardHeight = mOriginHeight - currHeight;
            }
            if (mKeyBoardListen != null) {
                mKeyBoardListen.onKeyboardChange(isShow, keyboardHeight);
            }
        }
    }

    public void destroy() {
        // removeOnGlobalLayoutListener exists only from API 16, so on older versions the listener
        // stays registered.
        if (null != mContentView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    public interface KeyBoardListener {
        /**
         * 键盘显示或隐藏时触发
         *
         * @param isShow
         * @param keyboardHeight
         */
        void onKeyboardChange(boolean isShow, int keyboardHeight);

        //每次内容区域布局变化时触发
        void onKeyboardChange();
    }
}
