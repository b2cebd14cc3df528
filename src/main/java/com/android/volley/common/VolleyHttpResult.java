package com.android.volley.common;

/**
 * What a VolleyHttpService request answered: the response body.
 */
public class VolleyHttpResult {
    private final Object data;

    public VolleyHttpResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
