/*
 * Maps LineWalkingBean objects to the LINE_WALKING_BEAN table for greenDAO. Each Properties entry
 * fixes a column index that createTable, both bindValues overloads and both readEntity methods
 * rely on: index n is bound as SQL parameter n+1 and read from cursor offset i+n. Writes copy bean
 * fields into a prepared statement, and reads build or fill a bean from a cursor row. After an
 * insert, the generated row id is stored back into the bean. Changing a column means changing all
 * of these places together.
 */
package cn.teltevex.abi.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LineWalkingBeanDao extends AbstractDao<LineWalkingBean, Long> {
    public static final String TABLENAME = "LINE_WALKING_BEAN";

    /**
     * These column descriptors are used in queries such as Chapter.eq or orderDesc(Time). The
     * first argument is the column index, 0 to 7, and must match the column order in createTable.
     */
    public static class Properties {
        public static final Property IR1;
        public static final Property IR2;
        public static final Property IR3;
        public static final Property IR4;
        public static final Property IR5;
        public static final Property Chapter = new Property(1, String.class, "chapter", false, "CHAPTER");
        public static final Property Time = new Property(2, Float.TYPE, "time", false, "TIME");
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");

        static {
            // The five IR columns are all text, at indices 3 to 7.
            Class cls = String.class;
            IR1 = new Property(3, cls, "IR1", false, "IR1");
            IR2 = new Property(4, cls, "IR2", false, "IR2");
            IR3 = new Property(5, cls, "IR3", false, "IR3");
            IR4 = new Property(6, cls, "IR4", false, "IR4");
            IR5 = new Property(7, cls, "IR5", false, "IR5");
        }
    }

    public LineWalkingBeanDao(DaoConfig daoConfig) {
        super(daoConfig);
    }

    public LineWalkingBeanDao(DaoConfig daoConfig, DaoSession daoSession) {
        super(daoConfig, daoSession);
    }

    /**
     * With z true the statement adds IF NOT EXISTS, so running it on an existing table does
     * nothing. With z false it fails if the table already exists. TIME is NOT NULL, matching the
     * primitive float field.
     */
    public static void createTable(Database database, boolean z) {
        database.execSQL("CREATE TABLE " + (z ? "IF NOT EXISTS " : "") + "\"LINE_WALKING_BEAN\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"CHAPTER\" TEXT,\"TIME\" REAL NOT NULL ,\"IR1\" TEXT,\"IR2\" TEXT,\"IR3\" TEXT,\"IR4\" TEXT,\"IR5\" TEXT);");
    }

    /**
     * With z true, IF EXISTS is added so that a missing table is not an error.
     */
    public static void dropTable(Database database, boolean z) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE ");
        sb.append(z ? "IF EXISTS " : "");
        sb.append("\"LINE_WALKING_BEAN\"");
        database.execSQL(sb.toString());
    }

    /**
     * Clears earlier bindings first, so a field that is null here and left unbound goes in as NULL
     * rather than keeping a value bound before.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    protected final void bindValues(DatabaseStatement databaseStatement, LineWalkingBean lineWalkingBean) {
        databaseStatement.clearBindings();
        Long id = lineWalkingBean.getId();
        // A null id leaves parameter 1 unbound, so SQLite assigns the next AUTOINCREMENT key.
        if (id != null) {
            databaseStatement.bindLong(1, id.longValue());
        }
        String chapter = lineWalkingBean.getChapter();
        if (chapter != null) {
            databaseStatement.bindString(2, chapter);
        }
        // Time is a primitive, so it is bound unconditionally and stored as REAL.
        databaseStatement.bindDouble(3, lineWalkingBean.getTime());
        String iR1 = lineWalkingBean.getIR1();
        if (iR1 != null) {
            databaseStatement.bindString(4, iR1);
        }
        String iR2 = lineWalkingBean.getIR2();
        if (iR2 != null) {
            databaseStatement.bindString(5, iR2);
        }
        String iR3 = lineWalkingBean.getIR3();
        if (iR3 != null) {
            databaseStatement.bindString(6, iR3);
        }
        String iR4 = lineWalkingBean.getIR4();
        if (iR4 != null) {
            databaseStatement.bindString(7, iR4);
        }
        String iR5 = lineWalkingBean.getIR5();
        if (iR5 != null) {
            databaseStatement.bindString(8, iR5);
        }
    }

    /**
     * Binds the same values as the DatabaseStatement overload, for Android's SQLiteStatement. The
     * two must stay in step.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    protected final void bindValues(SQLiteStatement sQLiteStatement, LineWalkingBean lineWalkingBean) {
        sQLiteStatement.clearBindings();
        Long id = lineWalkingBean.getId();
        if (id != null) {
            sQLiteStatement.bindLong(1, id.longValue());
        }
        String chapter = lineWalkingBean.getChapter();
        if (chapter != null) {
            sQLiteStatement.bindString(2, chapter);
        }
        sQLiteStatement.bindDouble(3, lineWalkingBean.getTime());
        String iR1 = lineWalkingBean.getIR1();
        if (iR1 != null) {
            sQLiteStatement.bindString(4, iR1);
        }
        String iR2 = lineWalkingBean.getIR2();
        if (iR2 != null) {
            sQLiteStatement.bindString(5, iR2);
        }
        String iR3 = lineWalkingBean.getIR3();
        if (iR3 != null) {
            sQLiteStatement.bindString(6, iR3);
        }
        String iR4 = lineWalkingBean.getIR4();
        if (iR4 != null) {
            sQLiteStatement.bindString(7, iR4);
        }
        String iR5 = lineWalkingBean.getIR5();
        if (iR5 != null) {
            sQLiteStatement.bindString(8, iR5);
        }
    }

    @Override // org.greenrobot.greendao.AbstractDao
    public Long getKey(LineWalkingBean lineWalkingBean) {
        if (lineWalkingBean != null) {
            return lineWalkingBean.getId();
        }
        return null;
    }

    /**
     * Reads the id directly, so the bean must not be null here, unlike in getKey.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    public boolean hasKey(LineWalkingBean lineWalkingBean) {
        return lineWalkingBean.getId() != null;
    }

    /**
     * Returning true lets the base class write the generated key back through
     * updateKeyAfterInsert.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * i is the cursor offset where this entity's columns start. The id sits at offset i.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    public Long readKey(Cursor cursor, int i) {
        int i2 = i + 0;
        if (cursor.isNull(i2)) {
            return null;
        }
        return Long.valueOf(cursor.getLong(i2));
    }

    /**
     * Builds a new bean from offsets i to i+7. The id and the text columns become null when the
     * cursor value is NULL. Time is read without a check because its column cannot be NULL.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    public LineWalkingBean readEntity(Cursor cursor, int i) {
        LineWalkingBean lineWalkingBean = new LineWalkingBean(cursor.isNull(i + 0) ? null : Long.valueOf(cursor.getLong(i + 0)), cursor.isNull(i + 1) ? null : cursor.getString(i + 1), cursor.getFloat(i + 2), cursor.isNull(i + 3) ? null : cursor.getString(i + 3), cursor.isNull(i + 4) ? null : cursor.getString(i + 4), cursor.isNull(i + 5) ? null : cursor.getString(i + 5), cursor.isNull(i + 6) ? null : cursor.getString(i + 6), cursor.isNull(i + 7) ? null : cursor.getString(i + 7));
        return lineWalkingBean;
    }

    /**
     * Fills an existing bean from the same offsets, overwriting all eight fields.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    public void readEntity(Cursor cursor, LineWalkingBean lineWalkingBean, int i) {
        lineWalkingBean.setId(cursor.isNull(i + 0) ? null : Long.valueOf(cursor.getLong(i + 0)));
        lineWalkingBean.setChapter(cursor.isNull(i + 1) ? null : cursor.getString(i + 1));
        lineWalkingBean.setTime(cursor.getFloat(i + 2));
        lineWalkingBean.setIR1(cursor.isNull(i + 3) ? null : cursor.getString(i + 3));
        lineWalkingBean.setIR2(cursor.isNull(i + 4) ? null : cursor.getString(i + 4));
        lineWalkingBean.setIR3(cursor.isNull(i + 5) ? null : cursor.getString(i + 5));
        lineWalkingBean.setIR4(cursor.isNull(i + 6) ? null : cursor.getString(i + 6));
        lineWalkingBean.setIR5(cursor.isNull(i + 7) ? null : cursor.getString(i + 7));
    }

    /**
     * Stores the row id j returned by the insert into the bean. An insert returning 42 leaves
     * getId at 42.
     */
    @Override // org.greenrobot.greendao.AbstractDao
    protected final Long updateKeyAfterInsert(LineWalkingBean lineWalkingBean, long j) {
        lineWalkingBean.setId(Long.valueOf(j));
        return Long.valueOf(j);
    }
}
