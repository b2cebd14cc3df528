/*
 * Retrofit endpoints for asking the upgrade server for version details, given an app ID and the
 * current version.
 */
package cn.teltevex.afframework.upgrade;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 升级app的retrofit接口
 */

public interface AppUpgradeService {
    @GET("update/getVersionInfo")
    Observable<AppUpgradeEntity> getUpdateVersion(@Query("appID") String appID, @Query("curVersion") String version);

    @GET("update/getHDVersionInfo")
    Observable<AppUpgradeEntity> getHDUpdateVersion(@Query("appID") String appID, @Query("curVersion") String version);
}
