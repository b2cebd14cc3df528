/*
 * Defines the database schema at version 102 as the behavior-log and download tables, plus the
 * helpers that open the database file. AFDBInterface constructs DevOpenHelper, whose base
 * OpenHelper creates both tables on first open. On the first readable open it also points SQLite's
 * temporary files at a folder in app storage. For each opened database, an AFDaoMaster registers
 * the two DAO classes and passes their configs to every AFDaoSession it creates.
 */
package cn.teltevex.afframework.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.teltevex.afframework.network.dao.DownloadDao;
import cn.teltevex.afframework.statistics.behaviorlog.BehaviorLogDao;
import cn.teltevex.aflibraries.components.AFApplication;
import cn.teltevex.aflibraries.utils.Logger;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.io.File;

/**
 * Master of DAO (schema version 102): knows all DAOs.
*/
public class AFDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it sends an existing database through
     * DevOpenHelper.onUpgrade, which drops both tables.
     */
    public static final int SCHEMA_VERSION = 102;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        BehaviorLogDao.createTable(db, ifNotExists);
        DownloadDao.createTable(db,ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        BehaviorLogDao.dropTable(db, ifExists);
        DownloadDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("wdedu", "创建数据库，版本："+SCHEMA_VERSION);
            // false gives a plain CREATE TABLE; onCreate runs on a new file, or from onUpgrade
            // right after the tables are dropped.
            createAllTables(db, false);
        }
        private static boolean mainTmpDirSet = false;
        // 首次打开时为SQLite设置临时文件目录
        @Override
        public SQLiteDatabase getReadableDatabase() {
            if(!mainTmpDirSet) {
                String path = AFApplication.applicationContext.getFilesDir().getAbsolutePath()+"/temp";
                File dir=new File(path);
                // mkdir returns false when the folder already exists, so false is normal after the
                // first run.
                boolean mkdirs=dir.mkdir();
                Logger.getLogger().d("创建数据库临时目录："+path+"..."+mkdirs);
                SQLiteDatabase tempDatabase=super.getReadableDatabase();
                tempDatabase.execSQL("PRAGMA temp_store_directory = '" + path + "'");
                mainTmpDirSet = true;
                return super.getReadableDatabase();
            }
            return super.getReadableDatabase();
        }
    }

    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("wdedu", "升级数据库，旧版本： "  +oldVersion+" 新版本： "+newVersion);
            // Every version change discards all stored logs and downloads, then onCreate recreates
            // empty tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public AFDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration puts that DAO's DaoConfig into daoConfigMap, which AFDaoSession looks
        // up by class; a DAO left out here would make the session constructor fail.
        registerDaoClass(BehaviorLogDao.class);
        registerDaoClass(DownloadDao.class);
    }

    public AFDaoSession newSession() {
        // Session scope: within one session, loading the same key twice returns the same entity
        // object.
        return new AFDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public AFDaoSession newSession(IdentityScopeType type) {
        return new AFDaoSession(db, type, daoConfigMap);
    }

}
