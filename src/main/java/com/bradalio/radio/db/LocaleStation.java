package com.bradalio.radio.db;

import java.util.List;

public class LocaleStation {

    private Long id;
    private String name;
    private String code;
    
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient LocaleStationDBDao dao;

    /**
     * Cached result of getItems. It stays null until the first call and is never reassigned by
     * this class after that.
     */
    private List<RadioStationItem> items;

    public LocaleStation(){}
    
    public LocaleStation(Long id, String name, String code){
        this.id=id;
        this.name = name;
        this.code=code;
    }

    public String getCode() {
        return code;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        dao = daoSession != null ? daoSession.getLocaleStationDao() : null;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }


    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<RadioStationItem> getItems() {
        // The query runs outside the lock, so two threads may both query. Only the first list
        // stored is kept, and both callers return it. An attached session is needed only on the
        // first call; once cached, the list is returned even after detaching.
        if (items == null) {
            if (daoSession == null) {
                throw new org.greenrobot.greendao.DaoException("Entity is detached from DAO context");
            }
            List<RadioStationItem> itemsNew = daoSession.getRadioStationItemDao()._queryLocaleStation_Items(id);
            synchronized (this) {
                if(items == null) {
                    items = itemsNew;
                }
            }
        }
        return items;
    }

}
