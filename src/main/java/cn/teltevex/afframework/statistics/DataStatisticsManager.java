/*
 * Uploads diagnostic log files and queued behavior-log records to a server. Callers start log-file
 * uploads through uploadGeneralLog. These are gated on the network state that the four connect and
 * disconnect callbacks record in NETWORK_STATE. Each .log file goes out as its own request, and
 * shared counters track how many replies have arrived. Behavior logs are driven by an AlarmManager
 * heartbeat: the alarm broadcasts an app-specific action, the registered receiver re-arms the
 * alarm on API 23+, then uploads every database row on a new thread under a wake lock, and a
 * successful reply may reschedule the heartbeat with a server-supplied interval kept under the
 * "interval" preference.
 */
package cn.teltevex.afframework.statistics;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;

import cn.teltevex.afframework.AFManager;
import cn.teltevex.afframework.R;
import cn.teltevex.afframework.config.function.FunctionConfig;
import cn.teltevex.afframework.config.server.ServerConfig;
import cn.teltevex.afframework.interfaces.mobilelog.mobilelogger.api.UploadBehaviorLog;
import cn.teltevex.afframework.interfaces.mobilelog.mobilelogger.api.UploadEndLog;
import cn.teltevex.afframework.interfaces.mobilelog.mobilelogger.entity.Behaviorloglist_sub;
import cn.teltevex.afframework.interfaces.mobilelog.mobilelogger.entity.Loglist_sub;
import cn.teltevex.afframework.statistics.behaviorlog.BehaviorLogEntity;
import cn.teltevex.aflibraries.components.AFApplication;
import cn.teltevex.aflibraries.components.AFNetworkRegister;
import cn.teltevex.aflibraries.components.NetworkConnectChangedReceiver;
import cn.teltevex.aflibraries.utils.AppInfoUtil;
import cn.teltevex.aflibraries.utils.DeviceInfoUtil;
import cn.teltevex.aflibraries.utils.LogConfigurator;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.aflibraries.utils.NetUtil;
import cn.teltevex.aflibraries.utils.file.FileUtil;
import cn.teltevex.aflibraries.utils.storage.SPStoreUtil;
import cn.teltevex.base.CallbackBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 数据统计管理器，实现向服务器上报日志，步骤：
 * 1.上传被生成的日志文件
 * 2.上传behaviorlog表中的行为日志
 * <p>
 * 心跳广播的Action会拼接app的包名，防止同一设备上运行多个以af为基础框架集成的app时，广播会互相发送，造成混乱
 * HeartBeatAction
 */

public class DataStatisticsManager extends AFManager implements AFNetworkRegister {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to an instance whose constructor has not finished.
     */
    private static volatile DataStatisticsManager instance;

    /**
     * Runs once per process because getInstance is the only caller; it subscribes to network
     * changes, and it starts the heartbeat only when the BehaviorLog function is enabled.
     */
    private DataStatisticsManager() {
        Logger.getLogger().d("初始化数据统计管理器");
        NetworkConnectChangedReceiver.addRegisterNetwork(this);
        if (FunctionConfig.isAvailable(FunctionConfig.BehaviorLog)) {
            startTimer();
        } else {
            Logger.getLogger().d("配置不上传日志");
        }
    }

    /**
     * The unsynchronized first check keeps later calls lock-free; the second check inside the lock
     * stops two racing threads from both constructing.
     */
    public static DataStatisticsManager getInstance() {
        if (instance == null) {
            synchronized (DataStatisticsManager.class) {
                if (instance == null) {
                    instance = new DataStatisticsManager();
                }
            }
        }
        return instance;
    }

    // 上传日志需要的变量
    private final int NET_NONE = -1; // 无网
    private final int NET_MOBILE = 1;// 2G/3G/4G
    private final int NET_WIFI = 2;// wifi
    /**
     * Starts as NET_NONE, so until a connect callback arrives, checkUploadState refuses every
     * upload.
     */
    private int NETWORK_STATE = NET_NONE;
    /**
     * failCount, totalCount and index are reset by each uploadLog call and advanced by upload's
     * reply callbacks; index counts replies in arrival order, not which file replied.
     */
    private int failCount = 0; // 上传失败次数，只调用一次回调
    private int totalCount = 0; // 上传日志的总数
    private int index = 1; // 日志上传的第几条

