/*
 * Gives the framework one process-wide entry point to the SQLite file teltevex_af.db, with read
 * and write helpers for behavior-log rows and download rows. The singleton keeps a static
 * DevOpenHelper. That helper is created lazily on the first query, or again whenever initDBHelper
 * closes and replaces it. Every public method opens a readable or writable database through that
 * helper, wraps it in a new AFDaoMaster and session, and runs one DAO call. Because of that, no
 * entity cache is carried from one call to the next.
 */
package cn.teltevex.afframework.statistics;

import android.database.sqlite.SQLiteDatabase;

import cn.teltevex.afframework.network.dao.DownloadDao;
import cn.teltevex.afframework.network.entity.DownloadEntity;
import cn.teltevex.afframework.statistics.behaviorlog.BehaviorLogDao;
import cn.teltevex.afframework.statistics.behaviorlog.BehaviorLogEntity;
import cn.teltevex.aflibraries.components.AFApplication;
import cn.teltevex.aflibraries.utils.Logger;

import java.util.List;

/**
 * 数据库接口类
 */

public class AFDBInterface {
    private static AFDBInterface instance;
    /**
     * Static, so every caller shares it; it stays null until the first initDBHelper and is set
     * back to null only inside reset.
     */
    private static AFDaoMaster.DevOpenHelper openHelper;
    /**
     * Lazily creates the single instance under a class lock, checking for null both outside and
     * inside the lock so later calls skip the locking.
     */
    public static AFDBInterface getInstance(){
        if (instance==null){
            synchronized (AFDBInterface.class){
                if (instance==null){
                    instance=new AFDBInterface();
                }
            }
        }
        return instance;
    }
    /**
     * Closes any helper that is already open before building a new one on the application context,
     * so a repeated call still leaves just one open helper.
     */
    public synchronized void initDBHelper(){
        reset();
        Logger.getLogger().d("打开AF数据库");
        openHelper = new AFDaoMaster.DevOpenHelper(AFApplication.applicationContext, "teltevex_af.db", null);
    }
    private void reset(){
        if (openHelper!=null){
            Logger.getLogger().d("关闭AF数据库");
            openHelper.close();
            openHelper=null;
        }
    }

    /**
     * Runs before every query; synchronized on the instance so two threads cannot both see null
     * and each build a helper.
     */
    private synchronized void isInitOk(){
        if (openHelper==null)
        {
            initDBHelper();
        }
    }
    /**
     * Each call builds a fresh AFDaoMaster and a session with session identity scope, so entities
     * loaded here are not cached for the next call.
     */
    private AFDaoSession openReadableDb() {
        isInitOk();
        SQLiteDatabase db = openHelper.getReadableDatabase();
        AFDaoMaster daoMaster = new AFDaoMaster(db);
        AFDaoSession daoSession = daoMaster.newSession();
        return daoSession;
    }
    /**
     * Same as openReadableDb but asks for a writable database; AFDaoMaster.OpenHelper overrides
     * only getReadableDatabase, so its temp-directory setup is not run from this path.
     */
    private AFDaoSession openWritableDb() {
        isInitOk();
        SQLiteDatabase db = openHelper.getWritableDatabase();
        AFDaoMaster daoMaster = new AFDaoMaster(db);
        AFDaoSession daoSession = daoMaster.newSession();
        return daoSession;
    }
    /**
     * 插入行为日志
     */
    public long insertOrUpdateBehaviorLog(BehaviorLogEntity behaviorLog) {
        // insertOrReplace overwrites a row with the same key instead of failing; the DAO returns
        // the row id.
        return openWritableDb().getBehaviorLogDao().insertOrReplace(behaviorLog);
    }

    public void deleteAllBehaviorLog(){
        openWritableDb().getBehaviorLogDao().deleteAll();
    }

    /**
     * 删除指定id的数据
     */
    public void deleteBehaviorLog(List<Long> ids){
        // Deletes all the given keys inside one transaction.
        openWritableDb().getBehaviorLogDao().deleteByKeyInTx(ids);
    }

    public BehaviorLogEntity getBehaviorLog(long id){
        // unique() returns null when no row has this id.
        return openReadableDb().getBehaviorLogDao().queryBuilder().where(BehaviorLogDao.Properties.Id.eq(id)).unique();
    }

    public List<BehaviorLogEntity> getAllBehaviorLog(){
        return openReadableDb().getBehaviorLogDao().loadAll();
    }

    /**
     * 获取行为日志总数
     */
    public int getBehaviorLogSize(){
        // Counts by loading every row into a list and taking its size.
        return openReadableDb().getBehaviorLogDao().loadAll().size();
    }

    /**
     * 插入或更新 Download
     * */
    public long insertOrUpdateDownload(DownloadEntity entity) {
        return openWritableDb().getDownloadDao().insertOrReplace(entity);
    }

    /**删除Download*/
    public void deleteDownload(String url){
        // Builds a DELETE on the url column and runs it directly, without detaching entities
        // already held in the session cache.
        openWritableDb().getDownloadDao().queryBuilder().where(DownloadDao.Properties.Url.eq(url)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**删除所有的Download*/
    public void deleteAllDownload(){
        openWritableDb().getDownloadDao().deleteAll();
    }

    /**
     * 获取所有的Download
     */
    public List<DownloadEntity> getAllDownload(){
        return openReadableDb().getDownloadDao().queryBuilder().orderDesc(DownloadDao.Properties.StartTime).list();
    }
    /**
     * 获取所有未完成的Download
     */
    public List<DownloadEntity> getAllDownloading(){
        // Rows whose state is anything but 2, newest start time first.
        return openReadableDb().getDownloadDao().queryBuilder().where(DownloadDao.Properties.State.notEq(2)).orderDesc(DownloadDao.Properties.StartTime).list();
    }
    /**
     * 获取所有下载完成的数据
     */
    public List<DownloadEntity> getAllDownloaded(){
        return openReadableDb().getDownloadDao().queryBuilder().where(DownloadDao.Properties.State.eq(2)).orderDesc(DownloadDao.Properties.StartTime).list();
    }

    /**
     * 获取一条数据
     */
    public DownloadEntity getDownloadEntity(String url){
        // unique() gives null when no row has this url, and greenDAO throws if more than one does.
        return openReadableDb().getDownloadDao().queryBuilder().where(DownloadDao.Properties.Url.eq(url)).unique();
    }

    /**
     * 按开始时间获取最早的等待中的下载
     */
    public DownloadEntity getFirstWaitingDownload(){
        // Rows with state 3, oldest start time first; limit(1) means unique() sees at most one
        // row, so the result is that row or null.
        return openReadableDb().getDownloadDao().queryBuilder().where(DownloadDao.Properties.State.eq(3)).
                orderAsc(DownloadDao.Properties.StartTime).limit(1).unique();
    }


}
