/*
 * Captures a photo or video through the system camera app and returns the resulting file path to
 * the hybrid page asynchronously. execute stores the CallbackManager and starts a permission
 * request. Once permission is granted, the capture intent is launched through the engine, and the
 * outcome arrives later in onActivityResult, where the request code picks the photo or video
 * branch. The photo path is chosen before launch and kept in cameraFile, so onActivityResult
 * relies on that field still holding the path from the latest takePhoto call.
 */
package cn.teltevex.hybrid.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import cn.teltevex.afframework.component.notify.AFNotify;
import cn.teltevex.afframework.permission.PermissionDialogUtil;
import cn.teltevex.afframework.permission.RxPermissions;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.aflibraries.utils.file.FileUtil;
import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.CallbackManager;
import cn.teltevex.hybrid.R;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class Camera extends AFPlugin {
    private final String TAG = getClass().getSimpleName();
    /**
     * Request codes that tell the two kinds of capture result apart in onActivityResult.
     */
    private final static int REQUEST_CODE_CAMERA = 10003;
    private final static int REQUEST_CODE_VIDEO = 10004;

    /**
     * Overwritten on each execute call; the permission callbacks and onActivityResult reply to
     * whichever manager was stored last.
     */
    private CallbackManager callbackManager;
    /**
     * Target file for a photo, set by takePhoto and read back in onActivityResult; the video path
     * does not use it.
     */
    private String cameraFile = "";

    @Override
    public String execute(String action, String args, CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
        try {
            int camera;
            try {
                // args carries the camera index; any non-numeric value, including an empty string,
                // falls back to 1.
                camera = Integer.parseInt(args);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                camera = 1;
            }
            switch (action) {

                case "takePhoto":
                    takePhoto(camera);
                    break;
                case "takeVideo":
                    takeVideo(camera);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackManager.error(e.getMessage());
            return "false";
        }
        // "true" only means the request started; the path, or an error, is delivered later through
        // the stored CallbackManager.
        return "true";
    }

    /**
     * 拍照
     */
    private void takePhoto(final int index) {
        // The path is created before the permission prompt, so the same value reaches both the
        // intent and onActivityResult.
        cameraFile = FileUtil.createMediaFilePath(FileUtil.getPackageDCIMPath(engine.getActivity()), "picture");
        RxPermissions.getInstance(engine.getActivity())
                .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", index);
                            if (cameraFile != null && !cameraFile.isEmpty()) {
                                // With EXTRA_OUTPUT set, the camera app writes the photo straight
                                // to cameraFile, which is why onActivityResult reports that path
                                // instead of reading the returned intent.
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFile)));
                            }
                            engine.startActivityForResult(Camera.this, cameraIntent, REQUEST_CODE_CAMERA);

                        } else {
                            // On denial the permission dialog is shown and the page gets an error
                            // instead of a capture.
                            PermissionDialogUtil.showPermissionDialog(engine.getActivity(), Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            callbackManager.error("权限被拒绝");
                        }
                    }
                });


    }

    /**
     * 拍摄视频
     */
    private void takeVideo(final int index) {

        RxPermissions.getInstance(engine.getActivity())
                .request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {

                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            intent.putExtra("camerasensortype", index);
                            // 设置拍摄视频质量为低质量
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                            // 设置拍摄视频时间为120秒
                            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 120);
                            // 设置拍摄视频文件大小为15*1024*1024b(即15M)
                            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 15 * 1024 * 1024L);

                            // No output file is given here, so the recorded video's location has
                            // to be read from the data URI of the result intent.
                            engine.startActivityForResult(Camera.this, intent, REQUEST_CODE_VIDEO);
                        } else {
                            PermissionDialogUtil.showPermissionDialog(engine.getActivity(), Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                            callbackManager.error("权限被拒绝");
                        }
                    }
                });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Activity av = engine.getActivity();

        // Any result other than RESULT_OK, such as a cancelled capture, skips both branches and
        // reports the numeric resultCode as an error.
        if (resultCode == av.RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CODE_CAMERA: // 照相
                    // The path comes from the field, not the intent, so it is reported even when
                    // the result intent carries no data.
                    String path = cameraFile;
                    if (!TextUtils.isEmpty(path)) {
                        Logger.getLogger().d(TAG + " 保存的图片路径：" + path);
                        callbackManager.success(path);
                    } else {
                        Logger.getLogger().d(TAG + "拍照失败");
                        callbackManager.error("拍照失败，地址为空");
                    }
                    break;
                case REQUEST_CODE_VIDEO: // 录像

                    if (intent == null || intent.getData() == null) {
                        // A missing data URI is reported with the time_short string resource, both
                        // as a toast and as the error message.
                        AFNotify.Toast(engine.getActivity(), engine.getActivity().getString(R.string.time_short), Toast.LENGTH_SHORT);
                        callbackManager.error(engine.getActivity().getString(R.string.time_short));
                    } else {
                        Uri uri = Uri.parse(intent.getData().toString());
                        // Queries the returned content URI and reads columns 1 and 2 by position,
                        // so the result depends on the provider's column order.
                        Cursor cursor = engine.getActivity().getContentResolver().query(uri, null, null, null, null);
                        // A null or empty cursor is closed if present, and the video branch ends
                        // early with an error.
                        if (cursor == null || !cursor.moveToFirst()) {
                            if (cursor != null) {
                                cursor.close();
                            }
                            callbackManager.error("读取录像失败");
                            break;
                        }
                        String moviePath = cursor.getString(1);
                        String coverPath = cursor.getString(2);
                        cursor.close();

                        // The recording is moved into a new file under the package movie folder,
                        // and that new path is what the page receives.
                        String destMovieFile = FileUtil.createMediaFilePath(FileUtil.getPackageMoviePath(engine.getActivity()), "video");
                        FileUtil.moveFile(moviePath, destMovieFile);
                        Logger.getLogger().d(TAG + " 选择的录像路径：" + destMovieFile);
                        callbackManager.success(destMovieFile);
                    }
                    break;
            }
        } else {
            callbackManager.error("返回结果失败：resultCode：" + resultCode);
        }
    }
}
