/*
 * Checks a server for a newer app version, asks the user whether to upgrade, and then downloads
 * and installs the APK. upgradeApp reads the local versionCode and sends it through
 * AppUpgradeDataManager; the reply is handled on the main thread. If the server version is higher,
 * an upgrade dialog leads to a DownloadDialog fragment. A second path drives a floating
 * DownloadProgressView through downloadCallback, and it keeps its state in mUrl, filePath,
 * totalSize, isFirstGet and lastTime. In force mode, no cancel button is offered, and a failed
 * check ends the activity. mContext must be set by upgradeApp before check23SDK or
 * downloadCallback use it.
 */
package cn.teltevex.afframework.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import cn.teltevex.afframework.AFCallback;
import cn.teltevex.afframework.AFManager;
import cn.teltevex.afframework.R;
import cn.teltevex.afframework.component.DownloadDialog;
import cn.teltevex.afframework.component.DownloadProgressView;
import cn.teltevex.afframework.config.server.ServerConfig;
import cn.teltevex.afframework.network.DownloadManager;
import cn.teltevex.afframework.network.entity.DownloadEntity;
import cn.teltevex.afframework.statistics.AFDBInterface;
import cn.teltevex.aflibraries.components.AFApplication;
import cn.teltevex.aflibraries.components.ForeOrBackRegister;
import cn.teltevex.aflibraries.exception.ConfigException;
import cn.teltevex.aflibraries.utils.AppInfoUtil;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.aflibraries.utils.SystemUtil;
import cn.teltevex.aflibraries.utils.file.FileUtil;
import cn.teltevex.aflibraries.utils.storage.SPStoreUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppUpgradeManger extends AFManager implements ForeOrBackRegister {
    /**
     * Static, yet reassigned by every constructor call, so the newest manager's data manager is
     * the one all instances use.
     */
    private static AppUpgradeDataManager upgradeDataManager;
    private Context mContext;
    private String mUrl;
    private String filePath;
    /**
     * When true, the upgrade dialog cannot be dismissed without upgrading, and a failed version
     * check closes the activity.
     */
    private boolean isForce = false;
    private UpgradeCallback upgradeCallback;

    private AlertDialog updateDialog;
    private AlertDialog finishDialog;
    private DownloadProgressView downloadProgressView;

    /**
     * Stays true until a nonzero total size has been read from the download record, so the lookup
     * is retried on each update until then.
     */
    private boolean isFirstGet = true;
    private long totalSize = 0;
    private long lastTime = 0;
    private DecimalFormat df;

    /**
     * Progress listener for the DownloadProgressView path; each callback touches
     * downloadProgressView, which download() is expected to have set up through downloadApkWithUI.
     */
    private DownloadManager.AFDownloadCallback<String> downloadCallback = new DownloadManager.AFDownloadCallback<String>() {

        @Override
        public void onStateChange(String url, int state) {
            if (state == DownloadManager.DOWNLOAD_PAUSE) { //下载停止了
                downloadProgressView.setTipText(mContext.getString(R.string.paused));
            }
        }

        @Override
        public void onStart(String url) {  //开始下载
            downloadProgressView.setTipText(mContext.getString(R.string.downloading));
        }

        @Override
        public void onUpdate(String url, long downloadSize) {
            // The total size comes from the stored DownloadEntity, not from the callback; if it is
            // still 0, isFirstGet stays true and the next update tries again.
            if (isFirstGet) {
                DownloadEntity _entity = AFDBInterface.getInstance().getDownloadEntity(url);
                if (_entity != null)
                    totalSize = _entity.getFileTotalSize();
                isFirstGet = totalSize == 0;
            }
            if (df == null)
                df = new DecimalFormat("###0.00");
            long currentTime = System.currentTimeMillis();
            // Refreshes the text at most once per 500 ms. For example, 5,242,880 bytes of
            // 10,485,760 shows "5.00M/10.00M" and "50%".
            if (currentTime - lastTime > 500) {
                lastTime = currentTime;
                String downloaded = df.format((double) downloadSize / (1024 * 1024));
                // With no known total, only the downloaded megabytes are shown, and the percentage
                // text is left as it was.
                if (totalSize > 0) {
                    String total = df.format((double) totalSize / (1024 * 1024));
                    downloadProgressView.setDownloadedAndTotalText(downloaded + "M/" + total + "M");
                    int currentProgress = (int) ((downloadSize * 100) / totalSize);
                    downloadProgressView.setProgressText(currentProgress + "%");
                } else
                    downloadProgressView.setDownloadedAndTotalText(downloaded + "M");
            }
        }

        @Override
        public void onProcess(int progress) {
        }


        @Override
        public void onSuccess(String path) { //下载成功
            // The UI update is wrapped so that a failure there cannot stop the install in the
            // finally block.
            try {
                downloadProgressView.setTipText(mContext.getString(R.string.download_success));
                downloadProgressView.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Installs from filePath, which download() set, rather than from the path
                // argument; the view is then released and cleared.
                SystemUtil.installApk(filePath);//安装apk
                downloadProgressView.release();
                downloadProgressView = null;
            }
        }

        @Override
        public void onFailed(String url) {
            downloadProgressView.setTipText(mContext.getString(R.string.fail_to_download_click_retry));
            // Marks the stored record as paused, so a tap on the progress view (see
            // downloadApkWithUI) can restart it.
            DownloadEntity _entity = AFDBInterface.getInstance().getDownloadEntity(mUrl);
            if (_entity != null) {
                _entity.setState(DownloadManager.DOWNLOAD_PAUSE);
            }
            AFDBInterface.getInstance().insertOrUpdateDownload(_entity);
        }
    };

    public AppUpgradeManger() {
        upgradeDataManager = new AppUpgradeDataManager();
    }

    /**
     * 获取最新版本的APP
     *
     * @throws ConfigException
     */
    public void upgradeApp(final AppCompatActivity activity) throws ConfigException {
        upgradeApp(activity, false);
    }

    /**
     * @param activity
     * @param isForce  是否强制升级
     */
    public void upgradeApp(final AppCompatActivity activity, boolean isForce) throws ConfigException {
        // Keeps the activity as mContext; later dialogs, check23SDK and the download callbacks
        // rely on it.
        this.mContext = activity;
        this.isForce = isForce;
        // Stays empty if the package lookup fails, and the empty string is still sent to the
        // server.
        String currentVersion = "";
        try {
            PackageManager packageManager = AFApplication.applicationContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(AFApplication.applicationContext.getPackageName(), 0);
            int versionCode = packageInfo.versionCode; //版本
            currentVersion = String.valueOf(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        getUpdateVersion(activity, currentVersion);
    }

    public void setUpgradeCallback(UpgradeCallback upgradeCallback) {
        this.upgradeCallback = upgradeCallback;
    }

    @Override
    public void changeToForeground() {
    }

    @Override
    public void changeToBackground() {
    }

    /**
     * Dismisses whichever dialog is still showing and drops both references; mContext and the
     * download view are left as they are.
     */
    public void onDestroy() {
        if (updateDialog != null && updateDialog.isShowing())
            updateDialog.dismiss();
        if (finishDialog != null && finishDialog.isShowing())
            finishDialog.dismiss();
        updateDialog = null;
        finishDialog = null;
    }

    /**
     * 获取升级包信息
     *
     * @param activity
     * @param currentVersion
     */
    private void getUpdateVersion(final AppCompatActivity activity, String currentVersion) {
        String appID = ServerConfig.getInstance().getAppID();
        Logger.getLogger().d("请求最新程序版本号：" + "appID: " + appID + "  version: " + currentVersion);
        // The request runs on the IO scheduler and its result is delivered on the main thread, so
        // the dialogs below can be built directly.
        upgradeDataManager.getUpdateVersion(appID, currentVersion)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AppUpgradeEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.getLogger().e("获取程序版本数据错误：" + e.getMessage());
                        // Only force mode reacts to the error by closing the activity; otherwise
                        // it is only logged and upgradeCallback is not called.
                        if (isForce)
                            alertFinishDialog(activity);
                    }

                    @Override
                    public void onNext(AppUpgradeEntity entity) {
                        if (entity.getSuccflag()) {
                            String latestVersion = entity.getData().getLatestVersion(); //最新版本号
                            String updateContent = entity.getData().getUpdateContent(); //升级内容
                            String updateAddress = entity.getData().getUpdateAddress();//升级包地址
                            //设置最新版本和是否强制升级
                            AppInfoUtil.getInstance().setLatestVersion(latestVersion);
                            AppInfoUtil.getInstance().setForceUpgrade(entity.getData().isForceUpgrade());
                            // A missing version, address or content counts as "no upgrade needed"
                            // and reports false to the callback.
                            if (latestVersion == null || updateAddress == null || updateContent == null) {
                                Logger.getLogger().d("不需要升级，已是最新版本");
                                mContext = null;
                                if (upgradeCallback != null)
                                    upgradeCallback.onResult(false);
                            } else {
                                // The server version has its dots stripped and is compared with
                                // the local versionCode: "1.2.3" becomes 123, so a local code of
                                // 122 triggers the dialog.
                                int upgradeVersionCode = Integer.valueOf(latestVersion.replace(".", "")); //服务版本
                                int currentVersionCode = AppInfoUtil.getInstance().getVersionCode(); //本地版本号
                                if (currentVersionCode < upgradeVersionCode) {
                                    Logger.getLogger().d("需要升级版本," + latestVersion);
                                    alertUpdateApk(activity, latestVersion, updateContent, updateAddress);
                                } else {
                                    Logger.getLogger().d("不需要升级版本, 服务器版本号 <= 本地版本号, " + "服务器：" + upgradeVersionCode + "   本地版本号：" + AppInfoUtil.getInstance().getVersionCode());
                                    if (upgradeCallback != null)
                                        upgradeCallback.onResult(false);
                                }
                            }
                        } else {
                            int errcode = entity.getErrcode();
                            String errmsg = entity.getErrmsg();
                            Logger.getLogger().e("获取程序版本数据错误，errcode: " + errcode + " errmsg: " + errmsg);
                            // A server-side failure flag is handled like a network error: it is
                            // logged, and in force mode the activity is finished.
                            if (isForce)
                                alertFinishDialog(activity);
                        }
                    }
                });

    }

    /**
     * A non-cancelable notice whose only button finishes the activity; it is stored in
     * finishDialog so onDestroy can dismiss it.
     */
    private void alertFinishDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.note);
        builder.setMessage(R.string.server_busy_try_again);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishDialog = null;
                        activity.finish();
                        mContext = null;
                    }
                });
        finishDialog = builder.create();
        // No dialog is shown over an activity that is already finishing; the dialog is still
        // created and kept in the field.
        if (!activity.isFinishing())
            finishDialog.show();
    }

    /**
     * 升级弹框
     *
     * @param activity
     * @param currentVersion
     * @param context
     * @param apkUrl
     */
    private void alertUpdateApk(final AppCompatActivity activity, String currentVersion, String context, final String apkUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String title = activity.getString(R.string.upgrade) + "，" + activity.getString(R.string.new_version_code) + "：" + currentVersion;
        builder.setTitle(title);
        builder.setMessage(context);
        builder.setPositiveButton(activity.getString(R.string.upgrade),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downloadApkWithView(activity, apkUrl);
                    }
                });
        // In force mode the dialog cannot be cancelled and has no cancel button, so upgrading is
        // the only choice.
        if (isForce)
            builder.setCancelable(false);
        if (!isForce)
            builder.setNegativeButton(activity.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mContext = null;
                            updateDialog = null;
                        }
                    });

        updateDialog = builder.create();
        if (!activity.isFinishing())
            updateDialog.show();
    }

    /**
     * 使用View的方式下载Apk
     *
     * @param url
     */
    private void downloadApkWithView(AppCompatActivity activity, final String url) {
        // A relative address is prefixed with the configured DownloadFileServer base; anything
        // starting with "http", https included, is used as given.
        Bundle bundle = new Bundle();
        String _url = url;
        if (!url.startsWith("http"))
            _url = ServerConfig.getInstance().getServerUrl("DownloadFileServer") + url;
        bundle.putString("url", _url);
        DownloadDialog downloadDialog = DownloadDialog.newInstance(bundle);
        downloadDialog.show(activity.getSupportFragmentManager(), "downloadDialog");
        // Dismissing the download dialog clears the context and both dialog references; success
        // reports true to upgradeCallback.
        downloadDialog.setOnDownloadDialogListener(new DownloadDialog.onDownloadDialogListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mContext = null;
                finishDialog = null;
                updateDialog = null;
            }

            @Override
            public void onSuccess() {
                if (upgradeCallback != null)
                    upgradeCallback.onResult(true);
            }
        });
    }

    /**
     * 下载apk
     *
     * @param url
     */
    private void downloadApk(final Context context, final String url) {
        // Always prefixes the DownloadFileServer base, saves to temp.apk in the download folder,
        // reports progress as toasts and installs the APK the callback returns.
        URL file_url = null;
        try {
            String _url = ServerConfig.getInstance().getServerUrl("DownloadFileServer") + url;
            file_url = new URL(_url);
            DownloadManager.getInstance().download(context, file_url, FileUtil.getStorageDownloadPath() + "/temp.apk", new AFCallback<String>() {
                @Override
                public void onStart(String url) {
                    Toast.makeText(AFApplication.applicationContext, R.string.start_download_package, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onProcess(int progress) {
                    Toast.makeText(AFApplication.applicationContext, AFApplication.applicationContext.getString(R.string.download_schedule) + ": " + progress + "%", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String apkPath) {
                    SystemUtil.installApk(apkPath);
                }

                @Override
                public void onFailed(String url) {
                    Toast.makeText(AFApplication.applicationContext, R.string.upgrade_fail_check_net, Toast.LENGTH_LONG).show();
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Logger.getLogger().e("文件地址错误");
        }
    }

    /**
     * Drives the floating-progress path. It resets totalSize and isFirstGet so no size is carried
     * over from an earlier download. The file name is the text after the last slash, so
     * "…/app-2.apk" becomes "app-2.apk".
     */
    private void downloadApkWithUI(Context context, String url) {
        // Only prompts for overlay permission; it does not wait for the answer, and the progress
        // view is shown anyway.
        check23SDK();
        isFirstGet = true;
        totalSize = 0;
        final String fileName = url.substring(url.lastIndexOf("/") + 1);
        try {
            if (url.startsWith("http")) {
                mUrl = url;
            } else {
                String _url = ServerConfig.getInstance().getServerUrl("DownloadFileServer") + url;
                mUrl = _url;
            }
            // Saves the resolved address under "mUrl" in shared preferences.
            SPStoreUtil.putString("mUrl", mUrl);
            DownloadEntity _entity = AFDBInterface.getInstance().getDownloadEntity(mUrl);
            //如果是下载失败，把状态修改为停止。用户点击后才下载
            if (_entity != null && _entity.getState() == DownloadManager.DOWNLOAD_FAIL) {
                _entity.setState(DownloadManager.DOWNLOAD_PAUSE);
                AFDBInterface.getInstance().insertOrUpdateDownload(_entity);
            }
            final URL _url = new URL(mUrl);
            downloadProgressView = DownloadProgressView.getInstance(context);
            // A tap restarts the download only when the stored record is paused or failed; a
            // running download ignores taps.
            downloadProgressView.setRootClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadEntity _entity = AFDBInterface.getInstance().getDownloadEntity(mUrl);
                    if (_entity != null && (_entity.getState() == DownloadManager.DOWNLOAD_PAUSE || _entity.getState() == DownloadManager.DOWNLOAD_FAIL)) {
                        _entity.setState(DownloadManager.DOWNLOAD_PAUSE);
                        AFDBInterface.getInstance().insertOrUpdateDownload(_entity);
                        download(_url, fileName);
                    }
                }
            });
            downloadProgressView.show();
            downloadProgressView.change();
            // Starts a task only if none is running for this address, so reopening the view does
            // not queue a second download.
            boolean isAlive = DownloadManager.getInstance().isAlive(mUrl);
            if (!isAlive) {
                downloadProgressView.setTipText(context.getString(R.string.ready_to_download));
                downloadProgressView.setDownloadedAndTotalText("-");
                download(_url, fileName);
            } else {
                Logger.getLogger().d("--->当前连接正在下载中...");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /**
     * filePath must be set before the task starts, because downloadCallback.onSuccess installs
     * from it.
     */
    private void download(URL url, String fileName) {
        filePath = FileUtil.getStorageDownloadPath() + "/" + fileName;
        DownloadManager.getInstance().addTask(url, fileName, -1, FileUtil.getStorageDownloadPath(), fileName, downloadCallback);
    }

    /**
     * Only on API 23 and above: if the app cannot draw overlays, it asks through a dialog whose OK
     * opens the overlay-permission settings screen.
     */
    private void check23SDK() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //先判断是否有悬浮窗权限
            boolean isCanDraw = Settings.canDrawOverlays(mContext);
            if (!isCanDraw) { //没有悬浮窗权限时提示用户开启
                AlertDialog.Builder buider = new AlertDialog.Builder(mContext);
                buider.setTitle(R.string.Whether_to_allow_the_pop_up_window).setNegativeButton(mContext.getString(android.R.string.cancel),null);
                buider.setPositiveButton(mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        }
                        mContext.startActivity(intent);
                    }
                });
                buider.show();
            }
        }
    }

    /**
     * Receives true after the download dialog reports success, and false when no upgrade is
     * needed; error paths do not call it.
     */
    public interface UpgradeCallback {
        void onResult(boolean result);
    }
}
