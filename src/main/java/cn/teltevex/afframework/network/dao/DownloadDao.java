/*
 * Maps DownloadEntity objects to rows of DOWNLOAD_ENTITY for greenDAO, keyed by the download URL
 * as text. createTable and dropTable build and remove the table. bindValues writes an entity into
 * an insert or update statement, and the readEntity pair fill an entity from a cursor row that
 * starts at a column offset. The CREATE column order, the Properties ordinals, the bind indexes
 * (ordinal plus one) and the cursor offsets must all agree.
 */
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
 * DAO for table "DOWNLOAD_ENTITY".
 */
public class DownloadDao extends AbstractDao<DownloadEntity, String> {

    public static final String TABLENAME = "DOWNLOAD_ENTITY";

    /**
     * Ordinals match the column positions.
     */
    public static class Properties {
        /**
         * The true flag marks Url as the key, matching the TEXT PRIMARY KEY column and what getKey
         * returns.
         */
        public final static Property Url = new Property(0, String.class, "url", true, "URL");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property FileTotalSize = new Property(2, Long.class, "fileTotalSize", false, "FILE_TOTAL_SIZE");
        public final static Property LocalFile = new Property(3, String.class, "localFile", false, "LOCAL_FILE");
        public final static Property DownloadSize = new Property(4, Long.class, "downloadSize", false, "DOWNLOAD_SIZE");
        public final static Property StartTime = new Property(5, Long.class, "startTime", false, "START_TIME");
        public final static Property OperTime = new Property(6, Long.class, "operTime", false, "OPER_TIME");
        public final static Property State = new Property(7, Integer.class, "state", false, "STATE");
    }

    public DownloadDao(DaoConfig config, AFDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, running this on a database that already has the table leaves the table
        // and its rows in place instead of failing.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"DOWNLOAD_ENTITY\" (\"URL\" TEXT PRIMARY KEY NOT NULL ,"
                + "\"NAME\" TEXT,\"FILE_TOTAL_SIZE\" INTEGER,\"LOCAL_FILE\" TEXT,\"DOWNLOAD_SIZE\" INTEGER,"
                + "\"START_TIME\" INTEGER,\"OPER_TIME\" INTEGER,\"STATE\" INTEGER);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_ENTITY\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadEntity entity) {
        // Null values are skipped rather than bound, so clearing first makes each skipped column
        // NULL instead of a value left over from the statement's previous use.
        stmt.clearBindings();
        bindString(stmt, 1, entity.getUrl());
        bindString(stmt, 2, entity.getName());
        bindLong(stmt, 3, entity.getFileTotalSize());
        bindString(stmt, 4, entity.getLocalFile());
        bindLong(stmt, 5, entity.getDownloadSize());
        bindLong(stmt, 6, entity.getStartTime());
        bindLong(stmt, 7, entity.getOperTime());
        // State is an Integer and is widened to Long for the shared helper; a null state stays
        // null, so its column is left NULL.
        bindLong(stmt, 8, entity.getState() == null ? null : entity.getState().longValue());
    }

    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    /**
     * Takes a boxed Long so every nullable numeric column can share one helper; null leaves the
     * index unbound, and clearBindings has already set it to NULL.
     */
    private static void bindLong(SQLiteStatement stmt, int index, Long value) {
        if (value != null) {
            stmt.bindLong(index, value);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's part of the row, read as text; SQL NULL
        // becomes a null key.
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected DownloadEntity readEntity(Cursor cursor, int offset) {
        DownloadEntity entity = new DownloadEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DownloadEntity entity, int offset) {
        // Each column maps SQL NULL back to null rather than 0 or an empty string, so unset fields
        // round-trip as null. Offset plus N follows createTable's column order.
        entity.setUrl(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileTotalSize(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLocalFile(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDownloadSize(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setStartTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setOperTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setState(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
    }

    @Override
    protected String updateKeyAfterInsert(DownloadEntity entity, long rowId) {
        // Ignores rowId, because the key is the URL the caller supplied, not an SQLite row id.
        return entity.getUrl();
    }

    @Override
    protected String getKey(DownloadEntity entity) {
        return entity == null ? null : entity.getUrl();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
