package com.android.volley.common;

import cn.teltevex.abi.util.HttpURLUtil;

/**
 * What a VolleyHttpService request answered: the response body. A result exists only when the
 * server answered, so its status is always HttpURLUtil.SUCCESS.
 */
public class VolleyHttpResult {
    private final Object data;

    public VolleyHttpResult(Object data) {
        this.data = data;
    }

    public int getStatus() {
        return HttpURLUtil.SUCCESS;
    }

    public Object getData() {
        return data;
    }
}
