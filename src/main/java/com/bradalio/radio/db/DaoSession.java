/*
 * Ties seven greenDAO DAOs to one database session. The constructor clones each DAO's config from
 * the supplied map, sets up its identity scope with the given type, builds the DAO around that
 * config with this session as owner, and registers it under its entity class. Entities reach their
 * DAO through the getters when attach is called, and clearDaoCaches empties every scope at once.
 */
package com.bradalio.radio.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * One config per entity table, each a clone made in the constructor; clearDaoCaches reaches
     * the identity scopes through these references.
     */
    private final DaoConfig radioStationItemConfig;
    private final DaoConfig lastPlayedStationConfig;
    private final DaoConfig typeStationConfig;
    private final DaoConfig recordRadiostationItemConfig;
    private final DaoConfig localeStationConfig;
    private final DaoConfig bitrateStationConfig;
    private final DaoConfig genreRadioConfig;

    /**
     * Built from the configs above with this session as owner; the entity classes' attach methods
     * reach them through the getters below.
     */
    private final RadioStationItemDBDao radioStationItemDao;
    private final LastPlayedStationDBDao lastPlayedStationDao;
    private final TypeStationDBDao typeStationDao;
    private final RecordRadiostationItemDBDao recordRadiostationItemDao;
    private final LocaleStationDBDao localeStationDao;
    private final BitrateStationDBDao bitrateStationDao;
    private final GenreRadioDBDao genreRadioDao;

    /**
     * Every one of the seven DAO classes must be a key in daoConfigMap: a missing key makes get
     * return null and the clone call throw NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning leaves the shared map entry untouched, so the identity scope initialised next
        // belongs to this session's copy.
        radioStationItemConfig = daoConfigMap.get(RadioStationItemDBDao.class).clone();
        radioStationItemConfig.initIdentityScope(identityScopeType);

        lastPlayedStationConfig = daoConfigMap.get(LastPlayedStationDBDao.class).clone();
        lastPlayedStationConfig.initIdentityScope(identityScopeType);

        typeStationConfig = daoConfigMap.get(TypeStationDBDao.class).clone();
        typeStationConfig.initIdentityScope(identityScopeType);

        recordRadiostationItemConfig = daoConfigMap.get(RecordRadiostationItemDBDao.class).clone();
        recordRadiostationItemConfig.initIdentityScope(identityScopeType);

        localeStationConfig = daoConfigMap.get(LocaleStationDBDao.class).clone();
        localeStationConfig.initIdentityScope(identityScopeType);

        bitrateStationConfig=daoConfigMap.get(BitrateStationDBDao.class).clone();
        bitrateStationConfig.initIdentityScope(identityScopeType);

        genreRadioConfig=daoConfigMap.get(GenreRadioDBDao.class).clone();
        genreRadioConfig.initIdentityScope(identityScopeType);

        // The configs must be ready before this point, since each DAO is constructed from its
        // config.
        radioStationItemDao = new RadioStationItemDBDao(radioStationItemConfig, this);
        lastPlayedStationDao = new LastPlayedStationDBDao(lastPlayedStationConfig, this);
        typeStationDao = new TypeStationDBDao(typeStationConfig, this);
        recordRadiostationItemDao = new RecordRadiostationItemDBDao(recordRadiostationItemConfig, this);
        localeStationDao = new LocaleStationDBDao(localeStationConfig, this);

        bitrateStationDao = new BitrateStationDBDao(bitrateStationConfig, this);
        genreRadioDao=new GenreRadioDBDao(genreRadioConfig,this);

        // Registration maps each entity class to its DAO, so the generic entity methods of
        // AbstractDaoSession pick the DAO by the object's class; for example a RecordEntity goes
        // to recordRadiostationItemDao and a RadioStation to genreRadioDao.
        registerDao(RadioStationItem.class, radioStationItemDao);
        registerDao(LastPlayedStation.class, lastPlayedStationDao);
        registerDao(TypeStation.class, typeStationDao);
        registerDao(RecordEntity.class, recordRadiostationItemDao);
        registerDao(LocaleStation.class, localeStationDao);
        registerDao(StreamEntity.class, bitrateStationDao);
        registerDao(RadioStation.class,genreRadioDao);
    }
    
    /**
     * Empties the identity scope of each of the seven configs, so entities loaded afterwards are
     * read again from the database instead of being served from the cache.
     */
    public void clearDaoCaches() {
        radioStationItemConfig.clearIdentityScope();
        lastPlayedStationConfig.clearIdentityScope();
        typeStationConfig.clearIdentityScope();
        recordRadiostationItemConfig.clearIdentityScope();
        localeStationConfig.clearIdentityScope();
        bitrateStationConfig.clearIdentityScope();
        genreRadioConfig.clearIdentityScope();
    }

    public BitrateStationDBDao getBitrateStationDao() {
        return bitrateStationDao;
    }

    public GenreRadioDBDao getGenreRadioDao() {
        return genreRadioDao;
    }

    public LastPlayedStationDBDao getLastPlayedStationDao() {
        return lastPlayedStationDao;
    }

    public LocaleStationDBDao getLocaleStationDao() {
        return localeStationDao;
    }

    public RadioStationItemDBDao getRadioStationItemDao() {
        return radioStationItemDao;
    }

    public RecordRadiostationItemDBDao getRecordRadiostationItemDao() {
        return recordRadiostationItemDao;
    }

    public TypeStationDBDao getTypeStationDao() {
        return typeStationDao;
    }
}
