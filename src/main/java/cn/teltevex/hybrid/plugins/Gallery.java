/*
 * Lets a web page pick an image, video or any file through the system content picker and returns
 * the chosen file's path as JSON. execute stores the CallbackManager and decodes the "pick"
 * arguments. pick then launches an ACTION_GET_CONTENT intent, after a storage permission check on
 * API 16 and above. onActivityResult answers through the stored callbackManager, so each call
 * replaces the one saved by the previous call. The answer is a one-element JSON array holding the
 * file path, or an error message.
 */
package cn.teltevex.hybrid.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import cn.teltevex.afframework.permission.PermissionDialogUtil;
import cn.teltevex.afframework.permission.RxPermissions;
import cn.teltevex.aflibraries.utils.file.FileUtil;
import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.CallbackManager;

import org.json.JSONArray;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 相册相关
 */
public class Gallery extends AFPlugin{

    private final String TAG = getClass().getSimpleName();

    /**
     * Saved in execute and used later from the asynchronous permission and activity-result paths.
     */
    private CallbackManager callbackManager;
    private static final int REQUEST_CODE_GALLERY_CHOOSE = 10001;

    @Override
    public String execute(String functionName, String params, CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
        try {
            // Unknown function names fall through and still return "true" without touching the
            // callback.
            switch (functionName){
                case "pick":
                    // params is a JSON array whose positions 0 to 2 are type, width and height;
                    // missing positions become empty strings through optString.
                    JSONArray inputArray = new JSONArray(params);
                    pick(inputArray.optString(0), inputArray.optString(1), inputArray.optString(2));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackManager.error(e.getMessage());
            return "false";
        }
        return "true";
    }

    private void pick(String type, String width, String height) {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any type other than "image" or "video", including an empty one, picks from all MIME
        // types.
        switch (type){
            case "image":
                intent.setType("image/*");
                break;
            case "video":
                intent.setType("video/*");
                break;
            default:
                intent.setType("*/*");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            RxPermissions.getInstance(engine.getActivity())
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if(aBoolean) {
                                engine.startActivityForResult(Gallery.this, intent, REQUEST_CODE_GALLERY_CHOOSE);
                            }else {
                                PermissionDialogUtil.showPermissionDialog(engine.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                                // On denial the page's callback gets an error and no picker is
                                // opened.
                                callbackManager.error("没有读取存储权限");
                            }
                        }
                    });
        }else {
            engine.startActivityForResult(this, intent, REQUEST_CODE_GALLERY_CHOOSE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Activity mActivity = engine.getActivity();
        // Any non-OK code, such as a user cancel, is reported as an error that includes the
        // numeric code.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE_GALLERY_CHOOSE:
                    // A result with no intent or no data Uri is reported as an empty-data error
                    // instead of a path.
                    if(intent != null && intent.getData() != null){
                        String filePath = FileUtil.getFilePath(mActivity, intent.getData());
                        cn.teltevex.aflibraries.utils.Logger.getLogger().d(TAG + " 选择的文件路径："+filePath);
                        JSONArray output = new JSONArray();
                        output.put(filePath);
                        callbackManager.successByJson(output.toString());
                    }else {
                        cn.teltevex.aflibraries.utils.Logger.getLogger().e(TAG+"——获取数据失败");
                        callbackManager.error("获取的数据为空");
                    }
                    break;
            }
        }else {
            callbackManager.error("返回结果失败：resultCode："+resultCode);
        }

    }
}
