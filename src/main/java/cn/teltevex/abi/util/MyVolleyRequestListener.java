package cn.teltevex.abi.util;

import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpResult;

/**
 * Listener for VolleyHttpService requests. onStart comes when the request is queued, then one of
 * onResponse or onErrorResponse on the main thread; callers override what they need.
 */
public class MyVolleyRequestListener {

    public void onStart() {
    }

    public void onResponse(VolleyHttpResult result) {
    }

    public void onErrorResponse(VolleyError error) {
    }
}
