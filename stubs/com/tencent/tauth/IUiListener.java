package com.tencent.tauth;

/**
 * Stand-in for the QQ Open SDK's IUiListener (com.tencent.tauth), which no registry serves: how
 * the SDK answers a login, share or user-info request.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
