/*
 * Extends the video message with a player's live state: playback status, position and duration,
 * volume, caption and audio track status, a capability bit mask and the state of any ad being
 * played. It declares its own GUID, live and DVR fields, which hide the inherited ones, so its
 * overriding accessors and the inherited ones keep separate values. toString adds the GUID and
 * status to the base summary, then position over duration and ad progress when those are known.
 */
package tv.belsario.sync.message;

import tv.belsario.utils.StringUtils;

/**
 * Subclass representing a message in the video sub-protocol
 *
 */
public class VideoStatusMessage extends VideoInfoMessage implements ISyncVideoStatus, ISyncAdStatus {

    // Instance variables
    // ------------------------------------------------------------------------
    private String mGUID;
    private String mVideoStatus;
    private long   mVideoDuration;
    private long   mVideoPosition;
    /**
     * Starts at 100; the setter accepts any int with no range check.
     */
    private int    mVolumeLevel;
    private SyncTextTrackStatus mSyncTextTrackStatus;
    private SyncAudioTrackStatus mSyncAudioTrackStatus;
    private boolean mIsLive;
    private boolean mIsDVRSupported;
    /**
     * Bit mask of allowed player actions, read by the may... methods: 1 play/pause, 2 seek
     * forward, 4 seek backward, 8 captions, 0x10 volume. The constructor leaves it at 0, so every
     * may... method returns false until it is set.
     */
    private int mCapabilities;

    private boolean mHasAd;
    private String mAdID;
    private String mAdStatus;
    private long mAdPosition;
    private long mAdDuration;
    /**
     * Starts at -1 rather than 0, so the default can be told apart from quartile 0.
     */
    private int mAdQuartile;

    // Constructor
    // ------------------------------------------------------------------------
	public VideoStatusMessage() {
		super();
		
		mGUID = "";
		mVideoStatus = "";
		mVideoDuration = 0;
		mVideoPosition = 0;
		mVolumeLevel = 100;
		// Track status objects start empty rather than null, so getClosedCaptions and
		// getAudioTracks can be used straight away.
		mSyncTextTrackStatus = new SyncTextTrackStatus();
		mSyncAudioTrackStatus = new SyncAudioTrackStatus();
		mIsLive = false;
		mIsDVRSupported = false;

		mHasAd = false;
		mAdID = "";
		mAdStatus = "";
		mAdPosition = 0;
		mAdDuration = 0;
		mAdQuartile = -1;
	}
	
    // Getters / Setters
    // ------------------------------------------------------------------------

    @Override
	public String getGUID() {
		return mGUID;
	}

    @Override
	public void setGUID(String guid) {
		// Writes only this class's mGUID; the inherited mVideoGUID keeps its "?" default.
		this.mGUID = guid;
	}

    @Override
	public String getVideoStatus() {
		return mVideoStatus;
	}

    @Override
	public void setVideoStatus(String videoStatus) {
		this.mVideoStatus = videoStatus;
	}

    @Override
	public long getVideoDuration() {
		return mVideoDuration;
	}

    @Override
	public void setVideoDuration(long videoDuration) {
		this.mVideoDuration = videoDuration;
	}

    @Override
	public long getVideoPosition() {
		return mVideoPosition;
	}

    @Override
	public void setVideoPosition(long videoPosition) {
		this.mVideoPosition = videoPosition;
	}

    @Override
	public int getVolumeLevel() {
		return mVolumeLevel;
	}

    @Override
	public void setVolumeLevel(int volLevel) {
		this.mVolumeLevel = volLevel;
	}

    @Override
    public void setClosedCaptions(SyncTextTrackStatus syncTextTrackStatus) {
        this.mSyncTextTrackStatus = syncTextTrackStatus;
    }

    @Override
    public SyncTextTrackStatus getClosedCaptions() {
        return mSyncTextTrackStatus;
    }

    @Override
    public void setAudioTracks(SyncAudioTrackStatus syncAudioTrackStatus) {
        this.mSyncAudioTrackStatus = syncAudioTrackStatus;
    }

    @Override
    public SyncAudioTrackStatus getAudioTracks() {
        return mSyncAudioTrackStatus;
    }

    @Override
	public boolean isLive() {
		return mIsLive;
	}

    @Override
	public void setIsLive(boolean isLive) {
		this.mIsLive = isLive;
	}

    @Override
	public boolean isDVRSupported() {
		return mIsDVRSupported;
	}

    @Override
	public void setIsDVRSupported(boolean isDVRSupported) {
		this.mIsDVRSupported = isDVRSupported;
	}

    @Override
    public int getCapabilities() {
        return mCapabilities;
    }

    @Override
    public void setCapabilities(int capabilities) { this.mCapabilities = capabilities; }

    @Override
    public boolean mayPlayPause() {
        // Each test masks one bit; e.g. capabilities 11 (1+2+8) allows play/pause, forward seek
        // and captions, but not backward seek or volume.
        return (mCapabilities & 1) == 1;
    }

    @Override
    public boolean maySeekForward() {
        return (mCapabilities & 2) == 2;
    }

    @Override
    public boolean maySeekBackward() {
        return (mCapabilities & 4) == 4;
    }

    @Override
    public boolean mayShowCaptions() {
        return (mCapabilities & 8) == 8;
    }


    @Override
    public boolean mayAdjustVolume() {
        return (mCapabilities & 0x10) == 0x10;
    }

    // Ad related Getters/Setters
    // ------------------------------------------------------------------------


    @Override
    public boolean hasAd() {
        return mHasAd;
    }

    @Override
    public void setHasAd(boolean ad) {
        this.mHasAd = ad;
    }

    @Override
    public String getAdID() {
        return mAdID;
    }

    @Override
    public void setAdID(String adID) {
        this.mAdID = adID;
    }

    @Override
    public String getAdStatus() {
        return mAdStatus;
    }

    @Override
    public void setAdStatus(String adStatus) {
        this.mAdStatus = adStatus;
    }

    @Override
    public long getAdDuration() {
        return mAdDuration;
    }

    @Override
    public void setAdDuration(long adDuration) {
        this.mAdDuration = adDuration;
    }

    @Override
    public long getAdPosition() {
        return mAdPosition;
    }

    @Override
    public void setAdPosition(long adPosition) {
        this.mAdPosition = adPosition;
    }

    @Override
    public int getAdQuartile() {
        return mAdQuartile;
    }

    @Override
    public void setAdQuartile(int adQuartile) {
        this.mAdQuartile = adQuartile;
    }

    // toString()
    // ------------------------------------------------------------------------

    @Override
    public String toString() {
        // super.toString is the SyncMessage summary, since VideoInfoMessage adds none; mGUID here
        // is this class's field, not the inherited one.
        String toStr = String.format("%s %s %s", super.toString(), mGUID, mVideoStatus);

        // Time is shown only when both position and duration are positive, so a clip with zero or
        // unknown values prints no time; both values are cast to int before formatting.
        if (mVideoPosition > 0 && mVideoDuration > 0) {
            toStr = String.format(
                    "%s %s/%s", toStr, StringUtils.getDisplayTimeText((int)mVideoPosition),
                    StringUtils.getDisplayTimeText((int)mVideoDuration));
        }

        // Ad progress is added, as ad(status position/duration), only when an ad is flagged and
        // both its position and duration are positive.
        if (mHasAd && mAdPosition > 0 && mAdDuration > 0) {
            toStr = String.format("%s ad(%s %s/%s)", toStr, mAdStatus,
                    StringUtils.getDisplayTimeText((int) mAdPosition),
                    StringUtils.getDisplayTimeText((int) mAdDuration));
        }

        return toStr;
    }
}
