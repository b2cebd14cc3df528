/*
 * Opens the system package installer for an APK at a file path, starting it from the application
 * context.
 */
package cn.teltevex.aflibraries.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import cn.teltevex.aflibraries.components.AFApplication;

import java.io.File;

/**
 * 系统操作
 */
public class SystemUtil {

    /**
     * 打开系统安装界面安装apk；Android 7.0起文件经FileProvider（包名.fileprovider）授权
     */
    public static void installApk(String path) {
        Context context = AFApplication.applicationContext;
        File apk = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
