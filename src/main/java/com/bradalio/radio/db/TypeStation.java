package com.bradalio.radio.db;

import java.util.List;

public class TypeStation {
    private Long id;
    private String name;
    private String code;
    
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TypeStationDBDao dao;

    /**
     * Despite its name, holds the RadioStationItem list that getItems loads for this type; null
     * until first loaded.
     */
    private List<RadioStationItem> types;

    public TypeStation(){}
    
    public TypeStation(Long id,String name,String code){
        this.id=id;
        this.name=name;
        this.code=code;
    }

    public String getCode() {
        return code;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        dao = daoSession != null ? daoSession.getTypeStationDao() : null;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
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


    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<RadioStationItem> getItems() {
        // The query by this type's id runs outside the lock, so concurrent first calls may both
        // query, and the first list stored is the one kept. Detaching later does not clear the
        // cached list.
        if (types == null) {
            if (daoSession == null) {
                throw new org.greenrobot.greendao.DaoException("Entity is detached from DAO context");
            }
            List<RadioStationItem> typesNew = daoSession.getRadioStationItemDao()._queryTypeStation_Items(id);
            synchronized (this) {
                if(types == null) {
                    types = typesNew;
                }
            }
        }
        return types;
    }

}
