package com.bradalio.radio.db;

import java.util.Map;

/**
 * Every DAO below is constructed with this session, and each entity's attach method reads its DAO
 * back through the getters here.
 */
public class DaoSession extends f.b.a.c_2 {

    private final f.b.a.c.a_2 radioStationItemConfig;
    private final f.b.a.c.a_2 lastPlayedStationConfig;
    private final f.b.a.c.a_2 typeStationConfig;
    private final f.b.a.c.a_2 recordRadiostationItemConfig;
    private final f.b.a.c.a_2 localeStationConfig;
    private final f.b.a.c.a_2 bitrateStationConfig;
    private final f.b.a.c.a_2 genreRadioConfig;

    private final RadioStationItemDBDao radioStationItemDao;
    private final LastPlayedStationDBDao lastPlayedStationDao;
    private final TypeStationDBDao typeStationDao;
    private final RecordRadiostationItemDBDao recordRadiostationItemDao;
    private final LocaleStationDBDao localeStationDao;
    private final BitrateStationDBDao bitrateStationDao;
    private final GenreRadioDBDao genreRadioDao;

    /**
     * daoConfigMap must hold an entry for each of the seven DAO classes. A missing key makes get
     * return null, and the clone call then throws NullPointerException.
     */
    public DaoSession(f.b.a.a.a_2 db, f.b.a.b.d_2 identityScopeType, Map<Class<? extends f.b.a.a_2<?, ?>>, f.b.a.c.a_2> daoConfigMap) {
        super(db);

        // Each config is cloned from its map entry, and the clone, not the shared map entry,
        // receives identityScopeType.
        radioStationItemConfig = daoConfigMap.get(RadioStationItemDBDao.class).clone();
        radioStationItemConfig.a(identityScopeType);

        lastPlayedStationConfig = daoConfigMap.get(LastPlayedStationDBDao.class).clone();
        lastPlayedStationConfig.a(identityScopeType);

        typeStationConfig = daoConfigMap.get(TypeStationDBDao.class).clone();
        typeStationConfig.a(identityScopeType);

        recordRadiostationItemConfig = daoConfigMap.get(RecordRadiostationItemDBDao.class).clone();
        recordRadiostationItemConfig.a(identityScopeType);

        localeStationConfig = daoConfigMap.get(LocaleStationDBDao.class).clone();
        localeStationConfig.a(identityScopeType);

        bitrateStationConfig=daoConfigMap.get(BitrateStationDBDao.class).clone();
        bitrateStationConfig.a(identityScopeType);

        genreRadioConfig=daoConfigMap.get(GenreRadioDBDao.class).clone();
        genreRadioConfig.a(identityScopeType);

        // DAOs are created only after all seven configs are ready, and each DAO gets its own
        // cloned config.
        radioStationItemDao = new RadioStationItemDBDao(radioStationItemConfig, this);
        lastPlayedStationDao = new LastPlayedStationDBDao(lastPlayedStationConfig, this);
        typeStationDao = new TypeStationDBDao(typeStationConfig, this);
        recordRadiostationItemDao = new RecordRadiostationItemDBDao(recordRadiostationItemConfig, this);
        localeStationDao = new LocaleStationDBDao(localeStationConfig, this);

        bitrateStationDao = new BitrateStationDBDao(bitrateStationConfig, this);
        genreRadioDao=new GenreRadioDBDao(genreRadioConfig,this);

        // Entity and DAO names do not line up in two places: StreamEntity is passed with
        // bitrateStationDao, and RadioStation with genreRadioDao.
        a(RadioStationItem.class, radioStationItemDao);
        a(LastPlayedStation.class, lastPlayedStationDao);
        a(TypeStation.class, typeStationDao);
        a(RecordRadiostationItem2.class, recordRadiostationItemDao);
        a(LocaleStation.class, localeStationDao);
        a(StreamEntity.class, bitrateStationDao);
        a(RadioStation.class,genreRadioDao);
    }
    
    /**
     * Runs the same no-argument call on every config. A config added to the constructor must be
     * listed here as well.
     */
    public void clearDaoCaches() {
        radioStationItemConfig.a();
        lastPlayedStationConfig.a();
        typeStationConfig.a();
        recordRadiostationItemConfig.a();
        localeStationConfig.a();
        bitrateStationConfig.a();
        genreRadioConfig.a();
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
