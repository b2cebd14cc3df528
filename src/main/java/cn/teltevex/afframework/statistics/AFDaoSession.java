/*
 * Holds one BehaviorLogDao and one DownloadDao bound to a single opened database. Each DAO gets
 * its own clone of the master's config with a fresh identity scope of the requested type. Caches
 * are therefore per session and are never shared with other sessions from the same AFDaoMaster.
 */
package cn.teltevex.afframework.statistics;

import android.database.sqlite.SQLiteDatabase;

import cn.teltevex.afframework.network.dao.DownloadDao;
import cn.teltevex.afframework.network.entity.DownloadEntity;
import cn.teltevex.afframework.statistics.behaviorlog.BehaviorLogDao;
import cn.teltevex.afframework.statistics.behaviorlog.BehaviorLogEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session holding the behavior log and download DAOs.
*/
public class AFDaoSession extends AbstractDaoSession {

    private final DaoConfig behaviorConfig;

    private final BehaviorLogDao behaviorLogDao;

    private final DaoConfig downloadConfig;

    private final DownloadDao downloadDao;

    public AFDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get() is null if AFDaoMaster did not register this class, and clone() then throws;
        // cloning keeps this session's cache out of the master's shared config.
        behaviorConfig = daoConfigMap.get(BehaviorLogDao.class).clone();
        behaviorConfig.initIdentityScope(type);

        behaviorLogDao = new BehaviorLogDao(behaviorConfig, this);

        // Maps the entity class to its DAO so the base session's generic insert, load and delete
        // calls can find it.
        registerDao(BehaviorLogEntity.class, behaviorLogDao);

        downloadConfig = daoConfigMap.get(DownloadDao.class).clone();
        downloadConfig.initIdentityScope(type);

        downloadDao = new DownloadDao(downloadConfig, this);

        registerDao(DownloadEntity.class, downloadDao);
    }

    /**
     * Empties both caches so later loads build fresh objects from the database.
     */
    public void clear() {
        behaviorConfig.getIdentityScope().clear();
        downloadConfig.getIdentityScope().clear();
    }

    public BehaviorLogDao getBehaviorLogDao() {
        return behaviorLogDao;
    }

    public DownloadDao getDownloadDao() {
        return downloadDao;
    }
}
