/*
 * Gives access to one DAO per table for a database and a chosen identity scope. The master's
 * configs are cloned before the scope is set, so sessions with different scopes do not share or
 * change each other's settings. Each DAO is then registered under its entity class, so the
 * session's generic methods find the right DAO for an entity.
 */
package cn.teltevex.abi.bean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
    private final CameraBeanDao cameraBeanDao;
    private final EludeObstacleBeanDao eludeObstacleBeanDao;
    private final LineWalkingBeanDao lineWalkingBeanDao;

    /**
     * Each DAO gets its own copy of the master's config, with the identity scope this session asks
     * for.
     */
    public DaoSession(Database database, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map) {
        super(database);
        // map.get has an entry only for DAOs that DaoMaster registered; for any other DAO it
        // returns null and clone throws.
        DaoConfig cameraBeanDaoConfig = map.get(CameraBeanDao.class).clone();
        cameraBeanDaoConfig.initIdentityScope(identityScopeType);
        DaoConfig eludeObstacleBeanDaoConfig = map.get(EludeObstacleBeanDao.class).clone();
        eludeObstacleBeanDaoConfig.initIdentityScope(identityScopeType);
        DaoConfig lineWalkingBeanDaoConfig = map.get(LineWalkingBeanDao.class).clone();
        lineWalkingBeanDaoConfig.initIdentityScope(identityScopeType);
        this.cameraBeanDao = new CameraBeanDao(cameraBeanDaoConfig, this);
        this.eludeObstacleBeanDao = new EludeObstacleBeanDao(eludeObstacleBeanDaoConfig, this);
        this.lineWalkingBeanDao = new LineWalkingBeanDao(lineWalkingBeanDaoConfig, this);
        // Keyed by entity class, so inserting a CameraBean through the session goes to
        // cameraBeanDao.
        registerDao(CameraBean.class, this.cameraBeanDao);
        registerDao(EludeObstacleBean.class, this.eludeObstacleBeanDao);
        registerDao(LineWalkingBean.class, this.lineWalkingBeanDao);
    }

    public CameraBeanDao getCameraBeanDao() {
        return this.cameraBeanDao;
    }

    public EludeObstacleBeanDao getEludeObstacleBeanDao() {
        return this.eludeObstacleBeanDao;
    }

    public LineWalkingBeanDao getLineWalkingBeanDao() {
        return this.lineWalkingBeanDao;
    }
}
