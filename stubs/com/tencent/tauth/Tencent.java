package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

/**
 * Stand-in for the QQ Open SDK's Tencent (com.tencent.tauth), which no registry serves. QQ is a
 * sign-in service that can't be had here, and the QQ app is not installed: isQQInstalled is false,
 * and login and shareToQQ answer onError ("QQ is not installed") on the main thread. It keeps the
 * session (access token, expiry, openid) it is given; isSessionValid is true only while all are
 * set and the token has not expired. No QQ screen ever returns a result, so onActivityResultData
 * finds none.
 */
public class Tencent {
    private static final String NOT_INSTALLED = "QQ is not installed";

    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
        notInstalled(listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public boolean isQQInstalled(Context context) {
        return false;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    /** expiresIn is in seconds from now, as QQ hands it out. */
    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }

    private static void notInstalled(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, NOT_INSTALLED, NOT_INSTALLED));
            }
        });
    }
}
