/*
 * Builds the per-session DAOs for users, histories and device caches from the master's DaoConfig
 * map. Each config is cloned before its identity scope is set, so sessions do not share entity
 * caches. Each DAO is registered against its entity class so the session's generic entity methods
 * can find it. Only the user and device-cache DAOs have getters.
 */
package com.galdavo.purification.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class PurificationDaoSession extends AbstractDaoSession {

    private final DaoConfig userDaoConfig;
    private final DaoConfig historyDaoConfig;
    private final DaoConfig deviceCacheDaoConfig;

    private final PurificationUserDao userDao;
    private final PurificationHistroyDao historyDao;
    private final DeviceCacheDao deviceCacheDao;

    public PurificationDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Configs must be cloned and scoped before the DAOs below are built, because each DAO
        // takes its config when it is constructed.
        userDaoConfig = daoConfigMap.get(PurificationUserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        historyDaoConfig = daoConfigMap.get(PurificationHistroyDao.class).clone();
        historyDaoConfig.initIdentityScope(type);

        deviceCacheDaoConfig = daoConfigMap.get(DeviceCacheDao.class).clone();
        deviceCacheDaoConfig.initIdentityScope(type);

        userDao = new PurificationUserDao(userDaoConfig, this);
        historyDao = new PurificationHistroyDao(historyDaoConfig, this);
        deviceCacheDao = new DeviceCacheDao(deviceCacheDaoConfig, this);

        registerDao(PurificationUser.class, userDao);
        registerDao(PurificationHistory.class, historyDao);
        registerDao(DeviceCache.class, deviceCacheDao);
    }

    public PurificationUserDao getUserDao() {
        return userDao;
    }

    public DeviceCacheDao getDeviceCacheDao() {
        return deviceCacheDao;
    }

}
