/*
 * Holds one video's state and fills it lazily from the app. getMetadataFromVideo, fetchStreamInfo
 * and getVideoInfoByGUID each run an app command and, on success, store the result on this object
 * before passing it to the caller's callback. Identity is layered: the guid field wins over the
 * metadata's GUID, and a screen-reported id wins over both. Many getters are aliases that read the
 * same field.
 */
package tv.belsario.repackaged;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * One video as the SDK handles it: the app's own video object, its metadata and stream info (both
 * asked from the app's ISmartPlayAdapter and kept once fetched), and what the screen reported
 * about it (id, live, DVR support).
 */
public class VideoInfo {

    private static final String LOG_TAG = "VideoInfo";

    private Object appVideo;
    private String guid;
    private String id;
    /**
     * Boxed so that null can mean not reported, in which case isLive falls back to the metadata's
     * flag.
     */
    private Boolean live;
    private boolean dvrSupported;
    private boolean secondPlayer;
    private VideoMetadata metadata;
    private VideoStreamInfo streamInfo;

    public VideoInfo() {
    }

    /**
     * A video known only from what the screen reported (sync state): its GUID, title, image and
     * live/DVR flags. The rest is fetched from the app later.
     */
    public VideoInfo(String guid, String title, String imageUrl, boolean isLive, boolean isDvrSupported) {
        VideoMetadata details = new VideoMetadata();
        details.setGUID(guid);
        details.setTitle(title);
        details.setImageURL(imageUrl);
        setMetadata(details);
        this.guid = guid;
        // A reported live flag overrides whatever metadata is fetched later, since isLive checks
        // this field first.
        this.live = isLive;
        this.dvrSupported = isDvrSupported;
    }

    // ---- the app's video object

    public void setVideo(Object appVideo) {
        this.appVideo = appVideo;
    }

    public Object getAppVideo() {
        return appVideo;
    }

    // ---- metadata

    public void setMetadata(VideoMetadata metadata) {
        this.metadata = metadata;
        // Metadata without a GUID leaves guid alone, and a null metadata clears the metadata but
        // not the guid.
        if (metadata != null && metadata.getGUID() != null) {
            this.guid = metadata.getGUID();
        }
    }

    public VideoMetadata getMetadata() {
        return metadata;
    }

    public VideoMetadata getVideoMetadata() {
        return metadata;
    }

    /** The metadata, which holds the title, description and images. */
    public VideoMetadata getDetails() {
        // Never null: with no metadata it returns a fresh empty VideoMetadata that is not stored,
        // so changes to it are lost.
        return metadata != null ? metadata : new VideoMetadata();
    }

    /**
     * Asks the app for this video's metadata; the callback gets it (the video keeps it).
     */
    public void setMetadataCallback(ICommandCallback<VideoMetadata> callback) {
        fetchVideoMetadata(callback);
    }

    /**
     * The kept metadata, or the app's answer when none is kept yet.
     */
    public void fetchVideoMetadata(final ICommandCallback<VideoMetadata> callback) {
        // Kept metadata answers at once on the caller's thread; otherwise the answer arrives
        // through the app command's callback.
        if (metadata != null) {
            callback.onSuccess(metadata);
            return;
        }
        getMetadataFromVideo(callback);
    }

    public void getMetadataFromVideo(final ICommandCallback<VideoMetadata> callback) {
        // Without an app video the callback fails at once with GENERIC_ERROR and nothing is asked
        // of the app.
        if (appVideo == null) {
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No app video to fetch metadata for"));
            return;
        }
        new GetVideoMetadataCommand(appVideo).execute(new ICommandCallback<VideoMetadata>() {
            @Override
            public void onSuccess(VideoMetadata result) {
                // Stored before the caller hears of it, so a callback that reads getMetadata or
                // getGUID already sees the new values.
                setMetadata(result);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(LOG_TAG, "Metadata fetch failed: " + error);
                callback.onFailure(error);
            }
        });
    }

    // ---- stream info

    public VideoStreamInfo getStreamInfo() {
        return streamInfo;
    }

    public VideoStreamInfo getVideoStreamInfo() {
        return streamInfo;
    }

    public VideoStreamInfo getMediaInfo() {
        return streamInfo;
    }

    public VideoStreamInfo g() {
        return streamInfo;
    }

    public void setStreamInfo(VideoStreamInfo streamInfo) {
        this.streamInfo = streamInfo;
    }

