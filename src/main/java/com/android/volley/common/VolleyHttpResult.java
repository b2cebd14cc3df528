package com.android.volley.common;

/**
 * What a VolleyHttpService request answered: its status (HttpURLUtil.SUCCESS when the server
 * answered) and the response body.
 */
public class VolleyHttpResult {
    private final int status;
    private final Object data;

    public VolleyHttpResult(int status, Object data) {
        this.status = status;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }
}
