/*
 * Singleton that lazily reads the app's version code, version name, package name and label from
 * PackageManager through AFApplication.applicationContext and caches them in fields, and stores a
 * login id, a latest-version string and a force-upgrade flag through SPStoreUtil. Each getter
 * queries PackageManager only while its cached value is unset (a non-positive code, or a null or
 * empty string), so a failed lookup is logged and tried again on the next call.
 * AFApplication.applicationContext must be set before any of these getters runs.
 */
package cn.teltevex.aflibraries.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.teltevex.aflibraries.components.AFApplication;
import cn.teltevex.aflibraries.utils.storage.SPStoreUtil;

public class AppInfoUtil {

    private String versionName;
    private int versionCode;
    private String packageName;
    private String appName;
    private final String LATEST_VERSION_KEY = "latestVersion";
    private final String FORCE_UPGRADE_KEY = "forceUpgrade";

    private static AppInfoUtil instance;

    private AppInfoUtil() {
        // -1 marks the code as not loaded yet; getVersionCode treats any value <= 0 as unset.
        versionCode = -1;
    }

    public static AppInfoUtil getInstance() {
        if (instance == null) {
            synchronized (AppInfoUtil.class) {
                if (instance == null) {
                    instance = new AppInfoUtil();
                }
            }
        }
        return instance;
    }

    public int getVersionCode() {
        // If the lookup fails the field stays -1 and -1 is returned.
        if (versionCode <= 0) {
            PackageManager pm = AFApplication.applicationContext.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(AFApplication.applicationContext.getPackageName(), 0);
                versionCode = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.getLogger().e("获取应用版本号失败");
            }
        }
        return versionCode;
    }


    public String getVersionName() {
        // On NameNotFoundException the field stays null and null is returned.
        if (versionName == null || versionName.isEmpty()) {
            PackageManager pm = AFApplication.applicationContext.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(AFApplication.applicationContext.getPackageName(), 0);
                versionName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.getLogger().e("获取应用版本名称失败");
            }
        }
        return versionName;
    }

    public String getPackageName() {
        if (packageName == null || packageName.isEmpty()) {
            PackageManager pm = AFApplication.applicationContext.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(AFApplication.applicationContext.getPackageName(), 0);
                // Same package that was queried, so this mirrors the context's package name once
                // cached.
                packageName = pi.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.getLogger().e("获取应用包名失败");
            }
        }
        return packageName;
    }

    public String getAppName() {
        if (appName == null || appName.isEmpty()) {
            PackageManager pm = AFApplication.applicationContext.getPackageManager();
            try {
                ApplicationInfo ai = pm.getApplicationInfo(AFApplication.applicationContext.getPackageName(), 0);
                // The label comes from ApplicationInfo, so it follows the manifest label rather
                // than the package name.
                appName = (String) pm.getApplicationLabel(ai);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.getLogger().e("获取应用名称失败");
            }
        }
        return appName;
    }


    public void setLoginId(String id) {
        // Kept through SPStoreUtil under key loginId rather than in a field of this object.
        SPStoreUtil.putString("loginId", id);
    }

    public String getLoinId() {
        // Returns an empty string when nothing has been stored.
        return SPStoreUtil.getStringWithDefault("loginId", "");
    }

    public void setLatestVersion(String version) {
        // Null or empty input is ignored, keeping the previously stored value; dots are stripped
        // first, so "2.10.3" is stored and later returned as "2103".
        if (!TextUtils.isEmpty(version)) {
            SPStoreUtil.putString(LATEST_VERSION_KEY, version.replace(".", ""));
        }
    }

    public String getLatestVersion() {
        return SPStoreUtil.getStringWithDefault(LATEST_VERSION_KEY, "");
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        // Persisted through SPStoreUtil, not cached in this object.
        SPStoreUtil.putBoolean(FORCE_UPGRADE_KEY, forceUpgrade);
    }

    public boolean isForceUpgrade() {
        // Defaults to false when the flag was never stored.
        return SPStoreUtil.getBoolean(FORCE_UPGRADE_KEY, false);
    }


}