    /**
     * 上传服务器要接收类型的日志
     *
     * @param type         要上传的类型
     * @param isMobileLink 手机流量(2G/3G/4G)下是否上传
     */
    public void uploadGeneralLog(String type, boolean isMobileLink) {
        // With a null callback, a refusal for lack of network is only logged, not reported.
        if (checkUploadState(isMobileLink, null)) {
            uploadLog(type, null);
        }
    }

    /**
     * 上传服务器要接收类型的日志，仅在wifi网络下上传，手机流量下不上传
     *
     * @param type
     */
    public void uploadGeneralLog(String type) {
        // Passing false means uploads happen only when NETWORK_STATE says Wi-Fi.
        uploadGeneralLog(type, false);
    }

    /**
     * 上传日志，手机流量(2G/3G/4G)时弹框询问用户是否上传，所以context必须是activity
     *
     * @param context
     * @param type         要上传的类型
     * @param callbackBase 上传结果回调，用户取消上传时回调onFailed
     */
    public void uploadGeneralLog(final Context context, final String type, final CallbackBase<UploadEndLog.Outparam> callbackBase) {
        // This overload asks NetUtil about the live connection instead of NETWORK_STATE; when the
        // user confirms on mobile data, uploadLog runs without checkUploadState.
        if (NetUtil.check2G3G4G(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.af_is_no_wifi_upload))
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (callbackBase != null)
                                callbackBase.onFailed(AFApplication.applicationContext.getString(R.string.af_cancel_uoload_log));
                        }
                    });

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    uploadLog(type, callbackBase);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // Here NetUtil did not report mobile data; checkUploadState still refuses if
            // NETWORK_STATE says mobile, and calls onFailed only when it says no network.
            if (checkUploadState(false, callbackBase)) {
                uploadLog(type, callbackBase);
            }
        }
    }

    /**
     * 上传日志
     */
    private void uploadLog(String type, CallbackBase<UploadEndLog.Outparam> callbackBase) {
        // Type "1" selects the package crash directory and "2" the app's external upload_log
        // folder; any other type leaves path unset.
        String path = "";
        if (type.equals("1")) {
            path = FileUtil.getPackageCrashPath(AFApplication.applicationContext);
        } else if (type.equals("2")) {
            path = Environment.getExternalStorageDirectory() + "/Android/data/" + AFApplication.applicationContext.getPackageName() + "/upload_log/";
        }

        File dir = new File(path);
        File[] files = new File[0];
        if (dir.exists() && dir.isDirectory()) {
            // Only files matching the .log extension filter are collected; listFiles can return
            // null, which the check below handles.
            files = dir.listFiles(FileUtil.getFileExtensionFilter(".log"));
        }

        // With nothing to send, a caller's callback gets onSuccess with an empty Outparam and no
        // request is made.
        if (files == null || files.length <= 0) {
            if (callbackBase != null)
                callbackBase.onSuccess(new UploadEndLog.Outparam()); // 没有日志文件时直接回调成功
            Logger.getLogger().d("--->log 文件列表为空，不上传");
            return;
        }
        // The counters are reset before any request is issued, so the first reply of this batch is
        // compared as index 1.
        totalCount = files.length;
        index = 1;
        failCount = 0;
        for (File file : files) {
            if (file != null && file.exists()) {
                UploadEndLog.Inparam inparam = new UploadEndLog.Inparam();

                ArrayList<Loglist_sub> _loglist = new ArrayList<>();
                Loglist_sub loglist_sub = new Loglist_sub();
                // Each file becomes a single Loglist_sub carrying app and device metadata;
                // endlogtime is the time of upload, not of the file.
                loglist_sub.set_appid(ServerConfig.getInstance().getAppID());
                loglist_sub.set_appversion(String.valueOf(AppInfoUtil.getInstance().getVersionCode()));
                loglist_sub.set_digest(""); // 预留字段，暂时为空
                loglist_sub.set_end("0"); // 预留字段，暂时为0
                loglist_sub.set_endinfo(DeviceInfoUtil.getDeviceInfo());
                loglist_sub.set_endlogtime(String.valueOf(System.currentTimeMillis()));
                loglist_sub.set_endos(DeviceInfoUtil.getSystemVersion());
                loglist_sub.set_recorder(AppInfoUtil.getInstance().getLoinId());
                loglist_sub.set_type(type);
                loglist_sub.set_content(file.getName() + ":\n" + FileUtil.readFile(file, 1048576));
                _loglist.add(loglist_sub);
                inparam.set_loglist(_loglist);

                // Every existing file gets its own request, so a batch of N files produces N
                // independent replies.
                upload(file, inparam, callbackBase);
            }
        }
    }

    /**
     * 上传日志到服务器，上传成功后删除本地日志文件
     *
     * @param file
     * @param inparam
     * @param callbackBase
     */
    private void upload(final File file, final UploadEndLog.Inparam inparam, final CallbackBase<UploadEndLog.Outparam> callbackBase) {
        inparam.addHeader("type", "uploadLog");
        UploadEndLog.execute(inparam, new UploadEndLog.ResultListener() {
            @Override
            public void onSuccess(UploadEndLog.Outparam outparam) {
                int count = 0;
                try {
                    // If rowcount cannot be parsed, count stays 0 and the reply counts as a
                    // failure even with errcode "0".
                    count = Integer.parseInt(outparam.get_data().get_rowcount());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // On failure the file is kept for a later upload and onFailed fires only for the
                // first failure of the batch. Example: with three files, if the second reply
                // fails, onFailed is called once and failCount becomes 1; the third reply then
                // succeeds at index 3, reinitializes logging, but skips onSuccess.
                if (!outparam.get_errcode().equals("0") || count <= 0) {
                    if (failCount == 0) {
                        if (callbackBase != null)
                            callbackBase.onFailed(AFApplication.applicationContext.getString(R.string.af_upload_log_fail));
                    }
                    ++failCount;
                } else {
                    Logger.getLogger().d("--->日志上传成功，删除上传成功的日志，index：" + index + "，totalCount：" + totalCount);
                    boolean delete = file.delete();
                    Logger.getLogger().d("--->日志：" + file.getName() + ",删除结果：" + delete);

                    // Only the reply whose index equals totalCount reinitializes LogConfigurator
                    // and may report success, so onSuccess carries the last reply's Outparam.
                    if (index == totalCount) {
                        Logger.getLogger().d("--->onSuccess：日志全部上传完成，重新初始化日志配置");
                        LogConfigurator.init();

                        if (failCount == 0 && callbackBase != null) {
                            callbackBase.onSuccess(outparam);
                        }
                    }
                }
                // index is advanced after the comparison, so the first reply is checked as 1 and
                // the last as totalCount.
                ++index;
            }

            @Override
            public void onError(String error) {
                Logger.getLogger().e("--->日志上传失败onError：" + error + "，index：" + index + "，totalCount：" + totalCount);
                // Follows the same first-failure-only rule; an error on the last reply still
                // reinitializes LogConfigurator but never calls onSuccess.
                if (failCount == 0) {
                    if (callbackBase != null)
                        callbackBase.onFailed(AFApplication.applicationContext.getString(R.string.af_upload_log_fail));
                }

                if (index == totalCount) {
                    Logger.getLogger().d("--->onError：日志全部上传完成，重新初始化日志配置");
                    LogConfigurator.init();
                }
                ++index;
                ++failCount;
            }
        });
    }

    /**
     * 检查是否可以上传日志
     *
     * @param isMobileLink 2G/3G/4G条件下是否上传
     */
    private boolean checkUploadState(boolean isMobileLink, CallbackBase<UploadEndLog.Outparam> callbackBase) {
        // Returns false both when mobile data is disallowed and when there is no network; only the
        // no-network case notifies the callback.
        boolean can = false;
        if (NETWORK_STATE == NET_MOBILE) {
            Logger.getLogger().d("--->当前连接2G/3G/4G，是否可以上传日志：" + isMobileLink);
            can = isMobileLink;
        } else if (NETWORK_STATE == NET_WIFI) {
            Logger.getLogger().d("--->当前连接Wi-Fi，可以上传日志");
            can = true;
        } else if (NETWORK_STATE == NET_NONE) {
            Logger.getLogger().e("--->当前无网络，不进行日志上传");
            if (callbackBase != null)
                callbackBase.onFailed(AFApplication.application.getString(R.string.af_upload_log_no_net));
        }
        return can;
    }

    private AlarmManager am;
    private PendingIntent pendingIntent;
    /**
     * 1000 * 60 * 5 = 300000 ms, five minutes, used whenever no "interval" has been stored.
     */
    private final int HEARTBEAT_INTERVAL = 1000 * 60 * 5; // 心跳包默认间隔时长
    /**
     * Not final because startTimer appends the package name, which must happen before
     * scheduleHeartbeat builds the PendingIntent from this action.
     */
    private String ACTION_SENDING_HEARTBEAT = "HeartBeatAction"; // 心跳包发送广播


    /**
     * 开启定时器发送心跳包上传行为日志
     */
    private void startTimer() {
        // 广播Action拼接包名，避免多个app互相收到心跳广播
        ACTION_SENDING_HEARTBEAT += "." + AFApplication.applicationContext.getPackageName();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SENDING_HEARTBEAT);
        // heartBeatReceiver is already set here: field initializers run before the constructor
        // body that calls startTimer.
        AFApplication.applicationContext.registerReceiver(heartBeatReceiver, intentFilter);
        // An interval saved from an earlier server reply takes precedence over the five-minute
        // default.
        int time = SPStoreUtil.getInt("interval", HEARTBEAT_INTERVAL);
        scheduleHeartbeat(time);
    }

    /**
     * @param milliSeconds 毫秒
     */
    private void scheduleHeartbeat(int milliSeconds) {
        // Logs whole seconds, e.g. 300000 ms prints as 300.
        Logger.getLogger().d("日志上传心跳间隔：" + milliSeconds / 1000 + "秒");

        // The PendingIntent is created once and reused, so cancelHeartbeatTimer and the receiver's
        // re-arm target the same alarm.
        if (pendingIntent == null) {
            Intent intent = new Intent(ACTION_SENDING_HEARTBEAT);
            pendingIntent = PendingIntent.getBroadcast(AFApplication.applicationContext, 0, intent, 0);
            if (pendingIntent == null) {
                Logger.getLogger().e("pandingIntent 初始化失败");
                return;
            }
        }

        // On API 23+ a single exact alarm is set and the receiver sets the next one; older
        // versions get a repeating inexact alarm with the same period.
        am = (AlarmManager) AFApplication.applicationContext.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + milliSeconds, pendingIntent);
        } else {
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + milliSeconds, milliSeconds, pendingIntent);
        }
    }

    private void cancelHeartbeatTimer() {
        // If no PendingIntent was ever created, no alarm exists to cancel.
        if (pendingIntent == null) return;
        am = (AlarmManager) AFApplication.applicationContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * 接收心跳包：API 23及以上需重新设置下一次闹钟，然后上传行为日志
     */
    private BroadcastReceiver heartBeatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-arms using the am and pendingIntent left by scheduleHeartbeat and the currently
            // stored interval, so an interval saved after a server reply applies from the next
            // beat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int time = SPStoreUtil.getInt("interval", HEARTBEAT_INTERVAL);
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
            }

            // The action carries the package suffix, so only this app's heartbeat triggers an
            // upload.
            if (intent.getAction().equals(ACTION_SENDING_HEARTBEAT)) {
                sendHeartBeatPacket();
            }
        }
    };

    private boolean isOK = false;

    /**
     * 发送上传日志心跳包：持有WakeLock，在新线程中上传行为日志
     */
    private void sendHeartBeatPacket() {
        PowerManager powerManager = (PowerManager) AFApplication.applicationContext.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may be off, so the upload
        // thread is not suspended.
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HeartBeat_Wakelock");
        wakeLock.acquire();

        // The upload runs on a new thread, and the wake lock is released there once
        // uploadBehaviorLog returns.
        Observable.just("")
                .observeOn(Schedulers.newThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        try {
                            Logger.getLogger().d("开始上传行为日志内容");
                            uploadBehaviorLog();
                        } finally {
                            wakeLock.release();
                        }
                    }
                });
    }


    @Override
    public void mobileNetConnect() {
        // Records mobile data as the current connection for checkUploadState.
        NETWORK_STATE = NET_MOBILE;
    }

    @Override
    public void mobileNetDisConnect() {
        // Either disconnect callback sets NET_NONE, regardless of which connection was recorded
        // before.
        NETWORK_STATE = NET_NONE;
    }

    @Override
    public void wifiNetConnect() {
        // Records Wi-Fi as the current connection, which lets checkUploadState allow every upload.
        NETWORK_STATE = NET_WIFI;
    }

    @Override
    public void wifiNetDisConnect() {
        // Same effect as mobileNetDisConnect: uploads are refused until a connect callback
        // arrives.
        NETWORK_STATE = NET_NONE;
    }


