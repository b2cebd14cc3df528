/*
 * Uploads one local file and reports the server's file id back through the CallbackManager.
 * execute parses args as a JSON array [url, path] and, for the upload action, passes both to
 * upload, which converts the path with AFResourceApi.convertPath and starts
 * UploadManager.uploadFile. The callback sends the first returned fileId on success and calls
 * error on an empty response or failure; execute returns "true" as soon as the upload starts.
 */
package cn.teltevex.hybrid.plugins;

import android.util.Log;

import cn.teltevex.afframework.AFCallback;
import cn.teltevex.afframework.network.UploadManager;
import cn.teltevex.afframework.network.UploadResultEntity;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.AFResourceApi;
import cn.teltevex.hybrid.CallbackManager;
import cn.teltevex.hybrid.PluginResult;

import org.json.JSONArray;

/**
 * 需求：
 * 上传文件(当上传成功后返回服务器返回的fileId)：upload(url, 准备要上传的文件路径)
 */
public class Uploader extends AFPlugin {
    private final String TAG = getClass().getSimpleName();
    /**
     * Set by each execute call and read once by upload; a later execute replaces it.
     */
    private CallbackManager callbackManager;

    @Override
    public String execute(String action, String args, CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
        try {
            // Parsing comes before the action check, so malformed args fail with an error callback
            // and "false" even for an unknown action; an unknown action with valid args gets no
            // callback.
            JSONArray jsonArray = new JSONArray(args);
            switch (action) {
                case UPLOAD:
                    String url = jsonArray.optString(0);
                    String filePath = jsonArray.optString(1);
                    upload(url, filePath);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackManager.error(e.getMessage());
            return "false";
        }
        return "true";
    }

    private static final String UPLOAD = "upload";

    private void upload(final String url, final String filePath) {
        // Copied into a final local so the upload callbacks answer the manager of this call even
        // if a later execute overwrites the field.
        final CallbackManager callbackManager = this.callbackManager;
        final PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
        // Starts as keep-callback; only the success branch clears the flag before sending, so that
        // result ends the callback.
        pluginResult.setKeepCallback(true);
        final String finalFilePath = AFResourceApi.convertPath(filePath);
        UploadManager.getInstance().uploadFile(url, finalFilePath, new AFCallback<UploadResultEntity>() {
            @Override
            public void onStart(String startMsg) {
                Logger.getLogger().d(TAG + "--->开始上传文件：" + finalFilePath);
            }

            @Override
            public void onProcess(int progress) {
                Log.d(TAG, "上传进度：" + progress);
            }

            @Override
            public void onSuccess(UploadResultEntity uploadResultEntity) {
                // Only the first MsgObj's fileId is returned; a null or empty list counts as a bad
                // response.
                if (uploadResultEntity.getMsgObj() != null && uploadResultEntity.getMsgObj().size() > 0) {
                    UploadResultEntity.MsgObj msgObj = uploadResultEntity.getMsgObj().get(0);
                    pluginResult.setStrMessage(msgObj.getFileId());
                    pluginResult.setKeepCallback(false);
                    callbackManager.sendPluginResult(pluginResult);

                } else {//返回的数据不符合预期，调用error
                    Logger.getLogger().e(TAG + "——msgObjList为空");
                    callbackManager.error("返回数据为空");
                }
            }

            @Override
            public void onFailed(String error) {
                String errorMsg = TAG + "--->上传失败：" + error;
                Logger.getLogger().e(errorMsg);
                callbackManager.error(error);
            }
        });
    }
}
