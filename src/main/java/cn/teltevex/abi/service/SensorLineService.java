/*
 * Polls a device HTTP endpoint once a second for five line-tracking sensor readings, stores each
 * sample in the local database and broadcasts it as JSON. onStartCommand starts a Timer whose task
 * calls getNewLineWalkingData, and every response or error from that request ends in one call to
 * saveLineWalkingPoint, with either the data array or null for a failed sample. The errorTime
 * counter ties the two together: ten failures in a row ask SensorPlugin to stop the service, and
 * any good sample resets the count. The Timer is replaced on each start command and cancelled in
 * onDestroy.
 */
package cn.teltevex.abi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.bean.GreenDaoHelper;
import cn.teltevex.abi.bean.LineWalkingBean;
import cn.teltevex.abi.model.LineWalkingData;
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
 * 寻线采集数据的Service
 */
public class SensorLineService extends Service {
    private String TAG = SensorLineService.class.getSimpleName();
    /**
     * Holding the Timer lets a repeated start command cancel the running poll instead of starting
     * a second one beside it.
     */
    private Timer timer = null;
    /**
     * 采集数据失败的次数，采集到有效数据，此计数清零，采集到无效数据，则加1，达到一定数量，停止服务
     */
    private int errorTime = 0;

    String url;

    public SensorLineService() {
        // The device IP is read once, when the service object is built, so a later change to
        // SensorPlugin.deviceIP does not reach a service that already exists.
        url = "http://" + SensorPlugin.deviceIP + ":8890/device/trsensors";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancelling first means repeated start commands never leave two timers polling at once.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // The first poll runs at once (delay 0), then every 1000 ms, and each tick sends a new
        // request.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getNewLineWalkingData();
            }
        }, 0, 1000);
        return START_NOT_STICKY;//让服务不会重启
    }

    /**
     * 获取新的实验数据
     */
    public void getNewLineWalkingData() {
        // The request is a POST with no body, and its outcome decides whether the sample counts as
        // good or failed.
        VolleyHttpService.getInstance().sendPostRequest(url, null, new MyVolleyRequestListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(VolleyHttpResult result) {
                super.onResponse(result);
                Log.i(TAG, "getTrsensorsData onResponse: " + result.getData());
                try {
                    // A body that is not JSON, or that lacks the code or data key, throws into the
                    // catch below and counts as a failed sample.
                    JSONObject obj = new JSONObject(result.getData().toString());
                    String code = obj.getString("code");
                    // A non-"0" code counts as one failed sample.
                    if ("0".equals(code)) {
                        //成功
                        JSONArray array = obj.getJSONArray("data");
                        saveLineWalkingPoint(array);
                    } else {
                        saveLineWalkingPoint(null);
                    }
                } catch (Exception e) {
                    saveLineWalkingPoint(null);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                saveLineWalkingPoint(null);
            }
        });
    }

    /**
     * A null data means a failed sample. A failure below the limit is still stored and broadcast,
     * with all five IR values null, so each tick before the limit still yields a record.
     */
    private void saveLineWalkingPoint(JSONArray data) {
        if (data == null) {
            errorTime++;
            // Example: nine failures in a row still save null rows, but the tenth stops the
            // service and returns without saving anything.
            if (errorTime >= 10) {
                SensorPlugin.stopSensorService(true);
                return;
            }
        } else {
            errorTime = 0;
        }

        LineWalkingBean bean = new LineWalkingBean();
        bean.setChapter(SensorPlugin.actionID);
        // The time is not read from a clock. It is the value GreenDaoHelper's getLineWalkingNum
        // gives for the current action, converted to float.
        bean.setTime(GreenDaoHelper.getInstance().getLineWalkingNum(SensorPlugin.actionID) * 1.0f);

        try {
            if (data == null) {
                bean.setIR1(null);
                bean.setIR2(null);
                bean.setIR3(null);
                bean.setIR4(null);
                bean.setIR5(null);
            } else {
                // If the array holds fewer than five items, getString throws. Both the insert and
                // the broadcast are then skipped for this sample, even though errorTime was
                // already reset.
                bean.setIR1(data.getString(0));
                bean.setIR2(data.getString(1));
                bean.setIR3(data.getString(2));
                bean.setIR4(data.getString(3));
                bean.setIR5(data.getString(4));
            }
            Log.i(TAG, "saveLineWalkingPoint: --data--" + bean.toString());
            GreenDaoHelper.getInstance().insertLineWalkingPoint(bean);
            LineWalkingData info = new LineWalkingData();
            List<LineWalkingData.Rows> rows = new ArrayList<>();
            // Each broadcast carries exactly one row, holding only the newest point.
            rows.add(new LineWalkingData.Rows(bean.getTime(), new LineWalkingData.Rows.Data(bean.getIR1(), bean.getIR2(), bean.getIR3(), bean.getIR4(), bean.getIR5())));
            info.setRows(rows);

            ObjectMapper mapper = new ObjectMapper();
            Intent intent1 = new Intent(CommonUtil.ACTION_SENSOR_LINE_DATA);
            // Jackson serialises the rows into the "data" extra of the line-data action defined in
            // CommonUtil.
            intent1.putExtra("data", mapper.writeValueAsString(info));
            ABIApplication.getInstance().sendBroadcast(intent1);
        } catch (Exception e) {
            Log.i(TAG, "saveLineWalkingPoint error: " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service only runs when started and does not support binding.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops any further polls from being scheduled once the service ends.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
