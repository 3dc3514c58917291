/*
 * Holds the mutable state of one playback session in plain fields that workflow steps fill in and
 * read back through setters and getters. The constructor fixes the video options and the
 * fulfillment reporter. It also derives the first renderer scheme type and DRM scheme from the
 * renderer scheme controller, using the video specification's scheme string. Most setters reject
 * null, but download, storage path, offline key ID and audio/video URLs accept it, and setting the
 * URLs also reports the returned title rendition. The playback-started, prerolls-consumed and
 * primary-player-prepared flags only ever go from false to true, while the preinit flag can be set
 * either way.
 */
package com.amazon.avod.playback.session.workflow;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.internal.AdEnabledPlaybackManager;
import com.amazon.avod.media.ads.internal.EmptyAdPlan;
import com.amazon.avod.media.contentcache.CacheRecord;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDeviceFulfillmentReporter;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.player.VideoPlaybackEngine;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.qos.metadata.DeliveryType;
import com.amazon.avod.userdownload.PVDownloadPlayerShim;
import com.amazon.avod.userdownload.PauseToken;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An implementation of {@link PlaybackSessionContext}.
 * There is no synchronization in this data structure hence it is not thread safe.
 */

public class DAGBasedPlaybackSessionContext implements PlaybackSessionContext {

    private AudioVideoUrls mAudioVideoUrls;

    private VideoSpecification mVideoSpec;

    private ContentSessionType mContentSessionType;

    private VideoPlaybackEngine mPlaybackEngine;

    private PlaybackDataSource mDataSource;

    private VideoRenderingSettings mOutputSettings;

    private DeliveryType mDeliveryType;

    /**
     * Set to true only by notifyPlaybackStarted, and nothing here resets it.
     */
    private boolean mPlaybackStarted = false;

    private boolean mHasConsumedPrerolls = false;

    private PVDownloadPlayerShim mUserDownload;

    /**
     * Stays null until setDownloadsPausedToken is called; the setter rejects null, so once set it
     * cannot be cleared.
     */
    private PauseToken mDownloadsPausedToken = null;

    private File mStoragePath = null;

    private boolean mIsPrimaryPlayerPrepared = false;

    private ContentSession mSession;

    private RendererSchemeType mRendererSchemeType;

    /**
     * Starts as the empty ad plan and setAdPlan rejects null, so getAdPlan never returns null.
     */
    private AdPlan mAdPlan = EmptyAdPlan.INSTANCE;

    /**
     * Assigned in the constructor and by setDrmScheme, and both check for null, so this is never
     * null after construction.
     */
    private DrmScheme mDrmScheme;

    private AdEnabledPlaybackManager mAdEnabledPlaybackManager;

    private final VideoOptions mVideoOptions;

    /**
     * Kept as a supplier and queried on every getCacheRecord call, so each call sees whatever the
     * supplier returns at that moment.
     */
    private Supplier<CacheRecord> mCacheRecordSupplier;

    /**
     * Created with a count of one, so a single countDown releases every thread waiting on it. The
     * same latch is handed out for the whole session.
     */
    private final CountDownLatch mTerminationLatch = new CountDownLatch(1);

    private boolean mIsPreinit = false;

    private String mOfflineKeyId = null;

    private final AloysiusDeviceFulfillmentReporter mAloysiusDeviceFulfillmentReporter;

    public DAGBasedPlaybackSessionContext(@Nonnull final VideoOptions videoOptions,
                                          @Nonnull final RendererSchemeController rendererSchemeController,
                                          @Nonnull final AloysiusDeviceFulfillmentReporter aloysiusDeviceFulfillmentReporter,
                                          @Nonnull final VideoSpecification videoSpecification) {
        mVideoOptions = Preconditions.checkNotNull(videoOptions, "videoOptions");
        // The controller is only consulted during construction and is not stored.
        Preconditions.checkNotNull(rendererSchemeController, "rendererSchemeController");
        mVideoSpec = Preconditions.checkNotNull(videoSpecification, "videoSpecification");
        // The spec's scheme string is turned into a type. When that yields no type, null is passed
        // to the controller along with a null second argument, and the controller picks the
        // scheme.
        RendererScheme rendererScheme =  rendererSchemeController.getRendererScheme(
                RendererSchemeType.fromSchemeString(videoSpecification.getRendererSchemeTypeString()).orNull(), null);
        mRendererSchemeType = rendererScheme.getSchemeType();
        // The DRM scheme comes from the chosen renderer's DRM framework and must be non-null, or
        // construction fails.
        mDrmScheme = Preconditions.checkNotNull(rendererScheme.getDrmFramework().getCurrentDrmScheme(), "drmScheme");
        mAloysiusDeviceFulfillmentReporter = Preconditions.checkNotNull(aloysiusDeviceFulfillmentReporter, "aloysiusDeviceFulfillmentReporter");
    }

