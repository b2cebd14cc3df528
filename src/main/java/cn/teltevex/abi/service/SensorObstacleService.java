/*
 * Polls a device HTTP endpoint once a second for the left and right infrared obstacle readings,
 * stores each sample in the local database and broadcasts it as JSON. onStartCommand starts a
 * Timer whose task calls getNewObstacleData, and every response or error leads to one
 * saveObstacleData call, with either the data array or null. The errorTime counter is shared
 * across these calls: ten failures in a row stop the service through SensorPlugin, and any good
 * sample resets it to zero. The timer is replaced on restart and cancelled in onDestroy.
 */
package cn.teltevex.abi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.bean.EludeObstacleBean;
import cn.teltevex.abi.bean.GreenDaoHelper;
import cn.teltevex.abi.model.ObstacleData;
import cn.teltevex.abi.plugins.SensorPlugin;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.MyVolleyRequestListener;

import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpResult;
import com.android.volley.common.VolleyHttpService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 红外避障采集数据的Service
 */
public class SensorObstacleService extends Service {
    private String TAG = SensorObstacleService.class.getSimpleName();
    /**
     * Keeping the Timer lets a new start command cancel the old poll rather than run two at once.
     */
    private Timer timer = null;
    /**
     * 采集数据失败的次数，采集到有效数据，此计数清零，采集到无效数据，则加1，达到一定数量，停止服务
     */
    private int errorTime = 0;

    String url;

    public SensorObstacleService() {
        // The address is built once, from the device IP as it stands when the service object is
        // created.
        url = "http://" + SensorPlugin.deviceIP + ":8888/device/infraredobstacle";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancelling before rescheduling keeps a single polling timer alive across repeated
        // starts.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // The first request goes out immediately, then one every 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getNewObstacleData();
            }
        }, 0, 1000);
        return START_NOT_STICKY;//让服务不会重启
    }

    /**
     * 获取红外避障实验数据
     */
    public void getNewObstacleData() {
        VolleyHttpService.getInstance().sendPostRequest(url, null, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                Log.i(TAG, "getNewObstacleData onResponse: " + result.getData());
                try {
                    // Malformed JSON, or a missing code or data key, throws into the catch and is
                    // recorded as a failed sample.
                    JSONObject obj = new JSONObject(result.getData().toString());
                    String code = obj.getString("code");
                    // As in the line service, any non-"0" code is counted as a failure here.
                    if ("0".equals(code)) {
                        //成功
                        JSONArray array = obj.getJSONArray("data");
                        saveObstacleData(array);
                    } else {
                        //失败
                        saveObstacleData(null);
                    }
                } catch (Exception e) {
                    saveObstacleData(null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                saveObstacleData(null);
            }
        });
    }

    /**
     * A null data marks a failed sample. Until ten failures in a row are reached, a failed sample
     * is still saved and broadcast with both values null.
     */
    private void saveObstacleData(JSONArray data) {
        if (data == null) {
            errorTime++;
            // Example: the tenth failure in a row stops the service and returns before any record
            // is written.
            if (errorTime >= 10) {
                SensorPlugin.stopSensorService(true);
                return;
            }
        } else {
            errorTime = 0;
        }

        EludeObstacleBean bean = new EludeObstacleBean();
        bean.setChapter(SensorPlugin.actionID);
        // The time value is taken from GreenDaoHelper's getObstacleNum for the current action,
        // converted to float, and not from a clock.
        bean.setTime(GreenDaoHelper.getInstance().getObstacleNum(SensorPlugin.actionID) * 1.0f);
        try {
            if (data == null) {
                //失败
                bean.setLeftVal(null);
                bean.setRightVal(null);
            } else {
                //成功
                bean.setLeftVal(data.getString(0));
                bean.setRightVal(data.getString(1));
            }
            GreenDaoHelper.getInstance().insertEludeObstaclePoint(bean);

            ObstacleData info = new ObstacleData();
            List<ObstacleData.Rows> rows = new ArrayList<>();
            // Receivers get one row per broadcast, holding only the newest left and right values.
            rows.add(new ObstacleData.Rows(bean.getTime(), bean.getLeftVal(), bean.getRightVal()));
            info.setRows(rows);
            ObjectMapper mapper = new ObjectMapper();
            Intent intent1 = new Intent(CommonUtil.ACTION_SENSOR_OBSTACLE_DATA);
            // The JSON goes in the "data" extra of the obstacle-data action defined in CommonUtil.
            intent1.putExtra("data", mapper.writeValueAsString(info));
            ABIApplication.getInstance().sendBroadcast(intent1);
        } catch (Exception e) {
            Log.i(TAG, "saveObstacleData: ");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service only works when started; binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further requests from being scheduled after the service ends.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
