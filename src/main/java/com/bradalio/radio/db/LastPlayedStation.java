package com.bradalio.radio.db;

import java.util.Date;

public class LastPlayedStation {
    private Long id;
    private String name;
    private Date playedAt;
    
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient LastPlayedStationDBDao dao;

    public LastPlayedStation(){}
    /**
     * Parameter order is id, playedAt, name, which differs from the field order.
     */
    public LastPlayedStation(Long id, Date playedAt, String mName){
        this.id = id;
        this.playedAt=playedAt;
        this.name = mName;
    }


    public Date getPlayedAt() {
        return playedAt;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves dao null, so update() then throws.
        dao = daoSession != null ? daoSession.getLastPlayedStationDao() : null;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayedAt(Date playedAt) {
        this.playedAt = playedAt;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }



    /**
     * Updates this entity through its DAO.
     * Entity must attached to an entity context.
     */

    public void update() {
        // Throws unless attach was last called with a non-null session.
        if (dao == null) {
            throw new org.greenrobot.greendao.DaoException("Entity is detached from DAO context");
        }
        dao.update(this);
    }

}
