/*
 * Gives getter and setter pairs for everything known about one video, from identity and display
 * text to stream, DRM and track data.
 */
package tv.belsario.sync.message;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The video information part of a Sync message.
 */
public interface ISyncVideoInfo {

    String getGUID();

    void setGUID(String guid);

    String getVideoURL();

    void setVideoURL(String url);

    String getTitle();

    void setTitle(String title);

    String getSubTitle();

    void setSubTitle(String subTitle);

    String getVideoDescription();

    void setVideoDescription(String desc);

    String getImageURL();

    void setImageURL(String url);

    boolean isLive();

    void setIsLive(boolean isLive);

    boolean isDVRSupported();

    void setIsDVRSupported(boolean isDVR);

    /**
     * Cuepoints are passed as an ArrayList of Long, and the interface does not fix their unit.
     */
    ArrayList<Long> getCuepoints();

    void setCuepoints(ArrayList<Long> cuepoints);

    /**
     * Custom metadata, stream info and current tracks stay raw JSONObject values, so their keys
     * are not checked at this level.
     */
    JSONObject getCustomMetadata();

    void setCustomMetadata(JSONObject customMetadata);

    String getProtocolType();

    void setProtocolType(String protocolType);

    String getDrmType();

    void setDrmType(String drmType);

    String getDrmLicenseURL();

    void setDrmLicenseURL(String drmLicenseURL);

    String getDrmCustomData();

    void setDrmCustomData(String drmCustomData);

    JSONObject getCustomStreamInfo();

    void setCustomStreamInfo(JSONObject streamInfo);

    JSONObject getCurrentTracks();

    void setCurrentTracks(JSONObject currentTracks);
}
