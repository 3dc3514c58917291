package com.amazon.avod.media.download.plugin;

import com.amazon.atvplaybackdevice.types.ConsumptionType;
import com.amazon.avod.content.image.TrickplayManifest;
import com.amazon.avod.content.smoothstream.ImageDownloader;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.util.Preconditions2;
import com.amazon.avod.xray.XRayPlaybackMode;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Context required by all the plugins {@link ContentFetcherPlugin}
 */
public class ContentFetcherPluginContext {

    /**
     * Maps PLAYBACK to Streaming and DOWNLOAD to Download. A PluginSessionType without an entry
     * here makes getConsumptionType throw.
     */
    private static final ImmutableMap<PluginSessionType, ConsumptionType> SESSION_TO_CONSUMTION_TYPE = Preconditions2.checkFullKeyMapping(
            PluginSessionType.class,
            ImmutableMap.<PluginSessionType, ConsumptionType>builder()
                .put(PluginSessionType.PLAYBACK, ConsumptionType.Streaming)
                .put(PluginSessionType.DOWNLOAD, ConsumptionType.Download)
                .build());

    @Nonnull
    private final String mTitleId;

    @Nonnull
    private final ContentType mContentType;

    @Nullable
    private final VideoSpecification mVideoSpec;

    private final File mStoragePath;

    /**
     * The only mutable field. It stays null until setPlaybackStoragePath is called, and
     * getPlaybackStoragePath falls back to mStoragePath while it is null.
     */
    @Nullable
    private File mPlaybackStoragePath;

    @Nullable
    private final PlaybackEventReporter mEventReporter;

    private final PluginSessionType mSessionType;

    private final boolean mIsLocalPlayback;

    @Nullable
    private final ImageDownloader mImageDownloader;

    private final Map<String, String> mSessionContext;

    @Nullable private final AdvisoryRatingModel mAdvisoryRatingModel;

    private final boolean mIsNextUpSession;

    /**
     * Describes the type of session (either download or playback)
     */
    public enum PluginSessionType {
        PLAYBACK,
        DOWNLOAD,
    }

    /**
     * titleId, contentType, storagePath, sessionType and sessionContext are null-checked and throw
     * NullPointerException at construction. sessionContext is kept by reference, so later changes
     * the caller makes to the map show through getSessionContext.
     */
    public ContentFetcherPluginContext(@Nonnull final String titleId,
                                       @Nonnull final ContentType contentType,
                                       @Nullable final VideoSpecification videoSpec,
                                       @Nonnull final File storagePath,
                                       @Nullable final PlaybackEventReporter eventReporter,
                                       @Nonnull final PluginSessionType sessionType,
                                       final boolean localPlayback,
                                       @Nullable final ImageDownloader imageDownloader,
                                       @Nonnull final Map<String, String> sessionContext,
                                       @Nullable final AdvisoryRatingModel advisoryRatingModel,
                                       final boolean isNextUpSession) {
        mTitleId = Preconditions.checkNotNull(titleId, "titleId");
        mContentType = Preconditions.checkNotNull(contentType, "contentType");
        mVideoSpec = videoSpec;
        mStoragePath = Preconditions.checkNotNull(storagePath, "storagePath");
        mPlaybackStoragePath = null;
        mEventReporter = eventReporter;
        mSessionType = Preconditions.checkNotNull(sessionType, "sessionType");
        mIsLocalPlayback = localPlayback;
        mImageDownloader = imageDownloader ;
        mSessionContext = Preconditions.checkNotNull(sessionContext, "mSessionContext");
        mAdvisoryRatingModel = advisoryRatingModel;
        mIsNextUpSession = isNextUpSession;
    }

    /**
     * Get the content id which the content fetcher plugin is fetching content data for
     */
    @Nonnull
    public String getTitleId() {
        return mTitleId;
    }

    /**
     * Returns true if this is a trailer content
     */
    public boolean isTrailer() {
        return ContentType.isTrailer(mContentType);
    }

    /**
     * Get the video specification of the content we're fetching.
     */
    @Nullable
    public VideoSpecification getVideoSpecification() {
        return mVideoSpec;
    }

    /**
     * Get the context for this request.
     */
    @Nonnull
    public Map<String, String> getSessionContext() {
        return mSessionContext;
    }

    /**
     * Get the path where the plugin can store the content it fetches.
     */
    @Nonnull
    public File getStoragePath() {
        return mStoragePath;
    }

    /**
     * Used for Event Reporting
     */
    @Nullable
    public PlaybackEventReporter getEventReporter() {
        return mEventReporter;
    }

    /**
     * Returns the type of session (download or playback)
     */
    @Nonnull
    public PluginSessionType getSessionType() {
        return mSessionType;
    }

    /**
     * Returns null when no ImageDownloader was supplied.
     */
    @Nullable
    public TrickplayManifest getLiveTrickplayManifest() {
        if (null == mImageDownloader) {
            return null;
        }

        return mImageDownloader.getTrickplayManifest();
    }

    @Nonnull
    public ConsumptionType getConsumptionType() {
        // Throws NullPointerException, naming the session type, if the session type has no entry
        // in the consumption-type map.
        return Preconditions.checkNotNull(SESSION_TO_CONSUMTION_TYPE.get(mSessionType),
                String.format("No valid ConsumptionType mapping found for %s", mSessionType.toString()));
    }

    @Nonnull
    public XRayPlaybackMode getXrayPlaybackMode() {
        // A local playback session maps to PLAYBACK; anything else is treated as COMPANION.
        if (mIsLocalPlayback) {
            return XRayPlaybackMode.PLAYBACK;
        } else {
            return XRayPlaybackMode.COMPANION;
        }
    }

    /**
     * Get the advisory rating model
     */
    @Nullable
    public AdvisoryRatingModel getAdvisoryRatingModel() {
        return mAdvisoryRatingModel;
    }

    /**
     * Set path of playback storage directory
     */
    public void setPlaybackStoragePath(File playbackStoragePath) {
        // Accepts null, which restores the fallback to the plain storage path. The field is
        // neither volatile nor synchronized.
        mPlaybackStoragePath = playbackStoragePath;
    }

    /**
     * Retrieve the path where content fetcher plugins should hit when trying to retrieve downloaded assets during
     * playback session
     *
     * If playback storage path is set, return that; Otherwise, return storage path
     */
    @Nonnull
    public File getPlaybackStoragePath() {
        // An explicitly set playback path takes priority; otherwise the download storage path is
        // used.
        if (null != mPlaybackStoragePath) {
            return mPlaybackStoragePath;
        }

        return mStoragePath;
    }

    public boolean isNextUpSession() {
        return mIsNextUpSession;
    }
}
