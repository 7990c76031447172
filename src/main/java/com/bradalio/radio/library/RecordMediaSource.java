/*
 * Exposes recorded radio stations as a MusicSource. reload pulls records from recordManager, sorts
 * them by start time, and fills parallel lists plus maps keyed by an id built from each station's
 * URL hash; it also hands the station list to notifier. loadStations clears the collections, runs
 * reload and subscribes for RecordManager callbacks. notifyDataSetChanged rebuilds everything,
 * while onSuccess adds or removes one record. recordManager and notifier must be set before any
 * load, and iterator and getRecord load on demand when their data is empty.
 */
package com.bradalio.radio.library;

import android.support.v4.media.MediaMetadataCompat;

import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.record.RecordRadiostationItem;
import com.bradalio.radio.util.Logger;
import com.bradalio.radio.util.StationRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class RecordMediaSource implements MusicSource, RecordManager.Callback{

    /**
     * Holds the last list read from the manager; reload sorts it in place.
     */
    List<RecordRadiostationItem> records;
    RecordManager recordManager;
    GenreFilter filter;
    StationRepository notifier;

    private ArrayList<MediaMetadataCompat> metadataList = new ArrayList<>();
    private ArrayList<Station> items = new ArrayList<>();

    // media ids grouped by station locale
    private ConcurrentMap<String, HashSet<String>> genreIds = new ConcurrentHashMap<>();
    /**
     * These maps, recordById and genreIds's sets all use one key: the decimal text of the station
     * URL's hashCode, built in addItem.
     */
    private ConcurrentMap<String, MediaMetadataCompat> metadataById = new ConcurrentHashMap<>();
    private ConcurrentMap<String, Station> itemById = new ConcurrentHashMap<>();

    private ConcurrentMap<String, RecordRadiostationItem> recordById = new ConcurrentHashMap<>();
    public RecordMediaSource() {
        RadioApplication.getAppComponent().injectRecordMediaSource(this);
    }

    @Override
    public int loadStations() {
        if(metadataList == null) {
            metadataList = new ArrayList<>();
        } else {
            metadataList.clear();
        }

        if(genreIds == null) {
            genreIds = new ConcurrentHashMap<>();
        } else {
            genreIds.clear();
        }

        if(metadataById == null) {
            metadataById = new ConcurrentHashMap<>();
        } else {
            metadataById.clear();
        }

        if(items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        reload();
        int res = 0;
        if(items != null && items.size() > 0) {
            res = items.size();
        }
        // The subscription is made after the rebuild, on every call, including calls from
        // notifyDataSetChanged.
        recordManager.subscribe(this);
        return res;
    }

    //todo Возможно надо сделать что бы все блоки от iterator until end working in background thread?
    void addItem(RecordRadiostationItem recordRadiostationItem) {
        Station station = recordRadiostationItem.getItem();
        Station.addDefaultBitrates(station);
        // Two records with equal URLs get the same id, so the maps keep only the later one while
        // both lists keep both.
        String mediaId = String.valueOf(station.getUrl().hashCode());
        MediaMetadataCompat metadata = Station.toMediaMetadata(station);
        metadataList.add(metadata);
        items.add(station);
        recordById.put(mediaId, recordRadiostationItem);
        itemById.put(mediaId, station);
        metadataById.put(mediaId, metadata);
        HashSet<String> ids = genreIds.get(station.getLocale());
        if (ids == null) {
            ids = new HashSet<>();
            genreIds.put(station.getLocale(), ids);
        }
        ids.add(mediaId);
    }

    private void removeItem(RecordRadiostationItem recordRadiostationItem) {
        Station station = recordRadiostationItem.getItem();
        String mediaId = String.valueOf(station.getUrl().hashCode());
        MediaMetadataCompat mediaMetadataCompat = metadataById.get(mediaId);
        // Presence is checked through metadataById only, and an unknown id leaves every collection
        // unchanged.
        if (mediaMetadataCompat == null) {
            Logger.debug("ISN_TAG","removeRecordRadioStationItem not found record");
            return;
        }
        itemById.remove(mediaId);
        items.remove(station);
        metadataById.remove(mediaId);
        metadataList.remove(mediaMetadataCompat);
        recordById.remove(mediaId);
        // A locale's set stays in genreIds even after its last id is removed.
        HashSet<String> ids = genreIds.get(station.getLocale());
        if (ids != null) {
            ids.remove(mediaId);
        }
    }

    private synchronized void reload() {
        records = recordManager.getRecordsSynch();
        items.clear();
        recordById.clear();
        metadataList.clear();
        itemById.clear();
        genreIds.clear();
        // The ascending start-time sort fixes the order of items and metadataList; records added
        // later through onSuccess go to the end instead.
        Collections.sort(records, (o1, o2) -> o1.getStartRecord().compareTo(o2.getStartRecord()));
        for(RecordRadiostationItem recordRadiostationItem : records) {
            addItem(recordRadiostationItem);
        }
        // The items list itself is passed, not a new list.
        notifier.replaceStations(items, 1);
    }

    @Override
    public Station getInfo(String id) {
        // Returns null both when the index is empty and when the id is unknown.
        if (itemById.size() == 0) return null;
        return itemById.get(id);
    }

    @Override
    public Iterator<MediaMetadataCompat> iterator() {
        // An empty list triggers a full load, so with no records every call reloads from the
        // manager.
        if(metadataList == null || metadataList.size() == 0) {
            loadStations();
        }
        return metadataList.iterator();
    }

    @Override
    public void clear() {
        // Only ends the subscription; the cached lists and maps are kept.
        recordManager.unsubsribe(this);
    }

    @Override
    public int getSortedWeight() {
        return 200;
    }

    public void updateRecord(RecordRadiostationItem recordUpdate) {
        recordManager.updateRecordRadiostationItem(recordUpdate);
    }

    @Override
    public MediaMetadataCompat getTrack(String mediaId) {
        return metadataById.get(mediaId);
    }

    @Override
    public void load() {
        // Every record is deleted first, so the rebuilt index holds only what the manager still
        // returns.
        recordManager.deleteAllRecord();
        loadStations();
    }

    @Override
    public Set<String> getGenresFor(String key) {
        // Returns the stored set for that locale itself, or null when no station has that locale.
        return genreIds.get(key);
    }

    @Override
    public void removeTrack(String key) {
        RecordRadiostationItem itemToDelete = recordById.get(key);
        if (itemToDelete == null) return;
        // The local maps are not changed here; they change only when onSuccess or
        // notifyDataSetChanged runs.
        recordManager.deleteRecord(itemToDelete, true);
    }

    public RecordRadiostationItem getRecord(String key) {
        // Loads on demand when the index is empty, as iterator does.
        if (recordById.size() == 0) {
            loadStations();
        }

        return recordById.get(key);
    }

    @Override
    public void notifyDataSetChanged(RecordManager.Callback.TypeChange type) {
        // Every change type leads to the same full rebuild.
        loadStations();
    }

    @Override
    public void onError(RecordRadiostationItem recordRadiostationItem, Throwable e) {

    }

    @Override
    public void onSuccess(RecordRadiostationItem recordRadiostationItem) {
        // Statuses other than FORDELETE and SUCCESS are ignored.
        switch (recordRadiostationItem.getStatus()) {
            case FORDELETE:
                removeItem(recordRadiostationItem);
                break;
            case SUCCESS:
                addItem(recordRadiostationItem);
                break;
        }
    }
}
