package com.android.volley.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters of a VolleyHttpService POST, sent in the order they were added.
 */
public class VolleyHttpParamsEntity {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    Map<String, String> getParams() {
        return params;
    }
}
