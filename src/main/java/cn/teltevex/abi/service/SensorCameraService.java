/*
 * Repeatedly fetches a still image from a camera device over HTTP and records each result. One
 * cycle starts in onStartCommand: getCameraPhoto requests the image, saveBitmap writes it as a
 * JPEG into a folder for the current action, and saveImageData stores a database row, broadcasts
 * it and schedules the next request two seconds later. A failed request or save still records a
 * row with an empty path, so the cycle keeps going. onDestroy sets a flag that stops the next
 * request, and ten consecutive request failures ask the sensor plugin to stop the service.
 */
package cn.teltevex.abi.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.bean.CameraBean;
import cn.teltevex.abi.bean.GreenDaoHelper;
import cn.teltevex.abi.model.PhotoData;
import cn.teltevex.abi.plugins.SensorPlugin;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.util.CopyFileFromAssets;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.common.VolleyHttpService;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头后台拍照服务
 */
public class SensorCameraService extends Service {
    private String TAG = SensorCameraService.class.getSimpleName();
    /**
     * Checked only at the start of getCameraPhoto, so a request already in flight still finishes
     * and saves after onDestroy, but no further one is sent.
     */
    private boolean isStop = false;
    /**
     * Counts consecutive failed requests; a successful image resets it to zero.
     */
    private int errorTime = 0;

    /**
     * Built when the service instance is created, so it uses the device address the plugin holds
     * at that moment; a later address change needs a new instance.
     */
    String url = "http://" + SensorPlugin.deviceIP + ":8890/device/cam_image";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isStop = false;
        String cameraPath = ABIApplication.PATH_ROOT_CAMERA + SensorPlugin.actionID;
        // The folder for the current action is created before the first image is saved into it.
        CopyFileFromAssets.createFile(cameraPath);
        getCameraPhoto();
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 拍照
     */
    public void getCameraPhoto() {
        if (isStop) return;
        ImageRequest imageRequest = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        Log.i(TAG, "getCameraPhoto onResponse: " + response.getByteCount());
                        errorTime = 0;
                        saveBitmap(response);
                    }
                }, 0, 0, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, "getCameraPhoto onErrorResponse: " + error.getMessage());
                        errorTime++;
                        // At the tenth failure in a row the plugin is asked to stop the sensor
                        // service; a success before that, for example after nine failures, starts
                        // the count again from zero.
                        if (errorTime >= 10) {
                            SensorPlugin.stopSensorService(true);
                        }
                        // A failure still goes through saveBitmap with null, which records an
                        // empty path and schedules the next attempt.
                        saveBitmap(null);
                    }
                });
        // Each attempt waits at most 500 ms and is not retried, so a slow device counts as a
        // failure and the loop moves on.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(500, 0, 1f));

        VolleyHttpService.getInstance().getRequestQueue().add(imageRequest);
    }

    private void saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            saveImageData("");
            return;
        }
        try {
            String cameraPath = ABIApplication.PATH_ROOT_CAMERA + SensorPlugin.actionID;
            String currentTime = CommonUtil.getCurrentTime();
            // Files are named by the current time under the action's folder; a file with the same
            // name is deleted first so the new image replaces it.
            File file = new File(cameraPath + "/" + currentTime + ".jpg");
            if (file.exists()) {
                file.delete();
            }
            Log.i(TAG, "saveBitmap: start " + bitmap.getByteCount());
            FileOutputStream stream = new FileOutputStream(file);
            // JPEG quality 50 of 100 trades image detail for smaller files.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)) {//图像质量0_100，为100，不压缩
                stream.flush();
                stream.close();
            }
            Log.i(TAG, "saveBitmap: end");
            saveImageData(file.getPath());
        } catch (Exception e) {
            saveImageData("");
            Log.i(TAG, "saveBitmap error: " + e.getMessage());
        } finally {
            // The bitmap is recycled on every path once it has been written or has failed, so it
            // must not be used after this call.
            if (bitmap != null) bitmap.recycle();
        }
    }

    private void saveImageData(String path) {
        long currentTime = System.currentTimeMillis();
        CameraBean cameraBean = new CameraBean();
        cameraBean.setChapter(SensorPlugin.actionID);
        cameraBean.setPath(path);
        cameraBean.setTime(currentTime);
        GreenDaoHelper.getInstance().insertCameraData(cameraBean);

        //注意修改拍照频率
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getCameraPhoto();
            }
        }, 2000);
        //广播拍照数据
        String dateTime = CommonUtil.longToDate(currentTime);
        // The broadcast carries the same one-row structure that SensorHelper.getLastPhoto returns,
        // with the path and formatted time.
        PhotoData photoData = new PhotoData();
        List<PhotoData.Rows> rowsList = new ArrayList<>();
        rowsList.add(new PhotoData.Rows(path, dateTime));
        photoData.setRows(rowsList);
        String data = JSONObject.toJSON(photoData).toString();
        Log.i(TAG, "getLastPhoto data: " + data);
        Intent cameraIntent = new Intent(CommonUtil.ACTION_CAMERA_PHOTO);
        cameraIntent.putExtra("path", path);
        cameraIntent.putExtra("data", data);
        ABIApplication.getInstance().sendBroadcast(cameraIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isStop = true;
    }
}
