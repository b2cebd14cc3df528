/*
 * Keeps one shared set of greenDAO sessions for the "aistudy" database and wraps the queries the
 * app runs against three tables: camera photos, line-walking points and obstacle points. Every
 * record is grouped by a chapter string, and each read filters on it, some also ordering by Time.
 * initGreenDao must run first; until it does, inserts and deletes do nothing and reads return
 * false, zero, null, an empty list or an empty bean. Inserts use the write session, while queries
 * and deletes use the read session.
 */
package cn.teltevex.abi.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GreenDaoHelper {
    /**
     * The read and write handles each get their own DaoMaster and DaoSession. All six stay null
     * until initGreenDao runs, and the null checks below test for that.
     */
    private SQLiteDatabase readDB;
    private DaoMaster readDaoMaster;
    private DaoSession readDaoSession;
    private SQLiteDatabase writeDB;
    private DaoMaster writeDaoMaster;
    private DaoSession writeDaoSession;
    private String TAG = GreenDaoHelper.class.getSimpleName();
    private static GreenDaoHelper mInstance = null;

    private GreenDaoHelper() {
    }

    /**
     * Creates the instance on the first call while holding the class lock, so two threads arriving
     * together cannot each build one.
     */
    public static GreenDaoHelper getInstance() {
        synchronized (GreenDaoHelper.class) {
            if (mInstance == null) {
                mInstance = new GreenDaoHelper();
            }
        }
        return mInstance;
    }

    /**
     * Opens the database and builds a session over each handle. Calling it again replaces all six
     * fields with new objects.
     */
    public void initGreenDao(Context context) {
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context, "aistudy", null);
        this.writeDB = devOpenHelper.getWritableDatabase();
        this.readDB = devOpenHelper.getReadableDatabase();
        this.writeDaoMaster = new DaoMaster(this.writeDB);
        this.readDaoMaster = new DaoMaster(this.readDB);
        this.writeDaoSession = this.writeDaoMaster.newSession();
        this.readDaoSession = this.readDaoMaster.newSession();
    }

    /**
     * Logs the bean and inserts it as a new row. Nothing happens before initialization.
     */
    public void insertCameraData(CameraBean cameraBean) {
        DaoSession daoSession = this.writeDaoSession;
        if (daoSession != null) {
            Log.i(this.TAG, "insertCameraData: " + cameraBean.toString());
            this.writeDaoSession.getCameraBeanDao().insert(cameraBean);
        }
    }

    /**
     * True when the chapter has a photo whose Time is strictly below j. With stored times 10, 20
     * and 30, a j of 30 finds the row at 20 and gives true, while a j of 10 finds none and gives
     * false.
     */
    public boolean hasPrevPhoto(String str, long j) {
        DaoSession daoSession = this.readDaoSession;
        if (daoSession != null) {
            return ((CameraBean) daoSession.getCameraBeanDao().queryBuilder().where(CameraBeanDao.Properties.Time.lt(Long.valueOf(j)), CameraBeanDao.Properties.Chapter.eq(str)).orderDesc(CameraBeanDao.Properties.Time).limit(1).unique()) != null;
        }
        return false;
    }

    /**
     * Runs the same query as hasPrevPhoto but returns the newest earlier photo itself, or null.
     */
    public CameraBean getPrevPhoto(String str, long j) {
        DaoSession daoSession = this.readDaoSession;
        if (daoSession != null) {
            return (CameraBean) daoSession.getCameraBeanDao().queryBuilder().where(CameraBeanDao.Properties.Time.lt(Long.valueOf(j)), CameraBeanDao.Properties.Chapter.eq(str)).orderDesc(CameraBeanDao.Properties.Time).limit(1).unique();
        }
        return null;
    }

    /**
     * Returns the chapter's newest photo by Time. When nothing matches, unique() yields null, but
     * an uninitialized helper returns a new empty bean, so callers can get either result.
     */
    public CameraBean getLastPhoto(String str) {
        CameraBean cameraBean = new CameraBean();
        DaoSession daoSession = this.readDaoSession;
        return daoSession != null ? (CameraBean) daoSession.getCameraBeanDao().queryBuilder().where(CameraBeanDao.Properties.Chapter.eq(str)).orderDesc(CameraBeanDao.Properties.Time).limit(1).unique() : cameraBean;
    }

    /**
     * Returns the chapter's photos in no order set here.
     */
    public List<CameraBean> getAllPhotos(String str) {
        ArrayList arrayList = new ArrayList();
        DaoSession daoSession = this.readDaoSession;
        return daoSession != null ? daoSession.getCameraBeanDao().queryBuilder().where(CameraBeanDao.Properties.Chapter.eq(str)).list() : arrayList;
    }

    /**
     * Loads every photo of the chapter, then removes them in one transaction. An unknown chapter
     * gives an empty list and deletes nothing.
     */
    public void deleteCameraData(String str) {
        if (this.readDaoSession != null) {
            List<CameraBean> list = this.readDaoSession.getCameraBeanDao().queryBuilder().where(CameraBeanDao.Properties.Chapter.eq(str)).list();
            this.readDaoSession.getCameraBeanDao().deleteInTx(list);
        }
    }

    /**
     * Counts by loading the chapter's rows and taking the list size.
     */
    public int getLineWalkingNum(String str) {
        DaoSession daoSession = this.readDaoSession;
        if (daoSession != null) {
            return daoSession.getLineWalkingBeanDao().queryBuilder().where(LineWalkingBeanDao.Properties.Chapter.eq(str)).list().size();
        }
        return 0;
    }

    public void insertLineWalkingPoint(LineWalkingBean lineWalkingBean) {
        DaoSession daoSession = this.writeDaoSession;
        if (daoSession != null) {
            Log.i(this.TAG, "insertLineWalkingPoint: " + lineWalkingBean.toString());
            this.writeDaoSession.getLineWalkingBeanDao().insert(lineWalkingBean);
        }
    }

    /**
     * An i of 0 returns every point of the chapter, unordered. Any other i returns the i newest by
     * Time, newest first: for times 1 to 5 and an i of 3, that is 5, 4, 3.
     */
    public List<LineWalkingBean> getLineWalkingPoints(String str, int i) {
        ArrayList arrayList = new ArrayList();
        DaoSession daoSession = this.readDaoSession;
        if (daoSession != null) {
            return i == 0 ? daoSession.getLineWalkingBeanDao().queryBuilder().where(LineWalkingBeanDao.Properties.Chapter.eq(str)).list() : daoSession.getLineWalkingBeanDao().queryBuilder().where(LineWalkingBeanDao.Properties.Chapter.eq(str)).orderDesc(LineWalkingBeanDao.Properties.Time).limit(i).list();
        }
        return arrayList;
    }

    /**
     * Uses the same load, then transactional delete, as deleteCameraData.
     */
    public void deleteLineWalkingData(String str) {
        if (this.readDaoSession != null) {
            List<LineWalkingBean> list = this.readDaoSession.getLineWalkingBeanDao().queryBuilder().where(LineWalkingBeanDao.Properties.Chapter.eq(str)).list();
            this.readDaoSession.getLineWalkingBeanDao().deleteInTx(list);
        }
    }

    public int getObstacleNum(String str) {
        DaoSession daoSession = this.readDaoSession;
        if (daoSession != null) {
            return daoSession.getEludeObstacleBeanDao().queryBuilder().where(EludeObstacleBeanDao.Properties.Chapter.eq(str)).list().size();
        }
        return 0;
    }

    public void insertEludeObstaclePoint(EludeObstacleBean eludeObstacleBean) {
        DaoSession daoSession = this.writeDaoSession;
        if (daoSession != null) {
            Log.i(this.TAG, "insertEludeObstaclePoint: " + eludeObstacleBean.toString());
            this.writeDaoSession.getEludeObstacleBeanDao().insert(eludeObstacleBean);
        }
    }

    /**
     * Follows the same rule as getLineWalkingPoints: 0 means all rows, otherwise the i newest.
     */
    public List<EludeObstacleBean> getObstaclePoints(String str, int i) {
        ArrayList arrayList = new ArrayList();
        DaoSession daoSession = this.readDaoSession;
        return daoSession != null ? i == 0 ? daoSession.getEludeObstacleBeanDao().queryBuilder().where(EludeObstacleBeanDao.Properties.Chapter.eq(str)).list() : daoSession.getEludeObstacleBeanDao().queryBuilder().where(EludeObstacleBeanDao.Properties.Chapter.eq(str)).orderDesc(EludeObstacleBeanDao.Properties.Time).limit(i).list() : arrayList;
    }

    public void deleteObstacleData(String str) {
        if (this.readDaoSession != null) {
            List<EludeObstacleBean> list = this.readDaoSession.getEludeObstacleBeanDao().queryBuilder().where(EludeObstacleBeanDao.Properties.Chapter.eq(str)).list();
            this.readDaoSession.getEludeObstacleBeanDao().deleteInTx(list);
        }
    }
}
