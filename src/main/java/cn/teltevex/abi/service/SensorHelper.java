/*
 * Reads stored sensor records from the database helper and turns them into JSON strings, and
 * deletes stored camera data. The single shared instance is created on first use. Photo records
 * for a chapter become rows of path and formatted time, serialized with fastjson; line-walking
 * records become time plus five IR values, and obstacle records time plus left and right values,
 * serialized with Jackson. deleteCameraData removes both the image folder for a chapter and its
 * database rows.
 */
package cn.teltevex.abi.service;

import android.os.Environment;
import android.util.Log;

import cn.teltevex.abi.bean.CameraBean;
import cn.teltevex.abi.bean.EludeObstacleBean;
import cn.teltevex.abi.bean.GreenDaoHelper;
import cn.teltevex.abi.bean.LineWalkingBean;
import cn.teltevex.abi.home.util.DirectoryUtil;
import cn.teltevex.abi.model.LineWalkingData;
import cn.teltevex.abi.model.ObstacleData;
import cn.teltevex.abi.model.PhotoData;
import cn.teltevex.abi.util.CommonUtil;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

public class SensorHelper {
    private String TAG = SensorHelper.class.getSimpleName();
    private static SensorHelper instance;

    private SensorHelper() {
    }

    /**
     * The instance is created lazily on the first call and reused afterwards; there is no locking
     * around the check.
     */
    public static SensorHelper getInstance() {
        if (instance == null) {
            instance = new SensorHelper();
        }
        return instance;
    }

    /**
     * The result always has exactly one row: the latest photo for the chapter, or a row with empty
     * path and time when none is stored.
     */
    public String getLastPhoto(String chapter) {
        Log.i(TAG, "getLastPhoto cameraPhoto: ");
        //通过greenDao获取最新一条数据
        CameraBean cameraBean = GreenDaoHelper.getInstance().getLastPhoto(chapter);
        String path = "";
        String dateTime = "";
        if (cameraBean != null) {
            path = cameraBean.getPath();
            dateTime = CommonUtil.longToDate(cameraBean.getTime());
        }
        PhotoData photoData = new PhotoData();
        List<PhotoData.Rows> rowsList = new ArrayList<>();
        rowsList.add(new PhotoData.Rows(path, dateTime));
        photoData.setRows(rowsList);
        String data = JSONObject.toJSON(photoData).toString();
        Log.i(TAG, "getLastPhoto data: " + data);
        return data;
    }

    /**
     * Produces one row per stored record in the order the database helper returns them; an empty
     * list gives an empty rows array.
     */
    public String getAllPhoto(String chapter) {
        //将greenDao返回的数据转换
        List<CameraBean> cameraBeans = GreenDaoHelper.getInstance().getAllPhotos(chapter);
        // The list from the helper is used without a null check, so it must not be null.
        int size = cameraBeans.size();
        List<PhotoData.Rows> rowsList = new ArrayList<>();
        PhotoData photoData = new PhotoData();
        for (int i = 0; i < size; i++) {
            CameraBean cameraBean = cameraBeans.get(i);
            String path = "";
            String dateTime = "";
            // A null entry still adds a row, with empty path and time, so the row count always
            // equals the list size.
            if (cameraBean != null) {
                path = cameraBean.getPath();
                dateTime = CommonUtil.longToDate(cameraBean.getTime());
            }
            rowsList.add(new PhotoData.Rows(path, dateTime));
        }
        photoData.setRows(rowsList);
        String data = JSONObject.toJSON(photoData).toString();
        Log.i(TAG, "getAllPhoto data: " + data);
        return data;
    }

    /**
     * Files are removed before the database rows; the folder path is built from external storage
     * plus the chapter.
     */
    public void deleteCameraData(String chapter) {
        //删除本地缓存
        String cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AIStudy/Camera/" + chapter;
        DirectoryUtil.deleteFolderFile(cameraPath, true);
        //删除数据库缓存
        GreenDaoHelper.getInstance().deleteCameraData(chapter);
    }

    /**
     * size is passed straight to the database helper; a null list from it gives JSON with an empty
     * rows array.
     */
    public String getLimitLineWalkingData(String actionID, int size) {
        List<LineWalkingBean> dataList = GreenDaoHelper.getInstance().getLineWalkingPoints(actionID, size);
        LineWalkingData lineWalkingData = new LineWalkingData();
        List<LineWalkingData.Rows> rowsList = new ArrayList<>();
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                LineWalkingBean lineWalkingBean = dataList.get(i);
                // Each row carries the record's time and its five IR readings in order IR1 to IR5.
                LineWalkingData.Rows.Data data = new LineWalkingData.Rows.Data(lineWalkingBean.getIR1(),
                        lineWalkingBean.getIR2(), lineWalkingBean.getIR3(), lineWalkingBean.getIR4(), lineWalkingBean.getIR5());
                rowsList.add(new LineWalkingData.Rows(lineWalkingBean.getTime(), data));
            }
        }
        lineWalkingData.setRows(rowsList);
        try {
            ObjectMapper mapper = new ObjectMapper();
            return mapper.writeValueAsString(lineWalkingData);
        } catch (Exception err) {
            // Any serialization failure returns an empty string, not JSON, so callers must handle
            // "".
            return "";
        }
    }


    /**
     * Same pattern as the line-walking method: each row holds time, left value and right value,
     * and a null list gives empty rows.
     */
    public String getNewObstacleData(String actionID, int size) {
        List<EludeObstacleBean> dataList = GreenDaoHelper.getInstance().getObstaclePoints(actionID, size);
        ObstacleData obstacleData = new ObstacleData();
        List<ObstacleData.Rows> rowsList = new ArrayList<>();
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                EludeObstacleBean bean = dataList.get(i);
                rowsList.add(new ObstacleData.Rows(bean.getTime(), bean.getLeftVal(), bean.getRightVal()));
            }
        }
        obstacleData.setRows(rowsList);
        try {
            ObjectMapper mapper = new ObjectMapper();
            return mapper.writeValueAsString(obstacleData);
        } catch (Exception err) {
            // As above, a serialization failure yields an empty string.
            return "";
        }
    }

}