    @Nullable
    @Override
    public VideoSpecification getVideoSpec() {
        return mVideoSpec;
    }

    @Override
    public void setVideoSpec(@Nonnull final VideoSpecification videoSpecification) {
        mVideoSpec = Preconditions.checkNotNull(videoSpecification, "videoSpec");
    }

    @Nullable
    @Override
    public ContentSession getContentSession() {
        return mSession;
    }

    @Override
    public void setContentSession(@Nonnull final ContentSession session) {
        mSession = Preconditions.checkNotNull(session, "session");
    }

    @Nullable
    @Override
    public VideoPlaybackEngine getPlaybackEngine() {
        return mPlaybackEngine;
    }

    @Override
    public void setPlaybackEngine(@Nonnull final VideoPlaybackEngine videoEngine) {
        mPlaybackEngine = Preconditions.checkNotNull(videoEngine, "engine");
    }

    @Nullable
    @Override
    public VideoRenderingSettings getOutputSettings() {
        return mOutputSettings;
    }

    @Override
    public void setOutputSettings(@Nonnull final VideoRenderingSettings renderingSettings) {
        mOutputSettings = Preconditions.checkNotNull(renderingSettings, "settings");
    }

    @Nullable
    @Override
    public PlaybackDataSource getDataSource() {
        return mDataSource;
    }

    @Override
    public void setDataSource(@Nonnull final PlaybackDataSource playbackDataSource) {
        mDataSource = Preconditions.checkNotNull(playbackDataSource, "dataSource");
    }

    @Nullable
    @Override
    public PVDownloadPlayerShim getDownload() {
        return mUserDownload;
    }

    @Override
    public void setDownload(@Nullable final PVDownloadPlayerShim newDownload) {
        // Accepts null, which clears the download.
        mUserDownload = newDownload;
    }

    @Nullable
    @Override
    public PauseToken getDownloadsPausedToken() {
        return mDownloadsPausedToken;
    }

    @Override
    public void setDownloadsPausedToken(@Nonnull final PauseToken pauseToken) {
        mDownloadsPausedToken = Preconditions.checkNotNull(pauseToken, "pauseToken");
    }

    @Override
    public void setOfflineKeyId(@Nullable final String offlineKeyId) {
        // Accepts null, which clears the key ID.
        mOfflineKeyId = offlineKeyId;
    }

    @Nullable
    @Override
    public String getOfflineKeyId() {
        return mOfflineKeyId;
    }

    @Override
    public void setDrmScheme(@Nonnull final DrmScheme drmScheme) {
        mDrmScheme = Preconditions.checkNotNull(drmScheme, "drmScheme");
    }

    @Nonnull
    @Override
    public DrmScheme getDrmScheme() {
        return mDrmScheme;
    }

    @Override
    public void setRendererSchemeType(@Nonnull final RendererSchemeType rendererSchemeType) {
        mRendererSchemeType = Preconditions.checkNotNull(rendererSchemeType, "rendererSchemeType");
    }

    @Override
    @Nonnull
    public RendererSchemeType getRendererSchemeType() {
        return mRendererSchemeType;
    }

    @Nullable
    @Override
    public File getStoragePath() {
        return mStoragePath;
    }

    @Override
    public void setStoragePath(@Nullable final File storagePath) {
        // Accepts null, which clears the storage path.
        mStoragePath = storagePath;
    }

    @Nullable
    @Override
    public ContentSessionType getContentSessionType() {
        return mContentSessionType;
    }

