/*
 * Holds the changeable state of one playback session as getter and setter pairs that the session's
 * collaborators read and write. That state covers the content session, URLs, DRM and renderer
 * schemes, cache record, data source, engine, output settings, ad plan and manager, download and
 * offline key. Progress markers (primary player prepared, prerolls consumed, playback started)
 * come as a query paired with a notify method that takes no argument. A termination latch is
 * exposed for coordinating shutdown.
 */
package com.amazon.avod.playback.session;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.internal.AdEnabledPlaybackManager;
import com.amazon.avod.media.contentcache.CacheRecord;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.player.VideoPlaybackEngine;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.qos.metadata.DeliveryType;
import com.amazon.avod.userdownload.PVDownloadPlayerShim;
import com.amazon.avod.userdownload.PauseToken;
import com.google.common.base.Supplier;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Context for the state of a single playback session.
 */
public interface PlaybackSessionContext {
    @Nullable
    ContentSession getContentSession();
    void setContentSession(@Nonnull final ContentSession contentSession);

    @Nullable
    AudioVideoUrls getAudioVideoUrls();
    void setAudioVideoUrls(@Nullable final AudioVideoUrls audioVideoUrls);

    /**
     * The notify methods take no value, and this interface has no way to clear these markers, so
     * callers can only raise them.
     */
    boolean isPrimaryPlayerPrepared();
    void notifyPrimaryPlayerPrepared();

    boolean hasConsumedPrerolls();
    void notifyConsumedPrerolls();

    boolean isPlaybackStarted();
    void notifyPlaybackStarted();

    /**
     * Unlike the notify-style markers, preinit has a setter that takes a boolean, so it can be set
     * either way.
     */
    boolean isPreinit();
    void setPreinit(boolean preinit);

    @Nonnull
    VideoOptions getVideoOptions();

    boolean isDashSession();

    void setContentSessionType(@Nonnull final ContentSessionType contentSessionType);
    @Nullable
    ContentSessionType getContentSessionType();

    void setDeliveryType(@Nonnull final DeliveryType delType);
    @Nullable
    DeliveryType getDeliveryType();

    void setDrmScheme(@Nonnull final DrmScheme scheme);
    @Nonnull
    DrmScheme getDrmScheme();

    /**
     * The cache record is stored through a Supplier but read as a CacheRecord, which lets an
     * implementation build the record when it is read. The getter may still return null.
     */
    void setCacheRecordSupplier(@Nonnull final Supplier<CacheRecord> cacheRecordSupplier);
    void setDataSource(@Nonnull final PlaybackDataSource dataSource);
    @Nullable
    CacheRecord getCacheRecord();
    @Nullable
    PlaybackDataSource getDataSource();

    void setVideoSpec(@Nonnull final VideoSpecification videoSpec);
    @Nullable
    VideoSpecification getVideoSpec();
    /**
     * Both accessors are non-null. MultiPlayerVideoPresentation.getAdPlan reads the plan from here
     * on every call.
     */
    void setAdPlan(@Nonnull final AdPlan adPlan);
    @Nonnull
    AdPlan getAdPlan();

    void setStoragePath(@Nullable final File storagePath);
    @Nullable
    File getStoragePath();
    void setDownloadsPausedToken(@Nonnull PauseToken downloadsPausedToken);
    @Nullable
    PauseToken getDownloadsPausedToken();
    void setPlaybackEngine(@Nonnull final VideoPlaybackEngine playbackEngine);
    @Nullable
    VideoPlaybackEngine getPlaybackEngine();
    void setOutputSettings(@Nonnull final VideoRenderingSettings outputSettings);
    @Nullable
    VideoRenderingSettings getOutputSettings();

    @Nonnull
    RendererSchemeType getRendererSchemeType();
    void setRendererSchemeType(@Nonnull final RendererSchemeType rendererSchemeType);

    /**
     * There is no setter, so the latch's count and lifetime belong to the implementation.
     */
    @Nonnull
    CountDownLatch getTerminationLatch();

    /**
     * The getter is nullable even though the setter requires non-null, so callers must handle the
     * case where no manager has been set.
     */
    @Nullable
    AdEnabledPlaybackManager getAdEnabledPlaybackManager();
    void setAdEnabledPlaybackManager(@Nonnull final AdEnabledPlaybackManager playbackManager);

    @Nullable
    PVDownloadPlayerShim getDownload();
    void setDownload(@Nullable final PVDownloadPlayerShim download);
    @Nullable
    String getOfflineKeyId();
    void setOfflineKeyId(@Nullable final String offlineKeyId);
}
