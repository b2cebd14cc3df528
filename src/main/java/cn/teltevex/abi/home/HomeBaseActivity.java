package cn.teltevex.abi.home;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.TResult;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import butterknife.BindView;
import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.CustomSizeActivity;
import cn.teltevex.abi.R;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.HttpURLUtil;
import cn.teltevex.abi.util.MyToastUtils;
import cn.teltevex.abi.util.OkHttp3Utils;
import cn.teltevex.abi.util.SharedPreferencesUtil;
import cn.teltevex.abi.view.NoWifiPlayView;
import cn.teltevex.abi.view.ShareView;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The home screen's native side: the signed-in token, the broadcasts the app's services send for
 * the page, the views laid over the page (mobile-data prompt, share panel), and photos taken for
 * the page.
 */
public class HomeBaseActivity extends CustomSizeActivity implements TakePhoto.TakeResultListener {

    @BindView(R.id.rlLayout)
    RelativeLayout rlLayout;

    private TakePhoto takePhoto;

    private final BroadcastReceiver pageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (CommonUtil.ACTION_CALLJS.equals(action)) {
                callJSFunc(intent.getStringExtra("function"), intent.getStringExtra("service"));
            } else if (CommonUtil.ACTION_NETWORK.equals(action)) {
                // The network test failed: a playing video is paused and the page is asked how
                // much it still has to load, which ends in showNetError.
                if (!"true".equals(intent.getStringExtra("status"))) {
                    callJSFunc("isVideoPlaying", "");
                }
            } else if (CommonUtil.ACTION_ALARM.equals(action)) {
                // A reminder is due: it is done with, and the page is given it.
                callJSFunc("onScheduleAlarm", keepSchedule(intent.getStringExtra("id"), null));
            } else if (CommonUtil.ACTION_TOKEN_TEST.equals(action)) {
                // No valid session: the token is forgotten and the page told no one is signed in.
                SharedPreferencesUtil.removeVal(HomeBaseActivity.this, SharedPreferencesUtil.TOKEN_KEY);
                userInfoCallback("");
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(CommonUtil.ACTION_CALLJS);
        filter.addAction(CommonUtil.ACTION_NETWORK);
        filter.addAction(CommonUtil.ACTION_TOKEN_TEST);
        filter.addAction(CommonUtil.ACTION_ALARM);
        // Only senders holding this app's signature permission, so the app itself, reach the page.
        registerReceiver(pageReceiver, filter, "cn.teltevex.abi.permission.PAGE", null);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(pageReceiver);
        super.onDestroy();
    }

    String getToken() {
        return SharedPreferencesUtil.getData(SharedPreferencesUtil.TOKEN_KEY, "").toString();
    }

    void toastShow(String message) {
        MyToastUtils.makeText(this, message).show();
    }

    public void callJSFunc(String func, String params) {
        Log.i(TAG, "callJSFunc: " + func);
    }

    public void userInfoCallback(String token) {
    }

    /**
     * Offers to go on playing the paused video over mobile data, flowMb being what it still needs.
     */
    void showNetError(String flowMb) {
        final NoWifiPlayView playView = new NoWifiPlayView(this);
        playView.setFlowNum(flowMb, new NoWifiPlayView.MyListener() {
            @Override
            public void onDismiss() {
                rlLayout.removeView(playView);
            }
        });
        rlLayout.addView(playView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Lays the share panel over the page; info is "title|description|url|imgUrl".
     */
    public void showShareView(String info) {
        final ShareView shareView = new ShareView(this);
        shareView.setData(info, new ShareView.ShareViewListener() {
            @Override
            public void onDismiss() {
                rlLayout.removeView(shareView);
            }
        });
        rlLayout.addView(shareView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets a reminder for the page: args is {"id":..,"time":"yyyy-MM-dd HH:mm:ss","content":..}. When
     * it is due, ACTION_ALARM comes back here and the page's onScheduleAlarm gets it. "false" when
     * the time can't be read.
     */
    public String createSchedule(String args) {
        JSONObject schedule = JSON.parseObject(args);
        long time;
        try {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(schedule.getString("time")).getTime();
        } catch (ParseException e) {
            return "false";
        }
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setExact(AlarmManager.RTC_WAKEUP, time, alarm(schedule.getString("id")));
        keepSchedule(schedule.getString("id"), schedule);
        return "true";
    }

    /**
     * Drops the reminder whose id is given.
     */
    public String cancelSchedule(String id) {
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(alarm(id));
        keepSchedule(id, null);
        return "true";
    }

    /**
     * The reminders still to come, as a JSON array, for the page to show.
     */
    public String initPreview(String args) {
        return JSON.toJSONString(JSON.parseObject(SharedPreferencesUtil.getData(this, SharedPreferencesUtil.KEY_SCHEDULE, "{}").toString()).values());
    }

    /**
     * Keeps the reminder under its id, or drops it when it is null; gives back the one it replaces.
     */
    private String keepSchedule(String id, JSONObject schedule) {
        JSONObject schedules = JSON.parseObject(SharedPreferencesUtil.getData(this, SharedPreferencesUtil.KEY_SCHEDULE, "{}").toString());
        Object old = schedule == null ? schedules.remove(id) : schedules.put(id, schedule);
        SharedPreferencesUtil.saveData(this, SharedPreferencesUtil.KEY_SCHEDULE, schedules.toJSONString());
        return JSON.toJSONString(old);
    }

    private PendingIntent alarm(String id) {
        Intent intent = new Intent(CommonUtil.ACTION_ALARM).setPackage(getPackageName()).putExtra("id", id);
        return PendingIntent.getBroadcast(this, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The cropped photo is uploaded, and the page's refresh function (TakePictureHelper) gets the
     * server's answer.
     */
    @Override
    public void takeSuccess(TResult result) {
        TakePictureHelper.LastFilePath = result.getImage().getOriginalPath();
        OkHttp3Utils.uploadFile(ABIApplication.baseUrl + HttpURLUtil.fileUploadForPad, new File(TakePictureHelper.LastFilePath), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "takeSuccess upload failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (!TakePictureHelper.RefreshFunc.isEmpty()) {
                    callJSFunc(TakePictureHelper.RefreshFunc, body);
                }
            }
        });
    }

    @Override
    public void takeFail(TResult result, String msg) {
        toastShow(msg);
    }

    @Override
    public void takeCancel() {
    }
}
