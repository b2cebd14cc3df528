package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the QQ Open SDK's UserInfo (com.tencent.connect), which no registry serves. The
 * QQ user-info service can't be had here, so getUserInfo answers onError on the main thread.
 */
public class UserInfo {
    private static final String UNREACHABLE = "the QQ user-info service is not reachable";

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, UNREACHABLE, UNREACHABLE));
            }
        });
    }
}
