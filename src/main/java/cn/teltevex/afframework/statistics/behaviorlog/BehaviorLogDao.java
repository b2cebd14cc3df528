/*
 * Maps BehaviorLogEntity objects to rows of BEHAVIOR_LOG_ENTITY for greenDAO, using an
 * auto-increment _id as the Long key. createTable and dropTable manage the table. bindValues
 * writes an entity into an insert or update statement, and the readEntity pair fill an entity from
 * a cursor row that begins at a column offset. The Property ordinals, the CREATE column order, the
 * bind indexes (ordinal plus one) and the cursor offsets all follow the same eleven-column order.
 * A column added in one of these places must be added in all four.
 */
package cn.teltevex.afframework.statistics.behaviorlog;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.teltevex.afframework.statistics.AFDaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "BEHAVIOR_LOG_ENTITY".
 */
public class BehaviorLogDao extends AbstractDao<BehaviorLogEntity, Long> {

    public static final String TABLENAME = "BEHAVIOR_LOG_ENTITY";

    /**
     * Ordinals match the column positions.
     */
    public static class Properties {
        /**
         * _id is the key column. A null id on insert lets SQLite assign the next one, which
         * updateKeyAfterInsert then copies back into the entity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserID = new Property(1, String.class, "userID", false, "USER_ID");
        public final static Property LastPageName = new Property(2, String.class, "lastPageName", false, "LAST_PAGE_NAME");
        public final static Property PageName = new Property(3, String.class, "pageName", false, "PAGE_NAME");
        public final static Property WidgetName = new Property(4, String.class, "widgetName", false, "WIDGET_NAME");
        public final static Property OperType = new Property(5, String.class, "operType", false, "OPER_TYPE");
        /**
         * Declared as primitive long to match the NOT NULL column and the entity's long field. It
         * is the one column bound and read without a null check.
         */
        public final static Property OperateTime = new Property(6, long.class, "operateTime", false, "OPERATE_TIME");
        public final static Property AppID = new Property(7, String.class, "appID", false, "APP_ID");
        public final static Property AppVersion = new Property(8, String.class, "appVersion", false, "APP_VERSION");
        public final static Property EndInfo = new Property(9, String.class, "endInfo", false, "END_INFO");
        public final static Property EndOs = new Property(10, String.class, "endOs", false, "END_OS");
    }

    public BehaviorLogDao(DaoConfig config, AFDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With AUTOINCREMENT, SQLite does not reuse the id of a deleted row. OPERATE_TIME is the
        // only column declared NOT NULL.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"BEHAVIOR_LOG_ENTITY\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"USER_ID\" TEXT,\"LAST_PAGE_NAME\" TEXT,\"PAGE_NAME\" TEXT,"
                + "\"WIDGET_NAME\" TEXT,\"OPER_TYPE\" TEXT,\"OPERATE_TIME\" INTEGER NOT NULL,\"APP_ID\" TEXT,"
                + "\"APP_VERSION\" TEXT,\"END_INFO\" TEXT,\"END_OS\" TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BEHAVIOR_LOG_ENTITY\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BehaviorLogEntity entity) {
        // Null fields are skipped rather than bound, so clearing first makes each skipped
        // parameter NULL instead of a value left from the statement's previous use.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, which on insert lets SQLite choose the next id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String userID = entity.getUserID();
        if (userID != null) {
            stmt.bindString(2, userID);
        }
        String lastPageName = entity.getLastPageName();
        if (lastPageName != null) {
            stmt.bindString(3, lastPageName);
        }
        String pageName = entity.getPageName();
        if (pageName != null) {
            stmt.bindString(4, pageName);
        }
        String widgetName = entity.getWidgetName();
        if (widgetName != null) {
            stmt.bindString(5, widgetName);
        }
        String operType = entity.getOperType();
        if (operType != null) {
            stmt.bindString(6, operType);
        }
        // Bound unconditionally because operateTime is a primitive; an entity whose time was never
        // set stores 0.
        stmt.bindLong(7, entity.getOperateTime());
        String appID = entity.getAppID();
        if (appID != null) {
            stmt.bindString(8, appID);
        }
        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(9, appVersion);
        }
        String endInfo = entity.getEndInfo();
        if (endInfo != null) {
            stmt.bindString(10, endInfo);
        }
        String endOs = entity.getEndOs();
        if (endOs != null) {
            stmt.bindString(11, endOs);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's part of the row, read as a long; SQL NULL
        // becomes a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected BehaviorLogEntity readEntity(Cursor cursor, int offset) {
        BehaviorLogEntity entity = new BehaviorLogEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, BehaviorLogEntity entity, int offset) {
        // Each column is read at offset plus its ordinal, so the same code works when this
        // entity's columns start partway through a row.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUserID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastPageName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPageName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWidgetName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOperType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // No null check here: the column is NOT NULL and the field is a primitive long.
        entity.setOperateTime(cursor.getLong(offset + 6));
        entity.setAppID(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAppVersion(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEndInfo(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setEndOs(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected Long updateKeyAfterInsert(BehaviorLogEntity entity, long rowId) {
        // Copies SQLite's new row id into the entity, so after insert the object carries its key;
        // the first row in a new table gets id 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(BehaviorLogEntity entity) {
        // Null for a null entity, or for one whose id has not been set yet.
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
