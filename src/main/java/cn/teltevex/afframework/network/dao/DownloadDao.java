package cn.teltevex.afframework.network.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.teltevex.afframework.network.entity.DownloadEntity;
import cn.teltevex.afframework.statistics.AFDaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD" (greenDAO 2 generated style); the url is the key, one row per url.
*/
public class DownloadDao extends AbstractDao<DownloadEntity, String> {

    public static final String TABLENAME = "DOWNLOAD";

    /**
     * Properties of entity DownloadEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Url = new Property(0, String.class, "url", true, "URL");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property FileTotalSize = new Property(2, long.class, "fileTotalSize", false, "FILE_TOTAL_SIZE");
        public final static Property LocalFile = new Property(3, String.class, "localFile", false, "LOCAL_FILE");
        public final static Property DownloadSize = new Property(4, long.class, "downloadSize", false, "DOWNLOAD_SIZE");
        public final static Property StartTime = new Property(5, long.class, "startTime", false, "START_TIME");
        public final static Property OperTime = new Property(6, long.class, "operTime", false, "OPER_TIME");
        public final static Property State = new Property(7, Integer.class, "state", false, "STATE");
    }

    public DownloadDao(DaoConfig config, AFDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD\" (" + //
                "\"URL\" TEXT PRIMARY KEY NOT NULL ," + //
                "\"NAME\" TEXT," + //
                "\"FILE_TOTAL_SIZE\" INTEGER NOT NULL ," + //
                "\"LOCAL_FILE\" TEXT," + //
                "\"DOWNLOAD_SIZE\" INTEGER NOT NULL ," + //
                "\"START_TIME\" INTEGER NOT NULL ," + //
                "\"OPER_TIME\" INTEGER NOT NULL ," + //
                "\"STATE\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadEntity entity) {
        stmt.clearBindings();
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getFileTotalSize());
        String localFile = entity.getLocalFile();
        if (localFile != null) {
            stmt.bindString(4, localFile);
        }
        stmt.bindLong(5, entity.getDownloadSize());
        stmt.bindLong(6, entity.getStartTime());
        stmt.bindLong(7, entity.getOperTime());
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(8, state);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected DownloadEntity readEntity(Cursor cursor, int offset) {
        return new DownloadEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), //
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), //
            cursor.getLong(offset + 2), //
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), //
            cursor.getLong(offset + 4), //
            cursor.getLong(offset + 5), //
            cursor.getLong(offset + 6), //
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) //
        );
    }

    @Override
    protected void readEntity(Cursor cursor, DownloadEntity entity, int offset) {
        entity.setUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileTotalSize(cursor.getLong(offset + 2));
        entity.setLocalFile(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDownloadSize(cursor.getLong(offset + 4));
        entity.setStartTime(cursor.getLong(offset + 5));
        entity.setOperTime(cursor.getLong(offset + 6));
        entity.setState(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
    }

    @Override
    protected String updateKeyAfterInsert(DownloadEntity entity, long rowId) {
        return entity.getUrl();
    }

    @Override
    protected String getKey(DownloadEntity entity) {
        return entity != null ? entity.getUrl() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
