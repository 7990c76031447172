/*
 * Holds one radio station row: name, ordering, stream address and format, flags, timestamps and
 * play counters. A DaoSession hands itself to attach, which also fetches the item's DAO; update
 * writes the fields back through that DAO, and getBitrateStations loads the related StreamEntity
 * rows through the session's bitrate DAO on first call and keeps them. Both fail with DaoException
 * until attach has received a non-null session.
 */
package com.bradalio.radio.db;

import java.util.Date;
import java.util.List;

public class RadioStationItem {

    private Long id;
    private String name;
    private Integer sortIndex;
    private String streamUrl;
    private Integer bitrate;
    private String codec;
    private String logoUrl;
    private String description;
    /**
     * The Boolean, Integer and Date fields are boxed and may be null, so callers that unbox them
     * must check first.
     */
    private Boolean hidden;
    private Boolean online;
    private Boolean enabled;
    private Date createdAt;
    private Date updatedAt;
    private Date lastAccessAt;
    /**
     * playCount and duration are primitive, so they default to 0 and can never be null.
     */
    private long playCount;
    private long duration;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RadioStationItemDBDao dao;

    /**
     * Stays null until the first getBitrateStations call fills it; later calls return the same
     * list even if the rows change.
     */
    private List<StreamEntity> bitrateStations;

    public RadioStationItem(){}
    /**
     * Arguments are stored in declaration order; mFlagUrl goes into logoUrl and mCodec into codec.
     */
    public RadioStationItem(Long id, String mName, Integer sortIndex, String streamUrl, Integer bitrate, String mCodec,
                            String mFlagUrl, String description,
                            Boolean hidden, Boolean online, Boolean enabled, Date createdAt, Date updatedAt,
                            Date lastAccessAt, long playCount, long duration){
        this.id=id;
        this.name=mName;
        this.sortIndex=sortIndex;
        this. streamUrl=streamUrl;
        this.bitrate=bitrate;
        this.codec=mCodec;
        this.logoUrl =mFlagUrl;
        this.description=description;
        this.hidden=hidden;
        this.online=online;
        this.enabled=enabled;
        this.createdAt=createdAt;
        this.updatedAt=updatedAt;
        this.lastAccessAt=lastAccessAt;
        this.playCount=playCount;
        this.duration=duration;
    }

    public Boolean getOnline() {
        return online;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears the DAO too, so update throws afterwards.
        dao = daoSession != null ? daoSession.getRadioStationItemDao() : null;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setBitrate(Integer bitrate) {
        this.bitrate = bitrate;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setLastAccessAt(Date lastAccessAt) {
        this.lastAccessAt = lastAccessAt;
    }

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<StreamEntity> getBitrateStations() {
        // Only a call that finds the list still unset goes to the database.
        if (bitrateStations == null) {
            if (daoSession == null) {
                throw new org.greenrobot.greendao.DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, so two threads may both query; the check below
            // keeps whichever list is stored first and drops the other.
            List<StreamEntity> bitrateStationsNew = daoSession.getBitrateStationDao()._queryRadioStationItem_BitrateStations(id);
            synchronized (this) {
                if(bitrateStations == null) {
                    bitrateStations = bitrateStationsNew;
                }
            }
        }
        return bitrateStations;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public String getDescription() {
        return description;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Date getLastAccessAt() {
        return lastAccessAt;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public Long getId() {
        return id;
    }

    public String getStreamUrl() {
        return streamUrl;
    }


    public Integer getSortIndex() {
        return sortIndex;
    }

    public long getDuration() {
        return duration;
    }

    public Integer getBitrate() {
        return bitrate;
    }

    public String getCodec() {
        return codec;
    }

    public String getName() {
        return name;
    }

    public long getPlayCount() {
        return playCount;
    }

    public String getLogoUrl() {
        return logoUrl;
    }



    /**
     * Writes every field back through the DAO set by attach; a detached item throws DaoException
     * before any database access.
     */
    public void update() {
        if (dao == null) {
            throw new org.greenrobot.greendao.DaoException("Entity is detached from DAO context");
        }
        dao.update(this);
    }

}
