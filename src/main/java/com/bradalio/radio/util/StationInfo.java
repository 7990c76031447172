/*
 * Holds one station record read from JSON by Gson, with each field bound to the JSON key named in
 * its @SerializedName. @Expose only matters if the Gson instance excludes fields without it. The
 * class has getters and no setters, so values come only from deserialization. BitrateDto describes
 * one extra stream of the station at a given bitrate.
 */
package com.bradalio.radio.util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StationInfo {
    /**
     * The JSON key is spelled exactly "mListBirate". The list stays null when that key is absent.
     */
    @SerializedName("mListBirate")
    @Expose
    private List<BitrateDto> bitrateList = null;
    @SerializedName("locale")
    @Expose
    private String locale;
    @SerializedName("name_station")
    @Expose
    private String name;
    @SerializedName("type_station")
    @Expose
    private String type;
    @SerializedName("url_image_station")
    @Expose
    private String imageUrl;
    @SerializedName("url_station")
    @Expose
    private String streamUrl;
    @SerializedName("comment_station")
    @Expose
    private String comment;
    @SerializedName("id_station")
    @Expose
    private String stationId;
    /**
     * Stays 0 when the key is missing, since it is a primitive int.
     */
    @SerializedName("bitrate")
    @Expose
    private int bitrate;


    public int getBitrate() {
        return bitrate;
    }

    public String getComment() {
        return comment;
    }

    public String getStationId() {
        return stationId;
    }

    public List<BitrateDto> getBitrateList() {
        return bitrateList;
    }

    public String getLocale() {
        return locale;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    /**
     * Being a static nested class, Gson can create it without an enclosing StationInfo instance.
     */
    public static class BitrateDto {
        @SerializedName("bitrate")
        @Expose

        private int bitrate;
        @SerializedName("id_station")
        @Expose
        private String stationId;
        @SerializedName("url_station")
        @Expose
        private String streamUrl;

        public int getBitrate() {
            return bitrate;
        }

        public String getStationId() {
            return stationId;
        }

        public String getStreamUrl() {
            return streamUrl;
        }
    }
}