    @Override
    public void setContentSessionType(@Nonnull final ContentSessionType contentSessionType) {
        mContentSessionType = Preconditions.checkNotNull(contentSessionType, "contentSessionType");
    }

    @Nullable
    @Override
    public DeliveryType getDeliveryType() {
        return mDeliveryType;
    }

    @Override
    public void setDeliveryType(@Nonnull final DeliveryType deliveryType) {
        mDeliveryType = Preconditions.checkNotNull(deliveryType, "deliveryType");
    }

    @Nullable
    @Override
    public AudioVideoUrls getAudioVideoUrls() {
        return mAudioVideoUrls;
    }

    @Override
    public void setAudioVideoUrls(@Nullable final AudioVideoUrls audioVideoUrls) {
        // The field is assigned before reporting, so the reporter runs after the new URLs are in
        // place.
        mAudioVideoUrls = audioVideoUrls;
        // Runs on every call, including clearing. Null URLs report a null rendition rather than
        // skipping the report.
        mAloysiusDeviceFulfillmentReporter.reportTitleRendition(mAudioVideoUrls == null ? null : mAudioVideoUrls.getReturnedTitleRendition());
    }

    @Override
    public boolean isPlaybackStarted() {
        return mPlaybackStarted;
    }

    @Override
    public boolean hasConsumedPrerolls() {
        return mHasConsumedPrerolls;
    }

    @Override
    public void notifyPlaybackStarted() {
        mPlaybackStarted = true;
    }

    @Override
    public void notifyConsumedPrerolls() {
        mHasConsumedPrerolls = true;
    }

    @Override
    public boolean isDashSession() {
        // No URLs, or an empty content URL list, counts as not DASH, which keeps the get(0) below
        // from failing on an empty list.
        if (mAudioVideoUrls == null || mAudioVideoUrls.getContentUrls().isEmpty()) {
            return false;
        }
        // Only the first content URL decides. If the first is a DASH URL the session counts as
        // DASH, whatever the later entries are.
        return ContentUrl.isDashUrl(mAudioVideoUrls.getContentUrls().get(0));
    }

    @Override
    public void notifyPrimaryPlayerPrepared() {
        // One-way: no method here sets this flag back to false.
        mIsPrimaryPlayerPrepared = true;
    }

    @Override
    public boolean isPrimaryPlayerPrepared() {
        return mIsPrimaryPlayerPrepared;
    }

    @Override
    public void setAdPlan(@Nonnull final AdPlan adPlan) {
        mAdPlan = Preconditions.checkNotNull(adPlan, "adPlan");
    }

    @Override
    @Nonnull
    public AdPlan getAdPlan() {
        return mAdPlan;
    }

    @Nonnull
    @Override
    public VideoOptions getVideoOptions() {
        return mVideoOptions;
    }

    @Override
    public void setAdEnabledPlaybackManager(
            @Nonnull final AdEnabledPlaybackManager adEnabledPlaybackManager) {
        mAdEnabledPlaybackManager = Preconditions.checkNotNull(adEnabledPlaybackManager,
                "adEnabledPlaybackManager");
    }

    @Nullable
    @Override
    public AdEnabledPlaybackManager getAdEnabledPlaybackManager() {
        return mAdEnabledPlaybackManager;
    }

    @Nonnull
    @Override
    public CountDownLatch getTerminationLatch() {
        return mTerminationLatch;
    }

    @Override
    public void setCacheRecordSupplier(@Nonnull final Supplier<CacheRecord> cacheRecordSupplier) {
        mCacheRecordSupplier = Preconditions.checkNotNull(cacheRecordSupplier, "cacheRecordSupplier");
    }

    @Nullable
    @Override
    public CacheRecord getCacheRecord() {
        // Returns null until setCacheRecordSupplier has been called. After that it delegates to
        // the supplier on each call, and that call may itself return null.
        if (mCacheRecordSupplier == null) { return null; }
        return mCacheRecordSupplier.get();
    }

    @Override
    public boolean isPreinit() {
        return mIsPreinit;
    }

    @Override
    public void setPreinit(final boolean isPreinit) {
        // Unlike the notify-style flags, this one can be set back to false.
        mIsPreinit = isPreinit;
    }
}
