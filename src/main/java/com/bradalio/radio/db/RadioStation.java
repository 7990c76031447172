package com.bradalio.radio.db;

/**
 * Entity whose DAO comes from getGenreRadioDao, the DAO that DaoSession passes along with this
 * class.
 */
public class RadioStation {

    private Long id;
    private String name;
    private String url;

    private Boolean favorite;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GenreRadioDBDao genreRadioDao;

    public RadioStation(){}

    public RadioStation(Long id, String name,String url,Boolean favorite){
        this.id=id;
        this.name=name;
        this.url=url;
        this.favorite=favorite;
    }


    public String getUrl() {
        return url;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        // Passing null detaches the entity: the DAO reference is cleared too, so a later update()
        // throws.
        this.daoSession = daoSession;
        genreRadioDao = daoSession != null ? daoSession.getGenreRadioDao() : null;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Boolean getFavorite() {

        return favorite;
    }

    /**
     * Updates this entity through its DAO.
     * Entity must attached to an entity context.
     */
    public void update() {
        // Fails when attach was never called or was last called with null.
        if (genreRadioDao == null) {
            throw new org.greenrobot.greendao.DaoException("Entity is detached from DAO context");
        }
        genreRadioDao.update(this);
    }

}
