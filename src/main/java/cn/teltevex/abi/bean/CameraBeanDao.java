/*
 * Maps CameraBean to and from CAMERA_BEAN for greenDAO. The Properties ordinals, the table's
 * column order, the 1-based slots in bindValues and the cursor offsets in readEntity all follow
 * the order id, chapter, path, time. A column that is added or moved must therefore change all
 * four together. On insert a null id is left unbound so AUTOINCREMENT picks one, and
 * updateKeyAfterInsert copies the new row id onto the bean.
 */
package cn.teltevex.abi.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CameraBeanDao extends AbstractDao<CameraBean, Long> {
    public static final String TABLENAME = "CAMERA_BEAN";

    /**
     * Ordinals match the column positions: id 0, chapter 1, path 2, time 3.
     */
    public static class Properties {
        /**
         * true marks the primary key; the property "id" is stored in the column "_id".
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Chapter = new Property(1, String.class, "chapter", false, "CHAPTER");
        public static final Property Path = new Property(2, String.class, "path", false, "PATH");
        /**
         * Long.TYPE is primitive long, matching TIME INTEGER NOT NULL, so time is never read back
         * as null.
         */
        public static final Property Time = new Property(3, Long.TYPE, "time", false, "TIME");
    }

    public CameraBeanDao(DaoConfig daoConfig, DaoSession daoSession) {
        super(daoConfig, daoSession);
    }

    /**
     * With z true, IF NOT EXISTS makes the call do nothing on an existing table instead of
     * failing.
     */
    public static void createTable(Database database, boolean z) {
        database.execSQL("CREATE TABLE " + (z ? "IF NOT EXISTS " : "") + "\"CAMERA_BEAN\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"CHAPTER\" TEXT,\"PATH\" TEXT,\"TIME\" INTEGER NOT NULL );");
    }

    /**
     * With z true, IF EXISTS avoids an error when the table is missing.
     */
    public static void dropTable(Database database, boolean z) {
        database.execSQL("DROP TABLE " + (z ? "IF EXISTS " : "") + "\"CAMERA_BEAN\"");
    }

    @Override // org.greenrobot.greendao.AbstractDao
    protected final void bindValues(DatabaseStatement databaseStatement, CameraBean cameraBean) {
        // The statement is reused, so without clearing, a null chapter or path would keep the
        // previous bean's value in its slot.
        databaseStatement.clearBindings();
        Long id = cameraBean.getId();
        if (id != null) {
            // Slots are 1-based, one more than the property ordinal: _id is slot 1 for ordinal 0.
            databaseStatement.bindLong(1, id.longValue());
        }
        String chapter = cameraBean.getChapter();
        if (chapter != null) {
            databaseStatement.bindString(2, chapter);
        }
        String path = cameraBean.getPath();
        if (path != null) {
            databaseStatement.bindString(3, path);
        }
        // time is always bound; a bean whose time was never set stores 0.
        databaseStatement.bindLong(4, cameraBean.getTime());
    }

    @Override // org.greenrobot.greendao.AbstractDao
    protected final void bindValues(SQLiteStatement sQLiteStatement, CameraBean cameraBean) {
        // Same binding for the platform statement type; the two overloads must stay identical.
        sQLiteStatement.clearBindings();
        Long id = cameraBean.getId();
        if (id != null) {
            sQLiteStatement.bindLong(1, id.longValue());
        }
        String chapter = cameraBean.getChapter();
        if (chapter != null) {
            sQLiteStatement.bindString(2, chapter);
        }
        String path = cameraBean.getPath();
        if (path != null) {
            sQLiteStatement.bindString(3, path);
        }
        sQLiteStatement.bindLong(4, cameraBean.getTime());
    }

    @Override // org.greenrobot.greendao.AbstractDao
    public Long getKey(CameraBean cameraBean) {
        if (cameraBean != null) {
            return cameraBean.getId();
        }
        return null;
    }

    @Override // org.greenrobot.greendao.AbstractDao
    public boolean hasKey(CameraBean cameraBean) {
        // Unlike getKey, this expects a non-null bean.
        return cameraBean.getId() != null;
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
    public CameraBean readEntity(Cursor cursor, int i) {
        // With i 0, a row (7, NULL, "/a.jpg", 1500) becomes CameraBean(7, null, "/a.jpg", 1500).
        return new CameraBean(cursor.isNull(i + 0) ? null : Long.valueOf(cursor.getLong(i + 0)), cursor.isNull(i + 1) ? null : cursor.getString(i + 1), cursor.isNull(i + 2) ? null : cursor.getString(i + 2), cursor.getLong(i + 3));
    }

    @Override // org.greenrobot.greendao.AbstractDao
    public void readEntity(Cursor cursor, CameraBean cameraBean, int i) {
        cameraBean.setId(cursor.isNull(i + 0) ? null : Long.valueOf(cursor.getLong(i + 0)));
        cameraBean.setChapter(cursor.isNull(i + 1) ? null : cursor.getString(i + 1));
        cameraBean.setPath(cursor.isNull(i + 2) ? null : cursor.getString(i + 2));
        cameraBean.setTime(cursor.getLong(i + 3));
    }

    @Override // org.greenrobot.greendao.AbstractDao
    protected final Long updateKeyAfterInsert(CameraBean cameraBean, long j) {
        // j is the row id SQLite gave the inserted row.
        cameraBean.setId(Long.valueOf(j));
        return Long.valueOf(j);
    }
}
