package cn.teltevex.aflibraries.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import cn.teltevex.aflibraries.components.AFApplication;

import java.io.File;

/**
 * 系统功能工具类
 */
public class SystemUtil {

    /**
     * 调用系统安装器安装apk，API 24及以上通过应用的FileProvider（authority：包名.fileprovider）共享文件
     */
    public static void installApk(String path) {
        File file = new File(path);
        if (!file.exists()) {
            Logger.getLogger().e("安装包不存在：" + path);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(AFApplication.applicationContext,
                    AFApplication.applicationContext.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        AFApplication.applicationContext.startActivity(intent);
    }
}