/**************************************** 上传行为日志 start *******************************************/

    /**
     * 上传行为日志，成功后删除本地记录，并按服务器返回的间隔更新心跳定时器
     */
    private void uploadBehaviorLog() {
        // All stored rows go out in one request each heartbeat.
        List<BehaviorLogEntity> behaviorLogList = AFDBInterface.getInstance().getAllBehaviorLog();
        if (null == behaviorLogList || behaviorLogList.size() == 0) {
            Logger.getLogger().d("--->行为日志列表为空，不上传");
            return;
        }

        // Keeping the ids means only rows sent in this request are deleted on success; rows
        // recorded in the meantime stay for the next heartbeat.
        final ArrayList<Long> idList = new ArrayList<>();
        ArrayList<Behaviorloglist_sub> list = new ArrayList<>();

        for (BehaviorLogEntity en : behaviorLogList) {
            idList.add(en.getId());
            Behaviorloglist_sub behaviorloglistSub = new Behaviorloglist_sub();
            behaviorloglistSub.set_userid(en.getUserID());
            behaviorloglistSub.set_lastpagename(en.getLastPageName());
            behaviorloglistSub.set_pagename(en.getPageName());
            behaviorloglistSub.set_widgetname(en.getWidgetName());
            behaviorloglistSub.set_opertype(en.getOperType());
            behaviorloglistSub.set_operatetime(String.valueOf(en.getOperateTime()));
            behaviorloglistSub.set_appid(en.getAppID());
            behaviorloglistSub.set_appversion(en.getAppVersion());
            behaviorloglistSub.set_endinfo(en.getEndInfo());
            behaviorloglistSub.set_endos(en.getEndOs());

            list.add(behaviorloglistSub);
        }

        UploadBehaviorLog.Inparam inparam = new UploadBehaviorLog.Inparam();
        inparam.set_behaviorloglist(list);

        inparam.addHeader("type", "uploadLog"); // 标识为上传日志请求
        UploadBehaviorLog.execute(inparam, new UploadBehaviorLog.ResultListener() {
            @Override
            public void onSuccess(UploadBehaviorLog.Outparam outparam) {
                // errcode is compared ignoring case; any other code keeps the rows for the next
                // heartbeat.
                if (outparam.get_errcode().equalsIgnoreCase("0")) {
                    AFDBInterface.getInstance().deleteBehaviorLog(idList);
                    Logger.getLogger().d("上传行为日志成功");

                    int preInterval = SPStoreUtil.getInt("interval", HEARTBEAT_INTERVAL);
                    int curInterval = -1;
                    try {
                        // The server's interval is used as milliseconds; if it cannot be parsed,
                        // the default of 300000 is used and compared like any other value.
                        curInterval = Integer.parseInt(outparam.get_data().get_interval());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        curInterval = HEARTBEAT_INTERVAL;
                    }

                    // Example: stored 300000, server returns 600000, so 600000 is saved, the alarm
                    // is cancelled and rescheduled ten minutes ahead; when both are equal nothing
                    // changes.
                    if (curInterval != preInterval) { // 间隔变化时保存新间隔，并重新启动定时器
                        SPStoreUtil.putInt("interval", curInterval);

                        cancelHeartbeatTimer();
                        scheduleHeartbeat(curInterval);
                    }
                } else {
                    // The rows stay in the database and are sent again with newer ones on the next
                    // heartbeat.
                    Logger.getLogger().e("上传行为日志失败，code：" + outparam.get_errcode() + "\n errMsg：" + outparam.get_errmsg());
                }
            }


            @Override
            public void onError(String error) {
                // No rows are deleted on a transport error, so the next heartbeat resends them.
                Logger.getLogger().e("上传行为日志失败：" + error);
            }
        });
    }


/**************************************** 上传行为日志 end *********************************************/

}
