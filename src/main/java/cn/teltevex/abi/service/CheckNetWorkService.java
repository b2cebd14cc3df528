/*
 * Runs two repeating background checks and reports their outcomes as broadcasts. On each start it
 * replaces its Timer with a new one carrying a connectivity probe every five seconds and a session
 * check every five minutes, both starting at once. The connectivity probe broadcasts the server's
 * response body as a status extra, or "false" on a request error; stopping the service also
 * broadcasts "false". The session check broadcasts a token-test action when no token is stored or
 * when the server answers with isSuccess "false".
 */
package cn.teltevex.abi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.MyVolleyRequestListener;
import cn.teltevex.abi.util.SharedPreferencesUtil;
import cn.teltevex.afframework.config.server.ServerConfig;

import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CheckNetWorkService extends Service {
    private String TAG = CheckNetWorkService.class.getSimpleName();

    /**
     * One Timer runs both tasks on its single background thread, so a slow task delays the other.
     */
    private Timer timer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand: ");
        // Cancelling the old timer first keeps repeated start commands from stacking a second set
        // of repeating tasks on top of the first.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkNetwork();
            }
        }, 0, 5000);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //检测会话接口
                checkLoginSession();
            }
        }, 0, 5000 * 60);
        // If the process is killed, the service is not restarted on its own; a new start command
        // is needed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Receivers of the network action see "false" once the checks stop, so they do not keep a
        // stale online state.
        Intent networkIntent = new Intent(CommonUtil.ACTION_NETWORK);
        networkIntent.putExtra("status", "false");
        sendBroadcast(networkIntent);
    }

    private void checkNetwork() {//检测网络状态
        // A current-millisecond timestamp is appended as a query parameter, so every probe URL
        // differs from the one before.
        String testUrl = ServerConfig.getInstance().getServerUrl("NetworkTestServer") + "?timestamp=" + System.currentTimeMillis();
        VolleyHttpService.getInstance().sendGetRequest(testUrl, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
                Log.i(TAG, "checkNetwork onStart: ");
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                Log.i(TAG, "checkNetwork onResponse: " + result.getData());
                // The response body is forwarded as text under "status" without parsing, so
                // receivers get whatever the test endpoint returns.
                String status = result.getData().toString();
                Intent networkIntent = new Intent(CommonUtil.ACTION_NETWORK);
                networkIntent.putExtra("status", status);
                sendBroadcast(networkIntent);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "checkNetwork onErrorResponse: " + error.getMessage());
                Intent networkIntent = new Intent(CommonUtil.ACTION_NETWORK);
                networkIntent.putExtra("status", "false");
                sendBroadcast(networkIntent);
            }
        });
    }


    //登陆状态检测
    private void checkLoginSession() {
        String token = SharedPreferencesUtil.getData(SharedPreferencesUtil.TOKEN_KEY, "").toString();
        // With no stored token no request is made; the token-test broadcast is sent straight away,
        // every five minutes while no token is stored.
        if (token.isEmpty()) {
            Intent intent = new Intent(CommonUtil.ACTION_TOKEN_TEST);
            sendBroadcast(intent);
            return;
        }
        Log.i(TAG, "checkLoginSession token present");
        String url = ABIApplication.baseUrl + HttpURLUtil.verifySession + "?timestamp=" + System.currentTimeMillis();
        Log.i(TAG, "checkLoginSession url: " + url);
        // The stored token is sent along with the request through the overload that takes a token.
        VolleyHttpService.getInstance().sendGetRequest(url, token, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
                Log.i(TAG, "checkLoginSession onStart: ");
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                Log.i(TAG, "checkLoginSession onResponse: " + result.getData());
                try {
                    JSONObject jo = new JSONObject(result.getData().toString());
                    // getString throws when the key is missing or the body is not JSON; the catch
                    // below swallows that, so such replies send no broadcast.
                    String isSuccess = jo.getString("isSuccess");
                    if ("false".equals(isSuccess)) {
                        Intent intent = new Intent(CommonUtil.ACTION_TOKEN_TEST);
                        sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request sends nothing, so a network error alone never triggers the
            // token-test broadcast.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
