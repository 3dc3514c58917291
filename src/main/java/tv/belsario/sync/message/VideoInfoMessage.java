/*
 * Carries the metadata of one video in the sync protocol: identifiers, title and descriptive text,
 * artwork and stream URLs, live and DVR flags, cue points, DRM and protocol details, free-form
 * JSON metadata and track information. The constructor sets namespace video and type req and gives
 * most fields non-null defaults, so subclasses and senders fill in only what they know. Every
 * accessor reads or writes its field directly, with no validation.
 */
package tv.belsario.sync.message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.api.VideoTrackInfo;

/**
 * Subclass representing a message in the video sub-protocol
 *
 */
public class VideoInfoMessage extends SyncMessage implements ISyncVideoInfo {

    // Instance variables
    // ------------------------------------------------------------------------
	protected String mVideoGUID;
    protected String mVideoLUID;
	protected String mVideoTitle;
    /**
     * Not set in the constructor, so getSubTitle returns null until setSubTitle is called, unlike
     * the other text fields, which start empty.
     */
    protected String mVideoSubTitle;
	protected String mVideoImageURL;
	protected String mVideoDescription;
	protected String mVideoURL;
	protected boolean mIsLive;
	protected boolean mIsDVRSupported;
	protected ArrayList<Long> mCuepoints;
	protected JSONObject mCustomMetadata;

    protected String mProtocolType;
    protected String mDRMType;
    protected String mDRMLicenseURL;
    protected String mDRMCustomData;
    protected JSONObject mCustomStreamInfo;

    /**
     * The current track selection as raw JSON, kept apart from the typed tracks list below.
     */
    protected JSONObject mCurrentTracks;
    /**
     * Has no default: getTracks returns null until setTracks is called.
     */
    protected List<VideoTrackInfo> tracks;

	// Constructor
	// ------------------------------------------------------------------------
	public VideoInfoMessage() {
		// super() runs first so the namespace and type written next replace the base defaults of
		// "?".
		super();
		
		mNamespace = "video";
		mType = "req";
		
		// Both identifiers start as "?" rather than empty, matching the base class placeholder for
		// unset values.
		mVideoGUID = "?";
        mVideoLUID = "?";
		mVideoTitle = "";
		mVideoImageURL = "";
		mVideoDescription = "";
		mVideoURL = "";
		mIsLive = false;
		mIsDVRSupported = false;
		// Collections and JSON holders start empty rather than null, so callers can add to them or
		// read them without a null check.
		mCuepoints = new ArrayList<Long>();
		mCustomMetadata = new JSONObject();

        mProtocolType = "";
        mDRMType = "";
        mDRMLicenseURL = "";
        mDRMCustomData = "";
        mCustomStreamInfo = new JSONObject();
		mCurrentTracks = new JSONObject();
	}
	
    // Getters / Setters
    // ------------------------------------------------------------------------
    @Override
	public String getGUID() {
		return mVideoGUID;
	}

    @Override
	public void setGUID(String guid) {
		mVideoGUID = guid;
	}

    public String getLUID() {
        return mVideoLUID;
    }

    public void setLUID(String luid) {
        mVideoLUID = luid;
    }

    @Override
	public String getVideoURL() {
		return mVideoURL;
	}

    @Override
	public void setVideoURL(String url) {
		this.mVideoURL = url;
	}

    @Override
	public String getTitle() {
		return mVideoTitle;
	}

    @Override
	public void setTitle(String title) {
		this.mVideoTitle = title;
	}

    @Override
    public String getSubTitle() {
        return mVideoSubTitle;
    }

    @Override
    public void setSubTitle(String subTitle) {
        this.mVideoSubTitle = subTitle;
    }

    @Override
	public String getVideoDescription() {
		return mVideoDescription;
	}

    @Override
	public void setVideoDescription(String desc) {
		this.mVideoDescription = desc;
	}
	
    @Override
	public String getImageURL() {
		return mVideoImageURL;
	}

    @Override
	public void setImageURL(String url) {
		this.mVideoImageURL = url;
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
	public void setIsDVRSupported(boolean isDVR) {
		this.mIsDVRSupported = isDVR;
	}
	
    @Override
	public ArrayList<Long> getCuepoints() {
		// Returns the stored list itself, so a caller's changes show up in this message; the
		// setter likewise keeps the caller's list.
		return mCuepoints;
	}

    @Override
	public void setCuepoints(ArrayList<Long> cuepoints) {
		this.mCuepoints = cuepoints;
	}

    @Override
	public JSONObject getCustomMetadata() {
		// The JSON object is shared in the same way and is not copied.
		return mCustomMetadata;
	}

    @Override
	public void setCustomMetadata(JSONObject customMetadata) {
		this.mCustomMetadata = customMetadata;
	}

    @Override
    public String getProtocolType() {
        return mProtocolType;
    }

    @Override
    public void setProtocolType(String mProtocolType) {
        this.mProtocolType = mProtocolType;
    }

    @Override
    public String getDrmType() {
        return mDRMType;
    }

    @Override
    public void setDrmType(String mDRMType) {
        this.mDRMType = mDRMType;
    }

    @Override
    public String getDrmLicenseURL() {
        return mDRMLicenseURL;
    }

    @Override
    public void setDrmLicenseURL(String mDRMLicenseURL) {
        this.mDRMLicenseURL = mDRMLicenseURL;
    }

    @Override
    public String getDrmCustomData() {
        return mDRMCustomData;
    }

    @Override
    public void setDrmCustomData(String mDRMCustomData) {
        this.mDRMCustomData = mDRMCustomData;
    }

    @Override
    public JSONObject getCustomStreamInfo() {
        return mCustomStreamInfo;
    }

    @Override
    public void setCustomStreamInfo(JSONObject streamInfo) {
        this.mCustomStreamInfo = streamInfo;
    }

    public List<VideoTrackInfo> getTracks() {
        return tracks;
    }

    public void setTracks(List<VideoTrackInfo> tracks) {
        this.tracks = tracks;
    }

    @Override
    public JSONObject getCurrentTracks() {
        return mCurrentTracks;
    }

    @Override
	public void setCurrentTracks(JSONObject currentTracks) {
		this.mCurrentTracks = currentTracks;
	}
}
