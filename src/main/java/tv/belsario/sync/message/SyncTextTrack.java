/*
 * Describes one text track of the screen's video status. It is built either from plain values or
 * from a JSON object, and it is read-only after construction.
 */
package tv.belsario.sync.message;

import org.json.JSONObject;

/**
 * One closed-caption (text) track as the screen reports it in its video status.
 */
public class SyncTextTrack {

    /** Stays -1 when the JSON is null or has no "screenTrackId" key. */
    private long trackId = -1;
    /**
     * Stays null when the JSON has no "languageCode" key.
     */
    private String languageCode;

    /**
     * Takes both values exactly as given, with no checks.
     */
    public SyncTextTrack(long trackId, String languageCode) {
        this.trackId = trackId;
        this.languageCode = languageCode;
    }

    public SyncTextTrack(JSONObject json) {
        if (json != null) {
            // The has() guard keeps trackId at -1 when the key is absent. The optLong default
            // would otherwise turn a missing key into 0.
            if (json.has("screenTrackId")) {
                trackId = json.optLong("screenTrackId");
            }
            if (json.has("languageCode")) {
                // For a present key, optString returns the value as text, so a numeric value
                // becomes its string form.
                languageCode = json.optString("languageCode");
            }
        }
    }

    public long getTrackId() {
        return trackId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    public String toString() {
        return "SyncTextTrack{trackId=" + trackId + ", languageCode=" + languageCode + "}";
    }
}
