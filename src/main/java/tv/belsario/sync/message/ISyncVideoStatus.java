/*
 * Gives getter and setter pairs for the playing video's state, plus may methods that answer which
 * controls are allowed.
 */
package tv.belsario.sync.message;

/**
 * The video status part of a Sync message: playback state, position, volume, tracks and the
 * controls the receiver allows.
 */
public interface ISyncVideoStatus {

    String getGUID();

    void setGUID(String guid);

    String getVideoStatus();

    void setVideoStatus(String videoStatus);

    long getVideoDuration();

    void setVideoDuration(long videoDuration);

    long getVideoPosition();

    void setVideoPosition(long videoPosition);

    int getVolumeLevel();

    void setVolumeLevel(int volLevel);

    void setClosedCaptions(SyncTextTrackStatus syncTextTrackStatus);

    SyncTextTrackStatus getClosedCaptions();

    void setAudioTracks(SyncAudioTrackStatus syncAudioTrackStatus);

    SyncAudioTrackStatus getAudioTracks();

    boolean isLive();

    void setIsLive(boolean isLive);

    boolean isDVRSupported();

    void setIsDVRSupported(boolean isDVRSupported);

    /**
     * Capabilities are set only as one int, while the permissions are read through the may methods
     * below, which have no setters of their own.
     */
    int getCapabilities();

    void setCapabilities(int capabilities);

    boolean mayPlayPause();

    boolean maySeekForward();

    boolean maySeekBackward();

    boolean mayShowCaptions();

    boolean mayAdjustVolume();
}
