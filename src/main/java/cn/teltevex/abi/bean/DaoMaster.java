/*
 * Defines schema version 1 and handles the CAMERA_BEAN, ELUDE_OBSTACLE_BEAN and LINE_WALKING_BEAN
 * tables as one unit. createAllTables and dropAllTables walk the same three DAOs. The constructor
 * registers those three, so newSession can give each one its config. OpenHelper creates the tables
 * when the helper's onCreate runs.
 */
package cn.teltevex.abi.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the "aistudy" schema: the three sensor tables, created together.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * OpenHelper passes this to the platform helper, so raising it makes onUpgrade run on
     * databases stored with a lower version.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * z true adds IF NOT EXISTS to each CREATE, so tables that already exist are left as they are.
     */
    public static void createAllTables(Database database, boolean z) {
        CameraBeanDao.createTable(database, z);
        EludeObstacleBeanDao.createTable(database, z);
        LineWalkingBeanDao.createTable(database, z);
    }

    public static void dropAllTables(Database database, boolean z) {
        CameraBeanDao.dropTable(database, z);
        EludeObstacleBeanDao.dropTable(database, z);
        LineWalkingBeanDao.dropTable(database, z);
    }

    public DaoMaster(SQLiteDatabase sQLiteDatabase) {
        // Wraps the platform database in greenDAO's Database interface.
        this(new StandardDatabase(sQLiteDatabase));
    }

    public DaoMaster(Database database) {
        super(database, SCHEMA_VERSION);
        // A DAO left out here has no entry in daoConfigMap, and DaoSession's map.get(...).clone()
        // would then throw.
        registerDaoClass(CameraBeanDao.class);
        registerDaoClass(EludeObstacleBeanDao.class);
        registerDaoClass(LineWalkingBeanDao.class);
    }

    @Override // org.greenrobot.greendao.AbstractDaoMaster
    public DaoSession newSession() {
        // Session scope makes loads of the same key within one session return the same cached
        // object.
        return new DaoSession(this.db, IdentityScopeType.Session, this.daoConfigMap);
    }

    @Override // org.greenrobot.greendao.AbstractDaoMaster
    public DaoSession newSession(IdentityScopeType identityScopeType) {
        return new DaoSession(this.db, identityScopeType, this.daoConfigMap);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String str, SQLiteDatabase.CursorFactory cursorFactory) {
            super(context, str, cursorFactory, SCHEMA_VERSION);
        }

        @Override // org.greenrobot.greendao.database.DatabaseOpenHelper
        public void onCreate(Database database) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false gives plain CREATE TABLE statements.
            DaoMaster.createAllTables(database, false);
        }
    }

    /**
     * Development helper: an upgrade drops every table and creates them again, so stored sensor
     * data does not survive a schema change.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String str, SQLiteDatabase.CursorFactory cursorFactory) {
            super(context, str, cursorFactory);
        }

        @Override // org.greenrobot.greendao.database.DatabaseOpenHelper
        public void onUpgrade(Database database, int i, int i2) {
            Log.i("greenDAO", "Upgrading schema from version " + i + " to " + i2 + " by dropping all tables");
            // true adds IF EXISTS, so a table that is already missing does not stop the drop;
            // onCreate then rebuilds all three.
            DaoMaster.dropAllTables(database, true);
            onCreate(database);
        }
    }
}
