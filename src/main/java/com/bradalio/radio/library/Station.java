/*
 * Describes one radio station as a Serializable object whose fields @SerializedName ties to JSON
 * keys, while the transient playState and cachedTitle are left out of both Java serialization and
 * Gson. fromDto builds a Station from a StationInfo, toMediaMetadata turns one into media-session
 * metadata, and the copy constructor duplicates one. Its Bitrate list holds alternate streams, and
 * addDefaultBitrates fills in three when the list is empty. Genre names must match the enum
 * constants exactly for fromDto to accept a station.
 */
package com.bradalio.radio.library;

import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.bradalio.radio.util.StationInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Radio station description.
 */
public class Station implements Serializable {
    /**
     * Transient, so after Java deserialization it is null; only the String-based constructors set
     * it to NONE.
     */
    private transient PlaybackState playState;
    @SerializedName("Name")
    String name;
    @SerializedName("IDStation")
    String id;
    @SerializedName("URLStation")
    private String url;
    @SerializedName("MainBitrate")
    private int mainBitrate = 0;

    @SerializedName("Comment")
    String comment;
    /**
     * Boxed, so setSourceId can make it null.
     */
    @SerializedName("idSource")
    Integer sourceId = 0;
    /**
     * Transient and only carried over by the copy constructor.
     */
    transient private String cachedTitle = "";
    @SerializedName("Type")
    Genre genre;
    @SerializedName("Locale")
    String locale;
    @SerializedName("LocalRecord")
    private boolean localRecord;
    @SerializedName("LocalImage")
    private boolean localImage;
    @SerializedName("URLImageStation")
    private String imageUrl;
    @SerializedName("favoriteStation")
    private boolean favorite;
    @SerializedName("stationAddManual")
    private boolean manual;
    /**
     * Starts true unless the source data says otherwise.
     */
    @SerializedName("aliveStation")
    private boolean alive = true;
    @SerializedName("stationChanged")
    private boolean changed;
    @SerializedName("date")
    private Date date;
    /**
     * Starts empty, with room for 4 entries; setBitrates turns a null argument into an empty list.
     */
    @SerializedName("bitrates")
    private ArrayList<Bitrate> bitrates = new ArrayList<>(4);
    @SerializedName("startRecord")
    private Date recordStart = null;
    @SerializedName("endRecord")
    private Date recordEnd = null;
    /**
     * Values are arbitrary objects; the copy constructor copies the map but not the values.
     */
    @SerializedName("exraInfo")
    private HashMap<String, Object> extraInfo = new HashMap<>();

    /**
     * Empty name, URL and comment, with genre Spoken and playState NONE from the chained
     * constructor.
     */
    public Station() {
        this("", "", "");
    }

    /**
     * Конструктор для клонирования обьекта
     * @param theCopy
     */
    public Station(Station theCopy) {
        this.name = theCopy.name;
        this.id = theCopy.id;
        this.url = theCopy.url;
        this.mainBitrate = theCopy.mainBitrate;
        this.comment = theCopy.comment;
        this.sourceId = theCopy.sourceId;
        this.cachedTitle = theCopy.cachedTitle;
        this.genre = theCopy.genre;
        this.locale = theCopy.locale;
        this.localRecord = theCopy.localRecord;
        this.localImage = theCopy.localImage;
        this.imageUrl = theCopy.imageUrl;
        this.favorite = theCopy.favorite;
        this.manual = theCopy.manual;
        this.changed = theCopy.changed;
        // Date objects are shared with the source, not copied, so changing one through either
        // station changes both.
        this.date = theCopy.date;
        this.playState = theCopy.playState;
        this.alive = theCopy.alive;
        this.recordStart = theCopy.recordStart;
        this.recordEnd = theCopy.recordEnd;
        this.extraInfo = new HashMap<>(theCopy.extraInfo);
        // Each Bitrate is rebuilt into this station's fresh list, so later edits to either list do
        // not affect the other.
        for(Station.Bitrate bt : theCopy.getBitrates()) {
            this.getBitrates().add(new Station.Bitrate(bt.getRecordId(), bt.getBitrate(), bt.getUrl()));
        }
    }

