/*
 * Downloads a URL into the package download folder for the hybrid page. execute parses the URL and
 * an optional file name, download checks that the target stays inside that folder and hands the
 * transfer to DownloadManager, and the AFCallback later reports success or an error. execute
 * returns "true" as soon as the transfer starts.
 */
package cn.teltevex.hybrid.plugins;

import android.text.TextUtils;
import android.util.Log;

import cn.teltevex.afframework.AFCallback;
import cn.teltevex.afframework.network.DownloadManager;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.aflibraries.utils.file.FileUtil;
import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.CallbackManager;
import cn.teltevex.hybrid.PluginResult;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;

public class Downloader extends AFPlugin {

    private final String TAG = getClass().getSimpleName();

    private CallbackManager callbackManager;

    @Override
    public String execute(String action, String args, CallbackManager callbackManager) {

        this.callbackManager = callbackManager;

        try {
            switch (action) {
                case "download":
                    JSONArray json = new JSONArray(args);
                    String url = json.optString(0);
                    String fileName = json.optString(1);
                    download(url, fileName);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackManager.error(e.getMessage());
            return "false";
        }

        return "true";
    }

    private void download(String url, String fileName) throws MalformedURLException {
        // Copied into a final local so the callback keeps replying to this call's manager even if
        // a later execute replaces the field.
        final CallbackManager callbackManager = this.callbackManager;

        final PluginResult progressResult = new PluginResult(PluginResult.Status.OK);
        // Starts with keep-callback set, but it is sent only from onSuccess after the flag is
        // cleared, so the page gets one final OK result.
        progressResult.setKeepCallback(true);

        if (TextUtils.isEmpty(fileName)) {
            // Without a name, the last URL segment is used, so a URL ending in "/files/report.pdf"
            // saves as "report.pdf".
            fileName = url.substring(url.lastIndexOf("/") + 1);
        }

        final String downloadDir = FileUtil.getPackageDownloadPath(engine.getActivity());
        final String filePath = downloadDir + File.separator + fileName;
        // A name whose ".." segments resolve outside the download folder throws
        // IllegalArgumentException, which execute turns into an error.
        if (!isInsideFolder(new File(downloadDir), new File(filePath))) {
            throw new IllegalArgumentException("Invalid file name: " + fileName);
        }
        DownloadManager.getInstance().download(engine.getActivity(), new URL(url), filePath, new AFCallback<String>() {
            @Override
            public void onStart(final String url) {
                Logger.getLogger().d(TAG + "--->开始下载：" + url + "，存储路径：" + filePath);
            }

            @Override
            public void onProcess(final int process) {
                // Progress is only logged; nothing reaches the page before completion.
                Log.d(TAG, "process：" + process);
            }

            @Override
            public void onSuccess(String result) {
                Logger.getLogger().d("下载成功：" + result);
                progressResult.setKeepCallback(false);
                progressResult.setStrMessage(result);
                callbackManager.sendPluginResult(progressResult);
            }

            @Override
            public void onFailed(String error) {
                Logger.getLogger().e(TAG + "--->下载失败：" + error);
                callbackManager.error(error);
            }

        });

    }

    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The separator is appended so that a sibling such as "/dl2/x" does not count as
            // inside "/dl"; a URL ending in "/" gives an empty name, which resolves to the folder
            // itself and is rejected.
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            // If either path cannot be made canonical, the target is treated as outside the
            // folder.
            return false;
        }
    }

}
