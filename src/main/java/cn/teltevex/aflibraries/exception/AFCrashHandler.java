/*
 * Installs itself as the process-wide default uncaught-exception handler. It writes each crash to
 * a timestamped file in the package crash directory, then passes the exception on to the handler
 * that was installed before it. getInstance hands out one shared instance. init must run before
 * any crash, because saveCrashLog needs the stored context.
 */
package cn.teltevex.aflibraries.exception;

import android.content.Context;
import android.os.Build;

import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.aflibraries.utils.file.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写入崩溃日志目录下的 .log 文件（由DataStatisticsManager上传），
 * 再交给原来的处理器
 */
public class AFCrashHandler implements Thread.UncaughtExceptionHandler {

    private static AFCrashHandler instance;

    private Context context;

    private Thread.UncaughtExceptionHandler defaultHandler;

    public static AFCrashHandler getInstance() {
        if (instance == null) {
            synchronized (AFCrashHandler.class) {
                if (instance == null) {
                    instance = new AFCrashHandler();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold on to a
        // short-lived context such as an Activity.
        this.context = context.getApplicationContext();
        // 再次初始化时不把自己记为原处理器
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The log is written before forwarding because the previous handler may end the process.
        saveCrashLog(thread, ex);
        // defaultHandler is null when no handler was installed before init; then nothing runs
        // after the log is written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashLog(Thread thread, Throwable ex) {
        // Millisecond resolution keeps two crashes in the same second from sharing a file name.
        // Locale.US keeps the digits ASCII whatever the device locale is.
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(new Date());
        File file = new File(FileUtil.getPackageCrashPath(context), "crash-" + time + ".log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println("time: " + time);
            writer.println("device: " + Build.BRAND + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } catch (Exception e) {
            Logger.getLogger().e("--->保存崩溃日志失败：" + e.getMessage());
        }
    }
}
