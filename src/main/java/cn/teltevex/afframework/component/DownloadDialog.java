/*
 * Downloads the file named by the "url" argument into the storage download directory, shows its
 * progress, and 1.2 s after success installs it as an APK and closes. onCreateView registers for
 * network changes and runs checkDownload. checkDownload shows a failure when offline, asks for
 * confirmation on mobile data unless already allowed, and otherwise goes through readyDownload and
 * startDownload to DownloadManager.addTask with downloadCallback. The callback drives the label
 * and FreshDownloadView. After a failure, tapping the root view runs checkDownload again. Network
 * callbacks pause the task when the phone switches to mobile data and restart it when Wi-Fi
 * returns while the confirmation is showing. onDestroyView unregisters and removes the task.
 */
package cn.teltevex.afframework.component;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltevex.afframework.R;
import cn.teltevex.afframework.network.DownloadManager;
import cn.teltevex.afframework.network.entity.DownloadEntity;
import cn.teltevex.afframework.statistics.AFDBInterface;
import cn.teltevex.aflibraries.components.AFNetworkRegister;
import cn.teltevex.aflibraries.components.NetworkConnectChangedReceiver;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.aflibraries.utils.NetUtil;
import cn.teltevex.aflibraries.utils.ScreenUtils;
import cn.teltevex.aflibraries.utils.SystemUtil;
import cn.teltevex.aflibraries.utils.file.FileUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class DownloadDialog extends DialogFragment implements AFNetworkRegister {

    /**
     * View
     */
    private FreshDownloadView freshDownloadView;
    private TextView tv_Label;
    private View view;
    private ImageView iv_Close;
    /**
     * 警告弹窗
     */
    private AlertDialogFragment alertDialogFragment;

    /**
     * 是否允许在移动网络下下载
     */
    private boolean isAllowUnWiFiDownload;

    /**
     * 下载是否失败
     */
    private boolean isFailed;

    /**
     * 下载地址
     */
    private String url;


    /**
     * 文件下载绝对路径
     */
    private String filePath;

    /**
     * 文件大小
     */
    private long totalSize = 0;

    /**
     * 是否是第一次取值
     */
    private boolean isFirstGet = true;

    /**
     * 上一个进度
     */
    private int lastProgress = -1;

    /**
     * 弹窗展示回调
     */
    public interface onDownloadDialogListener {
        void onDismiss(DialogInterface dialog);

        void onSuccess();
    }

    /**
     * 弹窗回调，通过 {@link #setOnDownloadDialogListener(onDownloadDialogListener)} 设置
     */
    private onDownloadDialogListener downloadDialogListener;

    public static DownloadDialog newInstance(Bundle args) {
        DownloadDialog fragment = new DownloadDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //注册网络监听
        NetworkConnectChangedReceiver.addRegisterNetwork(this);
        // The mobile-data permission is reset on every view creation, so each new dialog asks
        // again.
        isAllowUnWiFiDownload = false;
        // With cancel disabled, the dialog can be closed only through iv_Close or after a
        // successful download.
        setCancelable(false);
        Window window = getDialog().getWindow();
        view = inflater.inflate(R.layout.view_download, (ViewGroup) window.findViewById(android.R.id.content), false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog takes 75% of the screen width and 80% of its height. On a 1080 × 1920 screen
        // that is 810 × 1536. The layout is reapplied in onConfigurationChanged because the screen
        // size changes on rotation.
        window.setLayout((int) (ScreenUtils.getScreenWidth(getContext()) * 0.75), (int) (ScreenUtils.getScreenHeight(getContext()) * 0.8));
        initView();
        initData();
        return view;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDialog().getWindow().setLayout((int) (ScreenUtils.getScreenWidth(getContext()) * 0.75), (int) (ScreenUtils.getScreenHeight(getContext()) * 0.8));
    }


    public void setOnDownloadDialogListener(onDownloadDialogListener downloadDialogListener) {
        this.downloadDialogListener = downloadDialogListener;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (downloadDialogListener != null) {
            downloadDialogListener.onDismiss(dialog);
        }
    }


    private void initData() {
        checkDownload();
    }

    private void checkDownload() {
        if (!NetUtil.isConnectNetwork(getContext())) {
            failedView(R.string.no_network_connect_retry);
        } else if (NetUtil.check2G3G4G(getContext()) && !isAllowUnWiFiDownload) {
            showNoWiFiDialog();
        } else {
            readyDownload();
        }
    }

    /**
     * 弹提示框 是否继续下载 对应checkDownload
     */
    private void showNoWiFiDialog() {

        // A new builder is made on each call, but only the first call hands a builder to the
        // fragment. Later calls re-show the same fragment.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(getString(R.string.note));
        builder.setMessage(R.string.current_no_wifi_is_continue_download);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Setting the flag first stops mobileNetConnect from pausing the task and asking
                // again.
                isAllowUnWiFiDownload = true; //表示 用户可以在移动网络中下载
                alertDialogFragment.dismiss();
                readyDownload();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isAllowUnWiFiDownload = false; //表示 用户不在移动网络中下载
                alertDialogFragment.dismiss();
                failedView(R.string.fail_to_download_click_retry);
            }
        });

        if (alertDialogFragment == null) {
            alertDialogFragment = new AlertDialogFragment();
            alertDialogFragment.setBuilder(builder);
            alertDialogFragment.show(getChildFragmentManager(), "alertDialogFragment"); //第一次
        } else {
            // The dialog is re-shown only when it is not already visible, so the prompt never
            // stacks.
            if (alertDialogFragment.getDialog() == null || !alertDialogFragment.getDialog().isShowing()) {
                alertDialogFragment.show(getChildFragmentManager(), "alertDialogFragment");
            }
        }

    }


    /**
     * 准备下载
     */
    private void readyDownload() {
        tv_Label.setText(R.string.ready_to_download);
        // A view left in a progress or error state is reset before a new attempt.
        if (freshDownloadView.using()) {
            freshDownloadView.reset();
        }

        // A missing argument bundle, an empty "url" and a malformed URL all end in the same
        // address error.
        if (getArguments() != null) {
            url = getArguments().getString("url", "");
            if (!TextUtils.isEmpty(url)) {
                try {
                    startDownload(new URL(url));
                } catch (MalformedURLException e) {
                    failedView(R.string.download_address_error);
                    e.printStackTrace();
                }
            } else {
                failedView(R.string.download_address_error);
            }
        } else {
            failedView(R.string.download_address_error);
        }
    }


    private void startDownload(URL url) {

        DownloadEntity downloadEntity = AFDBInterface.getInstance().getDownloadEntity(this.url);
        // A stored record left in the failed state is switched to paused before the task is added
        // again.
        if (downloadEntity != null && downloadEntity.getState() == DownloadManager.DOWNLOAD_FAIL) {
            downloadEntity.setState(DownloadManager.DOWNLOAD_PAUSE);
            AFDBInterface.getInstance().insertOrUpdateDownload(downloadEntity);
        }

        // The file name is the text after the last '/'. For example, "a/b/app.apk" gives
        // "app.apk". A string with no '/' gives lastIndexOf -1, so the whole string is used.
        String fileName = this.url.substring(this.url.lastIndexOf("/") + 1);

        // filePath is kept in a field because onSuccess installs from this same path.
        filePath = FileUtil.getStorageDownloadPath() + "/" + fileName;
        DownloadManager.getInstance().addTask(url, fileName, -1, FileUtil.getStorageDownloadPath(), fileName, downloadCallback);
    }


    /**
     * 下载回调
     */
    private DownloadManager.AFDownloadCallback<String> downloadCallback = new DownloadManager.AFDownloadCallback<String>() {

        @Override
        public void onUpdate(String taskId, long downloadedSize) { // 多次调用
            // The total size is read from the stored record until a nonzero value is found.
            // isFirstGet stays true while totalSize is 0.
            if (isFirstGet) {
                DownloadEntity downloadEntity = AFDBInterface.getInstance().getDownloadEntity(taskId);
                if (downloadEntity != null) {
                    totalSize = downloadEntity.getFileTotalSize();
                }
                isFirstGet = totalSize == 0;
            }

            if (totalSize > 0) {
                // Multiplying before dividing keeps the percentage from truncating to 0. For
                // example, 1,030,000 of 4,000,000 bytes gives 103,000,000 / 4,000,000 = 25. The
                // view is updated only when the value rises above lastProgress.
                int progress = (int) (downloadedSize * 100 / totalSize);
                if (progress > lastProgress) {
                    lastProgress = progress;
                    freshDownloadView.updateProgress(progress);
                }
            }
        }

        @Override
        public void onStart(String taskId) {
            // The close button is hidden while a download runs, so the non-cancelable dialog
            // cannot be closed mid-download.
            iv_Close.setVisibility(View.GONE);
            isFailed = false;
            tv_Label.setText(R.string.downloading);
            freshDownloadView.updateProgress(0);
        }

        @Override
        public void onProcess(int state) {

        }

        @Override
        public void onSuccess(String taskId) {
            tv_Label.setText(R.string.download_success);
            if (downloadDialogListener != null) {
                downloadDialogListener.onSuccess();
            }
            /**
             * 延迟1.2秒后安装并 dismiss
             */
            Observable.timer(1200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .map(new Func1<Long, Object>() {
                        @Override
                        public Object call(Long aLong) {
                            SystemUtil.installApk(filePath); //根据地址安装
                            DownloadDialog.this.dismiss();
                            return null;
                        }
                    }).subscribe();
        }

        @Override
        public void onFailed(String taskId) {
            // The failure view sets isFailed, which lets a tap on the root view retry. The stored
            // record, looked up by url rather than taskId, is set to paused.
            failedView(R.string.fail_to_download_click_retry);
            DownloadEntity downloadEntity = AFDBInterface.getInstance().getDownloadEntity(url);
            if (downloadEntity != null) {
                downloadEntity.setState(DownloadManager.DOWNLOAD_PAUSE);
            }
            AFDBInterface.getInstance().insertOrUpdateDownload(downloadEntity);
        }

        @Override
        public void onStateChange(String taskId, int state) {

        }

    };


    /**
     * 失败
     */
    private void failedView(int resId) {
        iv_Close.setVisibility(View.VISIBLE);
        tv_Label.setText(resId);
        freshDownloadView.showDownloadError();
        // isFailed gates the retry in clickListener, and onStart clears it.
        isFailed = true;
    }

    private void initView() {
        freshDownloadView = (FreshDownloadView) view.findViewById(R.id.freshDownloadView);
        tv_Label = (TextView) view.findViewById(R.id.tv_download_label);
        iv_Close = (ImageView) view.findViewById(R.id.iv_close);
        LinearLayout ll_DownloadViewRoot = (LinearLayout) view.findViewById(R.id.ll_download_view_root);
        iv_Close.setOnClickListener(clickListener);
        ll_DownloadViewRoot.setOnClickListener(clickListener);
    }

    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_close) {
                dismiss();
            } else if (v.getId() == R.id.ll_download_view_root && isFailed) {
                freshDownloadView.reset();
                checkDownload();
            }
        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops network callbacks from reaching this fragment after its view is
        // gone.
        NetworkConnectChangedReceiver.removeRegisterNetwork(this);

        // Exceptions from dismissing the prompt or removing the task are logged rather than
        // thrown.
        try {
            if (alertDialogFragment != null) {
                alertDialogFragment.dismiss();
            }
            DownloadManager.getInstance().removeTask(url);  // 页面销毁时，移除相应的内容 Task
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getLogger().e(e.getMessage());  // 捕获异常并打印日志
        }


    }

    @Override
    public void mobileNetConnect() {
        // When the phone switches to mobile data and the user has not allowed it, the task is
        // paused and the prompt is shown.
        if (!isAllowUnWiFiDownload) {
            DownloadManager.getInstance().pauseTask(url);
            showNoWiFiDialog();
        }
    }

    @Override
    public void mobileNetDisConnect() {

    }

    @Override
    public void wifiNetConnect() {
        if (alertDialogFragment != null) {
            // Whether the prompt was visible is recorded before dismissing it. The download is
            // restarted only if a confirmation was pending, and in the other cases the prompt is
            // just dismissed.
            boolean waiting = alertDialogFragment.getDialog() != null && alertDialogFragment.getDialog().isShowing();
            alertDialogFragment.dismiss();
            if (waiting) {
                readyDownload();
            }
        }
    }

    @Override
    public void wifiNetDisConnect() {

    }
}
