package cn.teltevex.abi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import cn.teltevex.abi.bean.GreenDaoHelper;
import cn.teltevex.abi.util.CopyFileFromAssets;
import cn.teltevex.abi.util.SharedPreferencesUtil;
import cn.teltevex.afframework.config.server.ServerConfig;
import cn.teltevex.aflibraries.components.AFApplication;
import cn.teltevex.hybrid.PluginConfigManager;

/**
 * The app: where its servers are, where its files go, and the screens of a multi-step flow that
 * finish together.
 */
public class ABIApplication extends AFApplication {
    /**
     * The REST API root, without a trailing "/" (the HttpURLUtil paths start with one), and the
     * course web page root, with one. Both come from config_server.xml (servers ApiServer and
     * WebServer of the environment that the ServerName meta-data picks).
     */
    public static String baseUrl;
    public static String webUrl;
    public static String WXSHARE_ACTION_SUCCESS = "cn.teltevex.abi.wxshare.success";
    public static String PATH_ROOT_CAMERA;
    public static String PATH_ROOT_VOICE;
    public static String PATH_PAUSE;

    private static ABIApplication instance;
    // Held weakly, so a screen left by going back, without clearActivity, can still be collected.
    private final Set<Activity> activityList = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public static ABIApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        baseUrl = ServerConfig.getInstance().getServerUrl("ApiServer");
        webUrl = ServerConfig.getInstance().getServerUrl("WebServer");
        String root = Environment.getExternalStorageDirectory().getPath() + "/AIStudy";
        PATH_ROOT_CAMERA = root + "/Camera/";
        PATH_ROOT_VOICE = root + "/Voice";
        PATH_PAUSE = PATH_ROOT_VOICE + "/pause.mp3";
        // The pause clip ships as an asset of the same name; key_music notes it has been copied.
        if (!(boolean) SharedPreferencesUtil.getData(this, SharedPreferencesUtil.key_music, false)) {
            CopyFileFromAssets.copyMusic(new File(PATH_PAUSE).getName(), PATH_ROOT_VOICE);
            SharedPreferencesUtil.saveData(this, SharedPreferencesUtil.key_music, new File(PATH_PAUSE).exists());
        }
        GreenDaoHelper.getInstance().initGreenDao(this);
        PluginConfigManager.getInstance().initConfig();
    }

    public void pushActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Finishes every pushed screen and forgets them.
     */
    public void clearActivity() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }

    /**
     * Opens this app's page in the system settings, where refused permissions can be granted.
     */
    public void gotoAppInfoAct() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public int getWindowWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }
}
