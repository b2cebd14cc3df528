/*
 * All four public send methods funnel into send. It wraps the URL, params, token and listener in
 * one StringRequest and adds it to a queue. The queue is built from
 * AFApplication.applicationContext on first use and then shared. The request's getParams and
 * getHeaders overrides read the captured params and token when Volley asks for the body and
 * headers.
 */
package com.android.volley.common;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Collections;
import java.util.Map;

import cn.teltevex.abi.util.MyVolleyRequestListener;
import cn.teltevex.aflibraries.components.AFApplication;

/**
 * Sends the app's REST calls through one Volley queue. A GET carries its query in the URL; a POST
 * sends its params as a form. A non-empty token goes in the Wd-Token header. The listener, when
 * there is one, hears onStart as the request is queued, then onResponse with the body as a
 * string, or onErrorResponse.
 */
public class VolleyHttpService {
    private static VolleyHttpService instance;
    private RequestQueue requestQueue;

    /**
     * Synchronized so two threads calling it first at the same moment still share one instance.
     */
    public static synchronized VolleyHttpService getInstance() {
        if (instance == null) {
            instance = new VolleyHttpService();
        }
        return instance;
    }

    public void sendGetRequest(String url, MyVolleyRequestListener listener) {
        send(Request.Method.GET, url, null, null, listener);
    }

    public void sendGetRequest(String url, String token, MyVolleyRequestListener listener) {
        send(Request.Method.GET, url, null, token, listener);
    }

    public void sendPostRequest(String url, VolleyHttpParamsEntity params, MyVolleyRequestListener listener) {
        send(Request.Method.POST, url, params, null, listener);
    }

    public void sendPostRequest(String url, VolleyHttpParamsEntity params, String token, MyVolleyRequestListener listener) {
        send(Request.Method.POST, url, params, token, listener);
    }

    /**
     * Also synchronized, so concurrent first sends create only one queue.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(AFApplication.applicationContext);
        }
        return requestQueue;
    }

    private void send(int method, String url, final VolleyHttpParamsEntity params, final String token,
                      final MyVolleyRequestListener listener) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (listener != null) {
                    // Every body that reaches this listener is wrapped as a success; Volley routes
                    // failures, including HTTP statuses outside 2xx, to the error listener
                    // instead.
                    listener.onResponse(new VolleyHttpResult(response));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onErrorResponse(error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Null means no form body; the GET overloads always pass null here.
                return params == null ? null : params.getParams();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // An empty token counts as none and leaves Volley's default headers.
                if (token == null || token.isEmpty()) {
                    return super.getHeaders();
                }
                // The token header replaces the defaults rather than adding to them, in a map that
                // cannot be changed.
                return Collections.singletonMap("Wd-Token", token);
            }
        };
        // onStart runs on the calling thread before the request is queued, so it always comes
        // before the response or the error.
        if (listener != null) {
            listener.onStart();
        }
        getRequestQueue().add(request);
    }
}
