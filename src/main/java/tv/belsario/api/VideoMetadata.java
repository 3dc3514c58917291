/*
 * A plain mutable bean that the app fills in for the SDK. String fields may stay null, but the
 * custom metadata and the cue point list are never null, because their setters swap null for an
 * empty value. Collections are stored and returned as the same objects, so edits made through a
 * getter change this metadata.
 */
package tv.belsario.api;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Metadata of an app video that the app's ISmartPlayAdapter supplies: the GUID the TV uses to ask
 * for the video again, its titles, image, live flag and custom metadata.
 */
public class VideoMetadata {

    private String guid;
    private String title;
    private String subtitle;
    private String description;
    private String imageURL;
    /**
     * Both flags default to false until set.
     */
    private boolean live;
    private boolean authenticationRequired;
    private JSONObject customMetadata = new JSONObject();
    /**
     * Starts empty, so a video with no cue points has an empty list rather than null.
     */
    private List<Long> cuePoints = new ArrayList<>();

    /**
     * Null until set; nothing here checks that a GUID was provided.
     */
    public String getGUID() { return guid; }

    public void setGUID(String guid) { this.guid = guid; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getSubtitle() { return subtitle; }

    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getImageURL() { return imageURL; }

    public void setImageURL(String imageURL) { this.imageURL = imageURL; }

    public boolean isLive() { return live; }

    public void setLive(boolean live) { this.live = live; }

    public boolean isAuthenticationRequired() { return authenticationRequired; }

    public void setAuthenticationRequired(boolean authenticationRequired) { this.authenticationRequired = authenticationRequired; }

    public JSONObject getCustomMetadata() { return customMetadata; }

    public void setCustomMetadata(JSONObject customMetadata) { this.customMetadata = customMetadata != null ? customMetadata : new JSONObject(); }

    /** Ad cue points, in milliseconds. */
    public List<Long> getCuePoints() { return cuePoints; }

    public void setCuePoints(List<Long> cuePoints) { this.cuePoints = cuePoints != null ? cuePoints : new ArrayList<Long>(); }

    @Override
    public String toString() {
        // Only the GUID, title and live flag appear; subtitle, description, image and custom data
        // are left out of log output.
        return "VideoMetadata{guid=" + guid + ", title=" + title + ", live=" + live + "}";
    }
}
