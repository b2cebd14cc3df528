/*
 * Maps path prefixes passed in from the page onto local file system paths; the constructor only
 * keeps the activity and plugin manager.
 */
package cn.teltevex.hybrid;

import android.app.Activity;

import cn.teltevex.aflibraries.components.AFApplication;
import cn.teltevex.aflibraries.utils.file.FileUtil;

import java.io.File;

/**
 * 页面资源路径处理
 */
public class AFResourceApi {

    private Activity activity;

    private PluginManager pluginManager;

    public AFResourceApi(Activity activity, PluginManager pluginManager) {
        this.activity = activity;
        this.pluginManager = pluginManager;
    }

    /**
     * 把JS传来的路径转为本地文件路径：去掉file://前缀；_doc/x、_download/x 按Directory插件的规则
     * 转为应用文档、下载目录下的文件；其他路径不变
     */
    public static String convertPath(String path) {
        if (path.startsWith("file://")) {
            return path.substring("file://".length());
        }
        if (path.startsWith("_doc/")) {
            return FileUtil.getPackageDocumentPath() + File.separator + path.substring("_doc/".length());
        }
        if (path.startsWith("_download/")) {
            return FileUtil.getPackageDownloadPath(AFApplication.applicationContext) + File.separator
                    + path.substring("_download/".length());
        }
        return path;
    }
}
