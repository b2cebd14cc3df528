/*
 * Maps EludeObstacleBean to and from ELUDE_OBSTACLE_BEAN for greenDAO. The Properties ordinals,
 * the column order, the 1-based slots in bindValues and the cursor offsets in readEntity all
 * follow id, chapter, time, leftVal, rightVal, so a column that is added or moved must change all
 * of them together. time is a primitive float kept in a REAL column. A null id is left unbound on
 * insert so AUTOINCREMENT picks it, and updateKeyAfterInsert copies the new row id onto the bean.
 */
package cn.teltevex.abi.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class EludeObstacleBeanDao extends AbstractDao<EludeObstacleBean, Long> {
    public static final String TABLENAME = "ELUDE_OBSTACLE_BEAN";

    /**
     * Ordinals match the column positions: id 0, chapter 1, time 2, leftVal 3, rightVal 4.
     */
    public static class Properties {
        /**
         * true marks the primary key; the property "id" is stored in "_id".
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Chapter = new Property(1, String.class, "chapter", false, "CHAPTER");
        /**
         * Float.TYPE is primitive float, matching TIME REAL NOT NULL, so it is read without a null
         * check.
         */
        public static final Property Time = new Property(2, Float.TYPE, "time", false, "TIME");
        public static final Property LeftVal = new Property(3, String.class, "leftVal", false, "LEFT_VAL");
        public static final Property RightVal = new Property(4, String.class, "rightVal", false, "RIGHT_VAL");
    }

    public EludeObstacleBeanDao(DaoConfig daoConfig, DaoSession daoSession) {
        super(daoConfig, daoSession);
    }

    public static void createTable(Database database, boolean z) {
        // With z true, IF NOT EXISTS makes the call do nothing on an existing table.
        database.execSQL("CREATE TABLE " + (z ? "IF NOT EXISTS " : "") + "\"ELUDE_OBSTACLE_BEAN\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"CHAPTER\" TEXT,\"TIME\" REAL NOT NULL ,\"LEFT_VAL\" TEXT,\"RIGHT_VAL\" TEXT);");
    }

    public static void dropTable(Database database, boolean z) {
        // With z true, IF EXISTS avoids an error when the table is missing.
        database.execSQL("DROP TABLE " + (z ? "IF EXISTS " : "") + "\"ELUDE_OBSTACLE_BEAN\"");
    }

    @Override // org.greenrobot.greendao.AbstractDao
    protected final void bindValues(DatabaseStatement databaseStatement, EludeObstacleBean eludeObstacleBean) {
        // The statement is reused, so without clearing, a null chapter, leftVal or rightVal would
        // keep the previous bean's value.
        databaseStatement.clearBindings();
        Long id = eludeObstacleBean.getId();
        if (id != null) {
            // Slot 1 is _id; each slot is one more than its property ordinal.
            databaseStatement.bindLong(1, id.longValue());
        }
        String chapter = eludeObstacleBean.getChapter();
        if (chapter != null) {
            databaseStatement.bindString(2, chapter);
        }
        // The float widens to double exactly and getFloat narrows it back exactly, so 2.5f is
        // stored as 2.5 and read back as 2.5f. time is always bound, as 0 when it was never set.
        databaseStatement.bindDouble(3, eludeObstacleBean.getTime());
        String leftVal = eludeObstacleBean.getLeftVal();
        if (leftVal != null) {
            // leftVal is slot 4 for ordinal 3, and rightVal is slot 5 for ordinal 4.
            databaseStatement.bindString(4, leftVal);
        }
        String rightVal = eludeObstacleBean.getRightVal();
        if (rightVal != null) {
            databaseStatement.bindString(5, rightVal);
        }
    }

    @Override // org.greenrobot.greendao.AbstractDao
    protected final void bindValues(SQLiteStatement sQLiteStatement, EludeObstacleBean eludeObstacleBean) {
        // Same binding for the platform statement type; the two overloads must stay identical.
        sQLiteStatement.clearBindings();
        Long id = eludeObstacleBean.getId();
        if (id != null) {
            sQLiteStatement.bindLong(1, id.longValue());
        }
        String chapter = eludeObstacleBean.getChapter();
        if (chapter != null) {
            sQLiteStatement.bindString(2, chapter);
        }
        sQLiteStatement.bindDouble(3, eludeObstacleBean.getTime());
        String leftVal = eludeObstacleBean.getLeftVal();
        if (leftVal != null) {
            sQLiteStatement.bindString(4, leftVal);
        }
        String rightVal = eludeObstacleBean.getRightVal();
        if (rightVal != null) {
            sQLiteStatement.bindString(5, rightVal);
        }
    }

    @Override // org.greenrobot.greendao.AbstractDao
    public Long getKey(EludeObstacleBean eludeObstacleBean) {
        if (eludeObstacleBean != null) {
            return eludeObstacleBean.getId();
        }
        return null;
    }

    @Override // org.greenrobot.greendao.AbstractDao
    public boolean hasKey(EludeObstacleBean eludeObstacleBean) {
        // Unlike getKey, this expects a non-null bean.
        return eludeObstacleBean.getId() != null;
    }

    @Override // org.greenrobot.greendao.AbstractDao
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override // org.greenrobot.greendao.AbstractDao
    public Long readKey(Cursor cursor, int i) {
        // i is the cursor column where this entity's columns begin, and id sits at i + 0.
        return cursor.isNull(i + 0) ? null : Long.valueOf(cursor.getLong(i + 0));
    }

    @Override // org.greenrobot.greendao.AbstractDao
    public EludeObstacleBean readEntity(Cursor cursor, int i) {
        // With i 0, a row (3, "c1", 2.5, NULL, "12") becomes EludeObstacleBean(3, "c1", 2.5f,
        // null, "12").
        return new EludeObstacleBean(cursor.isNull(i + 0) ? null : Long.valueOf(cursor.getLong(i + 0)), cursor.isNull(i + 1) ? null : cursor.getString(i + 1), cursor.getFloat(i + 2), cursor.isNull(i + 3) ? null : cursor.getString(i + 3), cursor.isNull(i + 4) ? null : cursor.getString(i + 4));
    }

    @Override // org.greenrobot.greendao.AbstractDao
    public void readEntity(Cursor cursor, EludeObstacleBean eludeObstacleBean, int i) {
        // Fills an existing bean from the same offsets that the constructing readEntity uses.
        eludeObstacleBean.setId(cursor.isNull(i + 0) ? null : Long.valueOf(cursor.getLong(i + 0)));
        eludeObstacleBean.setChapter(cursor.isNull(i + 1) ? null : cursor.getString(i + 1));
        eludeObstacleBean.setTime(cursor.getFloat(i + 2));
        eludeObstacleBean.setLeftVal(cursor.isNull(i + 3) ? null : cursor.getString(i + 3));
        eludeObstacleBean.setRightVal(cursor.isNull(i + 4) ? null : cursor.getString(i + 4));
    }

    @Override // org.greenrobot.greendao.AbstractDao
    protected final Long updateKeyAfterInsert(EludeObstacleBean eludeObstacleBean, long j) {
        // j is the row id SQLite gave the inserted row; it becomes the bean's id.
        eludeObstacleBean.setId(Long.valueOf(j));
        return Long.valueOf(j);
    }
}
