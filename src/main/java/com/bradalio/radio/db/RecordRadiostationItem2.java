package com.bradalio.radio.db;

import java.util.Date;

/**
 * Recording entity. Its class name differs from its DAO, RecordRadiostationItemDBDao, which
 * DaoSession passes along with it.
 */
public class RecordRadiostationItem2 {
    private Long id;
    private String stationName;
    private String fileName;
    private String filePath;
    private Date startedAt;
    private Date endedAt;
    private Long stationId;
    /**
     * Null unless a title is given to the constructor.
     */
    private String title=null;
    /**
     * Primitive, so a record built with the no-argument constructor starts as not completed.
     */
    private boolean completed;
    /**
     * Boxed, so the size may be null until it is set.
     */
    private Long fileSize;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RecordRadiostationItemDBDao dao;
    public RecordRadiostationItem2(){}
    public RecordRadiostationItem2(Long id, String stationName, String fileName, String filePath, Date startedAt,
                                  Date endedAt, Long stationId,String title,boolean completed,Long fileSize){
        this.id=id;
        this.stationName=stationName;
        this.fileName=fileName;
        this.filePath=filePath;
        this.startedAt=startedAt;
        this.endedAt=endedAt;
        this.stationId=stationId;
        this.title=title;
        this.completed=completed;
        this.fileSize=fileSize;
    }

    public Date getEndedAt() {
        return endedAt;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears dao as well.
        dao = daoSession != null ? daoSession.getRecordRadiostationItemDao() : null;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setStartedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    public void setEndedAt(Date endedAt) {
        this.endedAt = endedAt;
    }

    public void setStationId(Long stationId) {
        this.stationId = stationId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getTitle() {
        return title;
    }

    public Long getId() {
        return id;
    }

    public boolean isCompleted() {
        return completed;
    }

    public String getFileName() {
        return fileName;
    }

    public String getStationName() {
        return stationName;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public Long getStationId() {
        return stationId;
    }

    public Date getStartedAt() {
        return startedAt;
    }

}
