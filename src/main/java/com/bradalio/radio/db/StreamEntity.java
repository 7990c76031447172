/*
 * Plain data holder for one stream row: its id, idRecord, bitrate, URL and the id of the station
 * it belongs to, set through the constructor or setters. attach stores the session and derives the
 * DAO from it.
 */
package com.bradalio.radio.db;

/**
 * One stream (bitrate and URL) of a RadioStationItem, copied from a Station.Bitrate; its DAO is
 * BitrateStationDBDao, which DaoSession passes along with this class.
 */
public class StreamEntity {

    private Long id;
    private String idRecord;
    private Integer bitrate;
    private String url;
    private Long radioStationItemId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BitrateStationDBDao dao;

    public StreamEntity() {}

    /**
     * Arguments are stored exactly as given, with no checks, so any of them may be null.
     */
    public StreamEntity(Long id, String idRecord, Integer bitrate, String url, Long radioStationItemId) {
        this.id = id;
        this.idRecord = idRecord;
        this.bitrate = bitrate;
        this.url = url;
        this.radioStationItemId = radioStationItemId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears both the session and the DAO, so an instance can be detached by
        // calling attach(null).
        dao = daoSession != null ? daoSession.getBitrateStationDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIdRecord() {
        return idRecord;
    }

    public void setIdRecord(String idRecord) {
        this.idRecord = idRecord;
    }

    public Integer getBitrate() {
        return bitrate;
    }

    public void setBitrate(Integer bitrate) {
        this.bitrate = bitrate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getRadioStationItemId() {
        return radioStationItemId;
    }

    public void setRadioStationItemId(Long radioStationItemId) {
        this.radioStationItemId = radioStationItemId;
    }

}
