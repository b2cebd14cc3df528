/*
 * Returns the Observable from the upgrade service reached through the UpgradeRetrofit singleton,
 * passing the app ID and current version through as given.
 */
package cn.teltevex.afframework.upgrade;

import rx.Observable;

/**
 * 升级数据获取
 */
public class AppUpgradeDataManager {

    /**
     * 获取最新版本信息
     */
    public Observable<AppUpgradeEntity> getUpdateVersion(String appID, String curVersion) {
        return UpgradeRetrofit.getInstance().getUpgradeService().getUpdateVersion(appID, curVersion);
    }
}
