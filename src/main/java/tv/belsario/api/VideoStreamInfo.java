/*
 * A mutable stream description that the app fills in for each screen type. Enum setters map null
 * to UNKNOWN or NONE, and the JSON and track setters map null to empty values, so only the URL,
 * licence URL and custom data strings can be null. Track lists are copied on set but returned
 * live: a caller's later changes to its own list do not reach this object, while changes made
 * through a getter do.
 */
package tv.belsario.api;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * How a screen device plays a video: URL, protocol, DRM, the app's custom stream info and the
 * available / current tracks. Supplied by the app's ISmartPlayAdapter per screen type.
 */
public class VideoStreamInfo {

    public enum ScreenProtocol {
        /**
         * Each protocol carries the lower-case string that getValue returns, for example "smooth"
         * for SMOOTH_STREAMING.
         */
        UNKNOWN("unknown"), HLS("hls"), DASH("dash"), SMOOTH_STREAMING("smooth"), MP4("mp4");

        private final String value;

        ScreenProtocol(String value) { this.value = value; }

        public String getValue() { return value; }
    }

    public enum DRM {
        /**
         * NONE is both the default and the fallback for a null argument.
         */
        NONE("none"), WIDEVINE("widevine"), PLAYREADY("playready"), FAIRPLAY("fairplay");

        private final String value;

        DRM(String value) { this.value = value; }

        public String getValue() { return value; }
    }

    private String videoURL;
    /**
     * UNKNOWN until set, and restored by setScreenProtocol(null).
     */
    private ScreenProtocol screenProtocol = ScreenProtocol.UNKNOWN;
    private DRM drm = DRM.NONE;
    /**
     * The licence URL and custom data are free strings kept apart from the DRM choice; nothing
     * ties them to a DRM other than NONE.
     */
    private String drmLicenseURL;
    private String drmCustomData;
    private JSONObject customStreamInfo = new JSONObject();
    private List<VideoTrackInfo> tracks = new ArrayList<>();
    private List<VideoTrackInfo> currentTracks = new ArrayList<>();

    public String getVideoURL() { return videoURL; }

    public void setVideoURL(String videoURL) { this.videoURL = videoURL; }

    public ScreenProtocol getScreenProtocol() { return screenProtocol; }

    public void setScreenProtocol(ScreenProtocol screenProtocol) { this.screenProtocol = screenProtocol != null ? screenProtocol : ScreenProtocol.UNKNOWN; }

    public DRM getDRM() { return drm; }

    public void setDRM(DRM drm) { this.drm = drm != null ? drm : DRM.NONE; }

    public String getDrmLicenseURL() { return drmLicenseURL; }

    public void setDrmLicenseURL(String drmLicenseURL) { this.drmLicenseURL = drmLicenseURL; }

    public String getDrmCustomData() { return drmCustomData; }

    public void setDrmCustomData(String drmCustomData) { this.drmCustomData = drmCustomData; }

    public JSONObject getCustomStreamInfo() { return customStreamInfo; }

    public void setCustomStreamInfo(JSONObject customStreamInfo) { this.customStreamInfo = customStreamInfo != null ? customStreamInfo : new JSONObject(); }

    public List<VideoTrackInfo> getTracks() { return tracks; }

    /**
     * Because the list is copied on set, a list passed here can be reused or cleared by the caller
     * afterwards.
     */
    public void setTracks(List<VideoTrackInfo> tracks) { this.tracks = tracks != null ? new ArrayList<>(tracks) : new ArrayList<VideoTrackInfo>(); }

    public List<VideoTrackInfo> getCurrentTracks() { return currentTracks; }

    public void setCurrentTracks(List<VideoTrackInfo> currentTracks) { this.currentTracks = currentTracks != null ? new ArrayList<>(currentTracks) : new ArrayList<VideoTrackInfo>(); }
}
