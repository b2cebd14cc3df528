package com.tencent.connect.common;

/**
 * Stand-in for the QQ Open SDK's Constants (com.tencent.connect.common), which no registry serves:
 * the request codes of QQ's screens and the keys of a login answer.
 */
public class Constants {
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_APPBAR = 10102;
    public static final String PARAM_ACCESS_TOKEN = "access_token";
    public static final String PARAM_EXPIRES_IN = "expires_in";
    public static final String PARAM_OPEN_ID = "openid";
}
