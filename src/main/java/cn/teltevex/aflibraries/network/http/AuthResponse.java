/*
 * Single-field holder for an access token, populated directly through its public field.
 */
package cn.teltevex.aflibraries.network.http;

import android.text.TextUtils;

/**
 * SP "OAuth" 中保存的认证结果（JSON，Gson解析）
 */
public class AuthResponse {

    public String access_token;

    /** 有access_token即为认证成功 */
    public boolean isSuccess() {
        return !TextUtils.isEmpty(access_token);
    }
}
