/*
 * Makes sure the upload_log folder under the app's data path on external storage exists, and logs
 * through Logger when it cannot be created.
 */
package cn.teltevex.aflibraries.utils;

import android.os.Environment;

import cn.teltevex.aflibraries.components.AFApplication;

import java.io.File;

/**
 * 日志文件配置：日志文件放在 外部存储/Android/data/包名/upload_log/ 下，由DataStatisticsManager上传
 */
public class LogConfigurator {

    /** 上传后重新准备日志目录，供之后的日志文件写入 */
    public static void init() {
        File dir = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + AFApplication.applicationContext.getPackageName() + "/upload_log");
        // mkdirs runs only when the folder is missing, so an existing folder is never reported as
        // a failure.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.getLogger().e("创建日志目录失败：" + dir);
        }
    }
}
