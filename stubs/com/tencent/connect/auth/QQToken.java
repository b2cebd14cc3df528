package com.tencent.connect.auth;

/**
 * Stand-in for the QQ Open SDK's QQToken (com.tencent.connect.auth), which no registry serves: the
 * QQ session (access token, its expiry, openid).
 */
public class QQToken {
    private String accessToken;
    private long expiresAt;
    private String openId;

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && !accessToken.isEmpty() && openId != null && !openId.isEmpty()
                && System.currentTimeMillis() < expiresAt;
    }
}