    /**
     * Asks the app for the stream the given screen type can play; the video keeps it.
     */
    public void fetchStreamInfo(ScreenType screenType, final ICommandCallback<VideoStreamInfo> callback) {
        // Same early failure as for metadata when no app video is set.
        if (appVideo == null) {
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No app video to fetch stream info for"));
            return;
        }
        new StreamingInfoCommand(appVideo, screenType).execute(new ICommandCallback<VideoStreamInfo>() {
            @Override
            public void onSuccess(VideoStreamInfo result) {
                // Replaces any kept stream info, even one fetched for another screen type; a
                // failure leaves the old value in place.
                streamInfo = result;
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    public void getStreamingInfoFromVideo(ScreenType screenType, ICommandCallback<VideoStreamInfo> callback) {
        fetchStreamInfo(screenType, callback);
    }

    // ---- lookup by GUID

    /**
     * Asks the app for the video object behind a GUID (a video the screen reported).
     */
    public void getVideoInfoByGUID(final String guid, final ICommandCallback<Object> callback) {
        // The GUID is set before the lookup and kept even if it fails.
        this.guid = guid;
        new VideoInfoCommand(guid).execute(new ICommandCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // Only the app video is filled here; metadata and stream info still need their own
                // fetches.
                appVideo = result;
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Fills this video from a GUID: the app's video, then its metadata, then its stream info.
     */
    public void fetch(String guid, ICommandCallback<VideoInfo> callback) {
        new VideoInfoFetcher(guid, this).run(callback);
    }

    public boolean isInfoFetched() {
        // True only when all three parts are present; the id, live and DVR flags are not checked.
        return appVideo != null && metadata != null && streamInfo != null;
    }

    // ---- identity and details

    public String getGUID() {
        // Example: guid abc with metadata GUID xyz returns abc; with guid null it returns xyz, and
        // with neither it returns null.
        if (guid != null) {
            return guid;
        }
        return metadata != null ? metadata.getGUID() : null;
    }

    public String getGuid() {
        return getGUID();
    }

    public String d() {
        return getVideoId();
    }

    /** The id the screen knows this video by: the id it reported, else the GUID. */
    public String getId() {
        return id != null ? id : getGUID();
    }

    public String getVideoId() {
        String videoId = getId();
        // Never null: a video with neither id nor GUID yields an empty string, which describe and
        // d() pass on.
        return videoId != null ? videoId : "";
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return metadata != null ? metadata.getTitle() : null;
    }

    public String getSubtitle() {
        return metadata != null ? metadata.getSubtitle() : null;
    }

    public String getSubTitle() {
        return getSubtitle();
    }

    public String getImageUrl() {
        return metadata != null ? metadata.getImageURL() : null;
    }

    /** The image URL, "" when there is none. */
    public String getUrl() {
        String url = getImageUrl();
        return url != null ? url : "";
    }

    public List<Long> getCuePoints() {
        // Without metadata a new empty list comes back on each call, not a shared one.
        return metadata != null ? metadata.getCuePoints() : new ArrayList<Long>();
    }

    public boolean isLive() {
        // Example: a reported live of false returns false even when the metadata says live.
        if (live != null) {
            return live;
        }
        return metadata != null && metadata.isLive();
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isDVRSupported() {
        return dvrSupported;
    }

    public void setDVRSupported(boolean dvrSupported) {
        this.dvrSupported = dvrSupported;
    }

    public boolean isSecondPlayer() {
        return secondPlayer;
    }

    public void setSecondPlayer(boolean secondPlayer) {
        this.secondPlayer = secondPlayer;
    }

    // ---- copies

    public VideoInfo copy() {
        // copy starts from an empty VideoInfo, so every field comes from updateFrom.
        VideoInfo c = new VideoInfo();
        c.updateFrom(this);
        return c;
    }

    /** Takes every value of the other video. */
    public void updateFrom(VideoInfo other) {
        // A null source changes nothing.
        if (other == null) {
            return;
        }
        // References are copied, not the objects, so the copy and its source share the same app
        // video, metadata and stream info.
        appVideo = other.appVideo;
        guid = other.guid;
        id = other.id;
        live = other.live;
        dvrSupported = other.dvrSupported;
        secondPlayer = other.secondPlayer;
        metadata = other.metadata;
        streamInfo = other.streamInfo;
    }

    public String describe() {
        return String.format("[%s] %s", getVideoId(), getTitle());
    }

    @Override
    public String toString() {
        // isLive applies its override rule here too, so the printed flag matches what callers see.
        return "VideoInfo{" + describe() + ", live=" + isLive() + "}";
    }
}
