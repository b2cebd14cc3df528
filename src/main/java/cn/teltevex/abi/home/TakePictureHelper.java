/*
 * Lets a web page ask for a picture from the camera or the gallery, crops it, and saves the result
 * to a new file on external storage. `init` must be called with the hosting `HomeActivity` before
 * `takePhoto`. Permission requests need that context as an `Activity`, and the grant callbacks
 * cast it to `HomeActivity` to reach its `TakePhoto` object. `takePhoto` records the page's
 * refresh callback name in the static `RefreshFunc`, then asks for the permissions that match the
 * chosen type. Once they are granted, it starts capture or gallery picking with crop options built
 * from stored preferences.
 */
package cn.teltevex.abi.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.util.SharedPreferencesUtil;
import cn.teltevex.abi.view.ChangeUserDialog;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.model.CropOptions;

public class TakePictureHelper {

    private Context mContext;
    private static TakePictureHelper instance;
    public static String  RefreshFunc = "";
    public static String LastFilePath = "";
    public static String Type_ALBUM = "album";         //相册
    public static String Type_TAKEPHOTO = "take_photo";//拍照
    private String TAG = TakePictureHelper.class.getSimpleName();
    private RxPermissions rxPermissions;

    /**
     * The context must be an `Activity` (in practice the `HomeActivity`), or the cast throws
     * `ClassCastException`; calling again replaces both the context and the `RxPermissions`
     * object.
     */
    public void init(Context context) {
        mContext = context;
        rxPermissions = new RxPermissions((Activity) mContext);
    }

    /**
     * Creates the single instance on first use; later calls return the same object, which keeps
     * whatever context the last `init` gave it.
     */
    public static TakePictureHelper getInstance() {
        if (instance == null) {
            instance = new TakePictureHelper();
        }
        return instance;
    }

    /**
     * 申请拍照权限
     *
     * @param refreshFunc js 刷新列表
     */
    private void cameraPermission(final String refreshFunc) {
        Log.i(TAG, "cameraPermission: ");
        rxPermissions
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        TakePhoto takePhoto = ((HomeActivity) mContext).getTakePhoto();
                        // The target is named after the current millisecond, as `<external
                        // storage>/temp/<millis>.jpg`, so each capture gets its own file.
                        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis()
                                + ".jpg");
                        // The `temp` directory is created on first use so the crop output has a
                        // place to be written.
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        Uri imageUri = Uri.fromFile(file);
                        takePhoto.onPickFromCaptureWithCrop(imageUri, getCropOptions());
                    } else {
                        // On denial, the dialog's success callback opens the app's settings screen
                        // so the user can grant camera and storage access.
                        final ChangeUserDialog dialog = new ChangeUserDialog(mContext);
                        dialog.setMessage("权限拒绝，请前往APP应用设置中打开【相机】和【存储】权限");
                        dialog.setCallbackManager(new ChangeUserDialog.DialogCallback() {
                            @Override
                            public void success() {
                                ABIApplication.getInstance().gotoAppInfoAct();
                            }
                        });
                    }
                });
    }

    /**
     * 申请存储权限
     *
     * @param refreshFunc js 刷新列表
     */
    private void storagePermission(final String refreshFunc) {
        Log.i(TAG, "storagePermission: ");
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        TakePhoto takePhoto = ((HomeActivity) mContext).getTakePhoto();
                        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis()
                                + ".jpg");
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        Uri imageUri = Uri.fromFile(file);
                        // Same file scheme as the camera path, but the picture comes from the
                        // gallery; the cropped result is written to `imageUri`.
                        takePhoto.onPickFromGalleryWithCrop(imageUri, getCropOptions());
                    } else {
                        final ChangeUserDialog dialog = new ChangeUserDialog(mContext);
                        dialog.setMessage("权限拒绝，请前往APP应用设置中打开【存储】权限");
                        dialog.setCallbackManager(new ChangeUserDialog.DialogCallback() {
                            @Override
                            public void success() {
                                ABIApplication.getInstance().gotoAppInfoAct();
                            }
                        });
                    }
                });
    }

    /**
     * 调用拍照 相册
     *
     * @param type        相册：album 拍照：take_photo
     * @param refreshFunc js 刷新列表
     */
    public void takePhoto(String type, String refreshFunc) {
        Log.i(TAG, "takePhoto: " + type + "  " + refreshFunc);
        // A null value or the literal `"[]"` clears `RefreshFunc` to `""`; any other string, for
        // example `"reloadList"`, is stored as is.
        if (refreshFunc != null && !refreshFunc.equals("[]")) {
            RefreshFunc = refreshFunc;
        } else {
            RefreshFunc = "";
        }
        // A type matching neither constant only updates `RefreshFunc` and requests nothing.
        if (type.equals(Type_TAKEPHOTO)) {
            cameraPermission(refreshFunc);
        } else if (type.equals(Type_ALBUM)) {
            storagePermission(refreshFunc);
        }
    }

    private CropOptions getCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();
        // Output size defaults to 100 by 100 pixels when nothing is stored; these parses sit
        // outside the `try`, so a non-numeric stored value throws from here.
        int otY = Integer.parseInt((String) SharedPreferencesUtil.getData(mContext, SharedPreferencesUtil.outputY, "100"));
        int otX = Integer.parseInt((String) SharedPreferencesUtil.getData(mContext, SharedPreferencesUtil.outputX, "100"));
        builder.setOutputX(otX).setOutputY(otY);
        try {
            // A non-numeric aspect value is caught below and leaves the aspect unset.
            int asX = Integer.parseInt((String) SharedPreferencesUtil.getData(mContext, SharedPreferencesUtil.aspectX, "0"));
            int asY = Integer.parseInt((String) SharedPreferencesUtil.getData(mContext, SharedPreferencesUtil.aspectY, "0"));
            // An `aspectX` of 0 means no fixed ratio; with `aspectX` 3 and `aspectY` 4 the crop is
            // locked to 3:4.
            if (asX != 0) {
                builder.setAspectX(asX).setAspectY(asY);
            }
        } catch (Exception e) {
        }
        //华为机型使用特殊的裁剪宽高比
        if (Build.MANUFACTURER.equals("HUAWEI")) {
            otX = 9998;
            otY = 9999;
            builder.setAspectX(otX).setAspectY(otY);
        }
        // Passing `false` turns off TakePhoto's own crop screen for this request.
        builder.setWithOwnCrop(false);

        return builder.create();
    }
}
