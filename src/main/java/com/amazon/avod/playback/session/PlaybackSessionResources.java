/*
 * Gives a playback session every collaborator it needs through one getter each, so session code
 * obtains components without knowing where they are stored or built. Every getter is @Nonnull
 * except getCardCache and getPlaybackHeartbeatV2, which callers must null-check.
 */
package com.amazon.avod.playback.session;

import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.LiveWindowDuration;
import com.amazon.avod.content.config.AuxiliaryCardsConfig;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.storage.CardCache;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.event.AdEventTransport;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.ads.internal.AdPlanFactory;
import com.amazon.avod.media.ads.internal.AdUriProxy;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.drm.DrmLicenseAcquirer;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.VideoPlayerLifecyleEventHandler;
import com.amazon.avod.media.playback.monitoring.TimelineMonitor;
import com.amazon.avod.media.playback.pmet.PmetAcquisitionEventListener;
import com.amazon.avod.media.playback.reporting.PlayerHealthReporter;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.playback.reporting.sonar.SonarEventAdapter;
import com.amazon.avod.media.playback.sonar.PlayerEventGenerator;
import com.amazon.avod.media.playback.sonar.SonarMitigationAdapter;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.media.service.AVODContentUrlPolicyManager;
import com.amazon.avod.media.service.PlaybackHeartbeatV2;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.smoothstream.SmoothStreamingBitrateChangeAdapter;
import com.amazon.avod.playback.smoothstream.SmoothStreamingContentEventAdapter;
import com.amazon.avod.playback.smoothstream.diagnostics.DiagnosticDataCollector;
import com.amazon.avod.playback.smoothstream.fsm.VideoPlaybackEngineFactory;
import com.amazon.avod.playback.subtitles.SubtitlesEngine;
import com.amazon.avod.qos.SmoothStreamingVideoPresentationEventReporter;
import com.amazon.avod.userdownload.PVDownloadManagerPlayerShim;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides the collaborators of a playback session while hiding the details of where those
 * playback components are stored.
 */
public interface PlaybackSessionResources {

    @Nonnull
    SmoothStreamingBitrateChangeAdapter getBitrateChangeAdapter();
    @Nonnull
    DiagnosticDataCollector getDataCollector();
    @Nonnull
    VideoCacheManager getCacheManager();
    @Nonnull
    DownloadService getDownloadService();
    @Nonnull
    RendererSchemeController getRendererSchemeController();
    @Nonnull
    PlaybackSupportEvaluator getPlaybackSupportEvaluator();
    @Nonnull
    AdPlanFactory getAdPlanFactory();
    @Nonnull
    PVDownloadManagerPlayerShim getDownloadManager();
    @Nonnull
    DrmLicenseAcquirer getLicenseAcquirer();
    /**
     * May return null, so callers must check before using the card cache.
     */
    @Nullable
    CardCache getCardCache();
    @Nonnull
    LiveWindowDuration getLiveWindowDuration();
    @Nonnull
    MediaProfiler getProfiler();
    @Nonnull
    LifecycleProfiler getLifecycleProfiler();
    @Nonnull
    TimelineMonitor getTimelineMonitor();
    @Nonnull
    VideoPlayerLifecyleEventHandler getVideoPlayerLifecyleEventHandler();
    @Nonnull
    SonarMitigationAdapter getSonarMitigationAdapter();
    @Nonnull
    PlayerEventGenerator getPlayerEventGenerator();
    @Nonnull
    SonarEventAdapter getSonarEventAdapter();
    @Nonnull
    ContentManagementEventBus getContentManagementEventBus();
    /**
     * Paired with getContentManagementEventBus: this adapter and that bus are separate getters, so
     * an implementation can supply them independently.
     */
    @Nonnull
    SmoothStreamingContentEventAdapter getContentEventAdapter();
    /**
     * Deprecated in favor of the {@link #getMediaEventReporters()} method.
     */
    @Deprecated
    @Nonnull
    PlaybackMediaEventReporters getMediaEventReportersMain();
    /**
     * Deprecated in favor of the {@link #getMediaEventReporters()} method.
     */
    @Deprecated
    @Nonnull
    PlaybackMediaEventReporters getMediaEventReportersAd();

    /**
     * The replacement for the two deprecated getters above, which split reporters into main
     * content and ads.
     */
    @Nonnull
    PlaybackMediaEventReporters getMediaEventReporters();

    /**
     * Unlike getMediaEventReporters, which returns an existing set of reporters, this returns a
     * factory for building more.
     */
    @Nonnull
    PlaybackMediaEventReporters.Factory getPlaybackMediaEventReportersFactory();

    @Nonnull
    PlaybackEventTransport getPlaybackEventTransport();
    /**
     * Despite the name, this returns an AdEventTransport, the ad counterpart of
     * getPlaybackEventTransport.
     */
    @Nonnull
    AdEventTransport getAdEventBus();
    /**
     * The executor comes from the resources, so the session does not create or own its own thread
     * pool through this interface.
     */
    @Nonnull
    ExecutorService getExecutor();
    @Nonnull
    PmetAcquisitionEventListener getPmetAcquisitionEventListener();
    @Nonnull
    VideoPlaybackEngineFactory getVideoPlaybackEngineFactory();
    @Nonnull
    ContentSessionFactory getContentSessionFactory();
    @Nonnull
    PlayerHealthReporter getPlayerHealthReporter();
    @Nonnull
    SubtitlesEngine getSubtitlesEngine();
    /**
     * The failure manager is supplied here rather than fetched from a singleton, so an
     * implementation can substitute its own.
     */
    @Nonnull
    PlaybackSessionFailureManager getPlaybackSessionFailureManager();
    @Nonnull
    AuxiliaryCardsConfig getAuxiliaryCardsConfig();
    @Nonnull
    BaseDrmSystem getDrmSystem();
    @Nonnull
    AdUriProxy getAdUriProxy();
    @Nonnull
    AVODContentUrlPolicyManager getContentUrlPolicyManager();
    /**
     * May return null; callers must check before sending heartbeats.
     */
    @Nullable
    PlaybackHeartbeatV2 getPlaybackHeartbeatV2();
    /**
     * This PlaybackConfig is the com.amazon.avod.playback.player type, not the
     * playbackclient.config type used by PlaybackSessionFailureManagerPolicy.
     */
    @Nonnull
    PlaybackConfig getPlaybackConfig();
    @Nonnull
    SmoothStreamingVideoPresentationEventReporter getEventReporter();
}
