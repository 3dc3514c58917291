/*
 * Holds the text tracks on offer and the current one, filled either by setters or from a JSON
 * status object given to the constructor. Parsing reads a currentTextTrack object and an
 * availableTextTracks array and builds a SyncTextTrack for each entry; areTracksAvailable reports
 * whether any were found.
 */
package tv.belsario.sync.message;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncTextTrackStatus {

    /**
     * Starts empty so that areTracksAvailable and toString work before anything is parsed.
     */
    private List<SyncTextTrack> availableTracks = new ArrayList<>();
    /**
     * Stays null unless a non-empty currentTextTrack object is parsed or a track is set; toString
     * then prints null.
     */
    private SyncTextTrack currentTextTrack;

    public SyncTextTrackStatus() {

    }

    public SyncTextTrackStatus(JSONObject textTrackStatus) {
        this();
        deserialize(textTrackStatus);
    }

    private void deserialize(JSONObject textTrackStatus) {
        // Both parts are read only when the object has a currentTextTrack key, even if that key's
        // value is not an object; a null argument leaves the status empty.
        if (textTrackStatus != null && textTrackStatus.has("currentTextTrack")) {
            if (textTrackStatus.optJSONObject("currentTextTrack") != null) {
                JSONObject currentTrackJson = textTrackStatus.optJSONObject("currentTextTrack");
                if (currentTrackJson != null && currentTrackJson.length() > 0) {
                    currentTextTrack = new SyncTextTrack(textTrackStatus.optJSONObject("currentTextTrack"));
                }
            }

            if (textTrackStatus.optJSONArray("availableTextTracks") != null) {
                JSONArray tracksJson = textTrackStatus.optJSONArray("availableTextTracks");
                if (tracksJson != null) {
                    for (int i = 0; i < tracksJson.length(); i++) {
                        availableTracks.add(new SyncTextTrack(tracksJson.optJSONObject(i)));
                    }
                }
            }

        }
    }

    public boolean areTracksAvailable() {
        return !availableTracks.isEmpty();
    }

    public void setCurrentTextTrack(SyncTextTrack currentTextTrack) {
        this.currentTextTrack = currentTextTrack;
    }

    public SyncTextTrack getCurrentTextTrack() {
        return currentTextTrack;
    }

    public void setAvailableTracks(List<SyncTextTrack> availableTracks) {
        this.availableTracks = availableTracks;
    }

    public List<SyncTextTrack> getAvailableTracks() {
        return availableTracks;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "availableTracks = %d currentTrack = %s", availableTracks.size(), String.valueOf(currentTextTrack));
    }
}
