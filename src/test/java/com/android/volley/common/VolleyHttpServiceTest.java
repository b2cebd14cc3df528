package com.android.volley.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.AppServerRule;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.MyVolleyRequestListener;

@RunWith(RobolectricTestRunner.class)
public class VolleyHttpServiceTest {
    @Rule
    public AppServerRule rule = new AppServerRule();

    private static class Heard extends MyVolleyRequestListener {
        boolean started;
        VolleyHttpResult result;
        VolleyError error;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onResponse(VolleyHttpResult result) {
            this.result = result;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            this.error = error;
        }

        boolean done() {
            return result != null || error != null;
        }

        JSONObject answer() throws Exception {
            assertEquals(HttpURLUtil.SUCCESS, result.getStatus());
            return new JSONObject(result.getData().toString());
        }
    }

    @Test
    public void formAndTokenReachTheServerAndItsAnswerReachesTheListener() throws Exception {
        Heard init = new Heard();
        VolleyHttpService.getInstance().sendGetRequest(ABIApplication.baseUrl + HttpURLUtil.initToken, init);
        assertTrue(init.started);
        AppServerRule.await(init::done);
        String token = init.answer().getJSONObject("rows").getString("token");

        VolleyHttpParamsEntity params = new VolleyHttpParamsEntity();
        params.addParam("loginName", "xiaoming");
        params.addParam("password", "123456");
        Heard signUp = new Heard();
        VolleyHttpService.getInstance().sendPostRequest(ABIApplication.baseUrl + HttpURLUtil.saveUserByName, params, token, signUp);
        AppServerRule.await(signUp::done);
        assertEquals(token, signUp.answer().getJSONObject("rows").getString("token"));

        Heard session = new Heard();
        VolleyHttpService.getInstance().sendGetRequest(ABIApplication.baseUrl + HttpURLUtil.verifySession, token, session);
        AppServerRule.await(session::done);
        assertEquals("true", session.answer().getString("isSuccess"));
    }

    @Test
    public void aRefusedRequestGetsTheErrorPath() throws Exception {
        Heard heard = new Heard();
        VolleyHttpService.getInstance().sendPostRequest(ABIApplication.baseUrl + "/user/none", null, heard);
        AppServerRule.await(heard::done);
        assertNull(heard.result);
        assertEquals(404, heard.error.networkResponse.statusCode);
    }
}