    /**
     * Every other non-copy constructor chains down to this one, which sets genre Spoken and
     * playState NONE before callers higher up the chain override them.
     */
    public Station(String name, String url, String comment) {
        this.name = name;
        this.url = url;
        this.comment = comment;
        this.genre = Genre.Spoken;
        this.playState = PlaybackState.NONE;
    }

    /**
     * Chains through the five-, four- and three-argument constructors, then sets imageUrl,
     * mainBitrate and id.
     */
    public Station(String name,
                   String id,
                   String url,
                   int mainBitrate,
                   String comment,
                   Genre type,
                   String locale,
                   String imageUrl) {
        this(name, url, comment, type, locale);
        this.imageUrl = imageUrl;
        this.mainBitrate = mainBitrate;
        this.id = id;
    }

    public Station(String name, String url, String comment, Genre genre) {
        this(name, url, comment);
        this.genre = genre;
    }

    public Station(String name, String url, String comment, Genre genre, String locale) {
        this(name, url, comment, genre);
        this.locale = locale;
    }

    public ArrayList<Bitrate> getBitrates() {
        return this.bitrates;
    }

    public void setSourceId(Integer sourceId) {
        this.sourceId = sourceId;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A non-null list is stored as given, so later changes the caller makes to it show up in this
     * station.
     */
    public void setBitrates(ArrayList<Bitrate> bitrates) {
        if(bitrates == null) {
            this.bitrates = new ArrayList<>();
        }
        else {
            this.bitrates = bitrates;
        }
    }

    public void setRecordEnd(Date recordEnd) {
        this.recordEnd = recordEnd;
    }

    public void setLocalImage(boolean localImage) {
        this.localImage = localImage;
    }

    public String getComment() {
        return this.comment;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecordStart(Date recordStart) {
        this.recordStart = recordStart;
    }

    public void setLocalRecord(boolean localRecord) {
        this.localRecord = localRecord;
    }

    public Date getDate() {
        return this.date;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public Date getRecordEnd() {
        return this.recordEnd;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return this.id;
    }

    public Integer getSourceId() {
        return this.sourceId;
    }

    public String getLocale() {
        return this.locale;
    }

    public int getMainBitrate() {
        return this.mainBitrate;
    }

    public String getName() {
        return this.name;
    }

    public Date getRecordStart() {
        return this.recordStart;
    }

    public Genre getGenre() {
        return this.genre;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public boolean isManual() {
        return this.manual;
    }

    public boolean isChanged() {
        return this.changed;
    }

    /**
     * @param theSrc - исходник
     * @return - метаданные станции для медиасессии
     */
    public static MediaMetadataCompat toMediaMetadata(Station theSrc) {
        String title = theSrc.getName();
        String album = theSrc.getComment();
        String author = theSrc.getComment();
        String description = theSrc.getComment();
        int duration = Integer.MAX_VALUE; // Stream
        String genreStr = theSrc.getGenre().name();
        String source = theSrc.getUrl();
        String imageUrl = (theSrc.getImageUrl());
        String mediaId = String.valueOf(source.hashCode());
        String stationId = theSrc.getId();

        final long trackNumber = 1;
        final long totalTrackCount = 1;
        long countBitrates = theSrc.getBitrates().size();

        // With no bitrates both strings stay null; with one entry of 128 at URL u they are "128"
        // and "u" with no separator.
        String bitrates = null;
        String uris = null;
        for (Bitrate itemBitrate : theSrc.getBitrates()) {
            if (bitrates == null) {
                bitrates = itemBitrate.getBitrate().toString();
                uris = itemBitrate.getUrl();
            }
            else {
                bitrates += "\u00a7" + itemBitrate.getBitrate().toString();
                uris += "\u00a7" + itemBitrate.getUrl();
            }
        }

        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString("__SOURCE__", source)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, author)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, description)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, genreStr)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, imageUrl)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString("com.bradalio.radio.METADATA_KEY_NAME_STREAM", title)
                .putString("__BRADALIO_ID_STATION__", stationId)
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, trackNumber)
                .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, totalTrackCount)
                .putLong("__COUNT_TRACK_BITRATES__", countBitrates)
                .putString("__TRACK_BITRATES__", bitrates)
                .putString("__TRACK_BITRATES_SOURCE__", uris)
                .build();
    }

    /**
     * Genre.valueOf needs the exact constant name: "Rock" works, while "rock" or a null type
     * throws, is caught, logs, and makes the method return null. A bitrate of 0 becomes 128, so
     * entries of 0 and 64 are stored as 128 and 64.
     */
    public static Station fromDto(StationInfo theSrc) {
        Station result;
        try {
            result = new Station(theSrc.getName(), theSrc.getStationId(),
                    theSrc.getStreamUrl(), theSrc.getBitrate(),
                    theSrc.getComment(), Genre.valueOf(theSrc.getType()),
                    theSrc.getLocale(), theSrc.getImageUrl());
            // With no list in the source, bitrates stays empty.
            if(theSrc.getBitrateList() != null && theSrc.getBitrateList().size() > 0) {
                for(StationInfo.BitrateDto bt : theSrc.getBitrateList()) {
                    int btr = bt.getBitrate() == 0 ? 128 : bt.getBitrate();
                    result.getBitrates().add(new Station.Bitrate(
                            bt.getStationId(),
                            btr,
                            bt.getStreamUrl()));
                }
            }
        }
        catch (Exception e) {
            result = null;
            Log.e("ISN_TAG", "count station: " + e.toString());
        }
        return result;
    }

    /**
     * Adds 32, 64 and 128, each using the station's own id and URL; a station that already has
     * bitrates is left unchanged.
     */
    public static void addDefaultBitrates(Station theSrc) {
        if(theSrc.getBitrates() == null || theSrc.getBitrates().size() == 0) {
            theSrc.getBitrates().add(new Bitrate(theSrc.getId(), 32, theSrc.getUrl()));
            theSrc.getBitrates().add(new Bitrate(theSrc.getId(), 64, theSrc.getUrl()));
            theSrc.getBitrates().add(new Bitrate(theSrc.getId(), 128, theSrc.getUrl()));
        }
    }

    /**
     * One alternate stream of a station: its bitrate, record id and URL; Serializable so it is
     * stored with the Station in the cached file.
     */
    public static class Bitrate implements Serializable {
        @SerializedName("Bitrate")
        private Integer bitrate;
        @SerializedName("IDRecord")
        private String recordId;
        @SerializedName("Urlstation")
        private String url;

        public Bitrate(String recordId, Integer bitrate, String url) {
            this.recordId = recordId;
            this.bitrate = bitrate;
            this.url = url;
        }

        public Integer getBitrate() {
            return bitrate;
        }

        public String getRecordId() {
            return recordId;
        }

        public String getUrl() {
            return url;
        }
    }

    public enum PlaybackState {
        NONE,
        PREPARE,
        PLAYING,
        PAUSE
    }

    /**
     * Возможные жанры радиостанций
     */

    public enum Genre {
        Pop, Rock, Punk, Dance, Electronic, Relax, Rap, Reggae, Jazz, Instrumental,
        Retro, Shanson, MusicWorld, Spoken, Humor, Children, UserStyle, Tales, Songs, Nanny,
        RadioStations, Auditions, Cartoons, RadioForParents;
        /**
         * Filled once in the static block from values(); get returns null for an unknown or
         * differently cased name, where valueOf would throw.
         */
        private static final Map<String, Genre> lookup = new HashMap<>();

        static {
            for(Genre type : Genre.values()) {
                lookup.put(type.name(), type);
            }
        }

        public static Genre get(String name) {
            return lookup.get(name);
        }
    }
}
