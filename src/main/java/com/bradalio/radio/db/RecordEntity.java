/*
 * Holds one recording's file names, start and end times, planned length, folder choice and station
 * id. RecordRadiostationItemDBDao reads and writes it through the ten-argument constructor, the
 * getters and the setters. attach links it to a DaoSession and that session's DAO for this type.
 */
package com.bradalio.radio.db;

import java.util.Date;

/**
 * Recording entity. Its class name differs from its DAO, RecordRadiostationItemDBDao, which
 * DaoSession passes along with it.
 */
public class RecordEntity {
    /**
     * Null until set, and after an insert the DAO writes the new row id here.
     */
    private Long id;
    private String streamFileName;
    private String headerFileName;
    private String logoFileName;
    /**
     * Both dates are stored by the DAO as milliseconds since the epoch.
     */
    private Date startedAt;
    private Date endedAt;
    private Long scheduledDuration;
    /**
     * Null unless a folder is given to the constructor.
     */
    private String storageFolder=null;
    /**
     * Primitive, so a record built with the no-argument constructor starts with externalDir false.
     */
    private boolean externalDir;
    /**
     * Boxed, so the station id may be null until it is set.
     */
    private Long stationId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RecordRadiostationItemDBDao dao;
    /**
     * Leaves id null, so an insert lets the database assign it.
     */
    public RecordEntity(){}
    /**
     * Parameter order matches the DAO's column order, so readEntity can build a record from one
     * cursor row in a single call.
     */
    public RecordEntity(Long id, String streamFileName, String headerFileName, String logoFileName, Date startedAt,
                                  Date endedAt, Long scheduledDuration,String storageFolder,boolean externalDir,Long stationId){
        this.id=id;
        this.streamFileName=streamFileName;
        this.headerFileName=headerFileName;
        this.logoFileName=logoFileName;
        this.startedAt=startedAt;
        this.endedAt=endedAt;
        this.scheduledDuration=scheduledDuration;
        this.storageFolder=storageFolder;
        this.externalDir=externalDir;
        this.stationId=stationId;
    }

    public Date getEndedAt() {
        return endedAt;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        // Both fields are transient, so the link to the session is not kept when the object is
        // serialized.
        this.daoSession = daoSession;
        // A null session clears dao as well.
        dao = daoSession != null ? daoSession.getRecordRadiostationItemDao() : null;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStreamFileName(String streamFileName) {
        this.streamFileName = streamFileName;
    }

    public void setHeaderFileName(String headerFileName) {
        this.headerFileName = headerFileName;
    }

    public void setLogoFileName(String logoFileName) {
        this.logoFileName = logoFileName;
    }

    public void setStartedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    public void setEndedAt(Date endedAt) {
        this.endedAt = endedAt;
    }

    public void setScheduledDuration(Long scheduledDuration) {
        this.scheduledDuration = scheduledDuration;
    }

    public void setStorageFolder(String storageFolder) {
        this.storageFolder = storageFolder;
    }

    /**
     * The DAO stores this as 1 or 0 in a NOT NULL column.
     */
    public void setExternalDir(boolean externalDir) {
        this.externalDir = externalDir;
    }

    public String getLogoFileName() {
        return logoFileName;
    }

    public void setStationId(Long stationId) {
        this.stationId = stationId;
    }

    public String getStorageFolder() {
        return storageFolder;
    }

    public Long getId() {
        return id;
    }

    public boolean isExternalDir() {
        return externalDir;
    }

    public String getHeaderFileName() {
        return headerFileName;
    }

    public String getStreamFileName() {
        return streamFileName;
    }

    /**
     * Returns null when the stored column was NULL.
     */
    public Long getStationId() {
        return stationId;
    }

    public Long getScheduledDuration() {
        return scheduledDuration;
    }

    public Date getStartedAt() {
        return startedAt;
    }

}
