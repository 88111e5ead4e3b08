/*
 * Holds one DAO for each of eight entity types over a single database, built from a map of DAO
 * configurations. The constructor clones each config, initializes its identity scope with the
 * requested type, creates the DAO bound to this session and registers it under its entity class so
 * base session methods can look it up by entity. clear empties every identity scope, and each
 * getter returns the same DAO instance for the session's whole life.
 */
package com.syvenix.app.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Each config is this session's own clone, holding the identity scope that clear empties.
     */
    private final DaoConfig dbUserInfoDaoConfig;
    private final DaoConfig dbCompareDaoConfig;
    private final DaoConfig dbCountryDaoConfig;
    private final DaoConfig dbStateDaoConfig;
    private final DaoConfig dbPublicTypeDaoConfig;
    private final DaoConfig dbTypeDaoConfig;
    private final DaoConfig dbLodgingDaoConfig;
    private final DaoConfig dbReligionDaoConfig;

    private final DbUserInfoDao dbUserInfoDao;
    private final DbCompareDao dbCompareDao;
    private final DbCountryDao dbCountryDao;
    private final DbStateDao dbStateDao;
    private final DbPublicTypeDao dbPublicTypeDao;
    private final DbTypeDao dbTypeDao;
    private final DbLodgingDao dbLodgingDao;
    private final DbReligionDao dbReligionDao;

    /**
     * The map needs an entry for each of the eight DAO classes; a missing one yields null and the
     * clone call throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning first means the identity scope set up next lives on this session's copy rather
        // than on the map entry.
        dbUserInfoDaoConfig = daoConfigMap.get(DbUserInfoDao.class).clone();
        dbUserInfoDaoConfig.initIdentityScope(type);

        dbCompareDaoConfig = daoConfigMap.get(DbCompareDao.class).clone();
        dbCompareDaoConfig.initIdentityScope(type);

        dbCountryDaoConfig = daoConfigMap.get(DbCountryDao.class).clone();
        dbCountryDaoConfig.initIdentityScope(type);

        dbStateDaoConfig = daoConfigMap.get(DbStateDao.class).clone();
        dbStateDaoConfig.initIdentityScope(type);

        dbPublicTypeDaoConfig = daoConfigMap.get(DbPublicTypeDao.class).clone();
        dbPublicTypeDaoConfig.initIdentityScope(type);

        dbTypeDaoConfig = daoConfigMap.get(DbTypeDao.class).clone();
        dbTypeDaoConfig.initIdentityScope(type);

        dbLodgingDaoConfig = daoConfigMap.get(DbLodgingDao.class).clone();
        dbLodgingDaoConfig.initIdentityScope(type);

        dbReligionDaoConfig = daoConfigMap.get(DbReligionDao.class).clone();
        dbReligionDaoConfig.initIdentityScope(type);

        // DAOs are created only after all configs are ready; each receives this session.
        dbUserInfoDao = new DbUserInfoDao(dbUserInfoDaoConfig, this);
        dbCompareDao = new DbCompareDao(dbCompareDaoConfig, this);
        dbCountryDao = new DbCountryDao(dbCountryDaoConfig, this);
        dbStateDao = new DbStateDao(dbStateDaoConfig, this);
        dbPublicTypeDao = new DbPublicTypeDao(dbPublicTypeDaoConfig, this);
        dbTypeDao = new DbTypeDao(dbTypeDaoConfig, this);
        dbLodgingDao = new DbLodgingDao(dbLodgingDaoConfig, this);
        dbReligionDao = new DbReligionDao(dbReligionDaoConfig, this);

        // Registration keys each DAO by its entity class, pairing DbUserInfo with DbUserInfoDao
        // and so on.
        registerDao(DbUserInfo.class, dbUserInfoDao);
        registerDao(DbCompare.class, dbCompareDao);
        registerDao(DbCountry.class, dbCountryDao);
        registerDao(DbState.class, dbStateDao);
        registerDao(DbPublicType.class, dbPublicTypeDao);
        registerDao(DbType.class, dbTypeDao);
        registerDao(DbLodging.class, dbLodgingDao);
        registerDao(DbReligion.class, dbReligionDao);
    }
    
    /**
     * Empties only the per-session entity caches; database rows are untouched.
     */
    public void clear() {
        dbUserInfoDaoConfig.getIdentityScope().clear();
        dbCompareDaoConfig.getIdentityScope().clear();
        dbCountryDaoConfig.getIdentityScope().clear();
        dbStateDaoConfig.getIdentityScope().clear();
        dbPublicTypeDaoConfig.getIdentityScope().clear();
        dbTypeDaoConfig.getIdentityScope().clear();
        dbLodgingDaoConfig.getIdentityScope().clear();
        dbReligionDaoConfig.getIdentityScope().clear();
    }

    /**
     * Getters hand out the instances built in the constructor; no new DAO is created per call.
     */
    public DbUserInfoDao getDbUserInfoDao() {
        return dbUserInfoDao;
    }

    public DbCompareDao getDbCompareDao() {
        return dbCompareDao;
    }

    public DbCountryDao getDbCountryDao() {
        return dbCountryDao;
    }

    public DbStateDao getDbStateDao() {
        return dbStateDao;
    }

    public DbPublicTypeDao getDbPublicTypeDao() {
        return dbPublicTypeDao;
    }

    public DbTypeDao getDbTypeDao() {
        return dbTypeDao;
    }

    public DbLodgingDao getDbLodgingDao() {
        return dbLodgingDao;
    }

    public DbReligionDao getDbReligionDao() {
        return dbReligionDao;
    }

}
