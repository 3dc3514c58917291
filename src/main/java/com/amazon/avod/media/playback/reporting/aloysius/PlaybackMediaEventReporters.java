/*
 * Builds and drives the set of media event reporters used for one playback session. Factory.create
 * makes a fresh set of reporters that all write to one shared MediaEventQueue, puts them in an
 * ordered list, and registers the periodic ones with a scheduler taken from a provider. The
 * container then runs that list through two phases. initialize decides from AloysiusConfig whether
 * reporting is on, hands every reporter and several sinks one shared MediaEventContext, starts the
 * heartbeat scheduler and initializes each reporter. terminate reverses this and flushes the
 * dispatcher. Whether reporting is on is fixed at each initialize and governs the next terminate,
 * so the two are meant to be called as a pair.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import android.content.Context;

import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.event.AdEventTransport;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.events.AloysiusBootstrapLoader;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter;
import com.amazon.avod.media.events.MediaEventContext;
import com.amazon.avod.media.events.MediaEventDispatcher;
import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaEventReporter;
import com.amazon.avod.media.events.PeriodicMediaEventScheduler;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.media.framework.platform.multiplayer.MultiPlayerConfig;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.reporting.insights.PlaybackInsightsEventReporter;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.multiplayer.PlatformCapabilityReporter;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.session.ConsumptionIdProvider;
import com.amazon.avod.postmanifest.PostManifestService;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * This class serves as a container of all {@link MediaEventReporter} used during a playback session. It also manages the lifecycle of the {@link
 * MediaEventReporter}.
 */
public class PlaybackMediaEventReporters {

    /**
     * Read at construction and again on every initialize. It decides whether reporting is on,
     * whether the session context is spread to reporters, and whether the bootstrap loader is
     * initialized per session.
     */
    @Nonnull
    private final AloysiusConfig mAloysiusConfig;

    /**
     * Not final because initialize recomputes it from the channels flag. terminate acts on
     * whatever value the latest initialize left, or on the constructor's value if initialize never
     * ran.
     */
    private boolean mIsAloysiusEnabled;

    /**
     * Source of the heartbeat interval that setCyclicReportingPaused(false) passes to the periodic
     * scheduler.
     */
    private final PlaybackReportersConfig mPlaybackReportersConfig;

    /**
     * The list the caller passed in, stored as is. Context setting, initialize, micro-trace bus
     * registration and terminate all walk it in insertion order. A reporter that is not in it,
     * even one held in a field below, gets none of those calls from this class.
     */
    private final List<MediaEventReporter> mEventReporters;

    /**
     * Flushed at the end of terminate when reporting is on. When session ids are reported,
     * initialize also gives it the session context for its batch listener.
     */
    @Nonnull
    private final MediaEventDispatcher mMediaEventDispatcher;

    /**
     * Started with the heartbeat period in milliseconds and stopped on pause or terminate. Its
     * producers are added by Factory.create before this object exists.
     */
    private final PeriodicMediaEventScheduler mPeriodicMediaEventScheduler;

    /**
     * Initialized here only when the config does not bootstrap at app start, and then before the
     * scheduler starts or any reporter initializes.
     */
    private final AloysiusBootstrapLoader mAloysiusBootstrapLoader;

    private final AloysiusInterfaceReporter mAloysiusInterfaceReporter;

    private final AloysiusTimedTextReporter mAloysiusTimedTextReporter;

    private final AloysiusPlaybackReporter mPlaybackReporter;

    private final AloysiusDiagnosticsReporter mDiagnosticsReporter;

    private final AloysiusInteractionReporter mAloysiusInteractionReporter;

    private final AloysiusCustomMetadataReporter mAloysiusCustomMetadataReporter;

    private final AloysiusCustomMetricsReporter mAloysiusCustomMetricsReporter;

    private final AloysiusAdIdentifierReporter mAloysiusAdIdentifierReporter;

    private final AloysiusFailoverReporter mAloysiusFailoverReporter;

    private final AloysiusPlayerHeuristicReporter mAloysiusPlayerHeuristicReporter;

    private final AloysiusDeviceReporter mAloysiusDeviceReporter;

    private final AloysiusPlayerReporter mAloysiusPlayerReporter;

    private final AloysiusContentReporter mAloysiusContentReporter;

    /**
     * Null for instances built by the first constructor. initialize skips it in that case.
     */
    @Nullable
    private final AloysiusAcquisitionReporter mAloysiusAcquisitionReporter;

    private final AloysiusStallEventReporter mAloysiusStallEventReporter;

    /**
     * The first constructor passes null here, so for instances built that way the getter returns
     * null.
     */
    @Nullable
    private final AloysiusErrorEventReporter mAloysiusErrorEventReporter;

    /**
     * Provides the Aloysius initializer, which receives the session context during initialize.
     */
    private final MediaSystem mMediaSystem;

    /**
     * Null from the first constructor. From Factory.create it is null unless session-id reporting
     * and the viewport reporter are both enabled.
     */
    @Nullable
    private final AloysiusViewportReporter mAloysiusViewportReporter;

    /**
     * Reports capabilities once per terminate, whether or not reporting is on. The delegating
     * constructors build it from the custom metadata reporter, the base DRM system and a
     * multi-player config flag.
     */
    private final PlatformCapabilityReporter mPlatformCapabilityReporter;

    /**
     * Null when the upscaling reporter is disabled in config; otherwise it is also a periodic
     * producer.
     */
    @Nullable
    private final AloysiusUpscalingReporter mAloysiusUpscalingReporter;

    /**
     * Started at the end of every initialize and stopped at the end of every terminate,
     * independent of the Aloysius enablement check.
     */
    @Nonnull
    private final PlaybackInsightsEventReporter mPlaybackInsightsEventReporter;

    private final AloysiusMicroTraceReporter mAloysiusMicroTraceReporter;

    /**
     * When null, micro-trace reporters in the list are initialized and terminated but never
     * registered with an event bus.
     */
    @Nullable
    private ContentManagementEventBus mEventBus;

    /**
     * Variant without acquisition, error and viewport reporters and without an event bus. All four
     * are passed as null, so initialize skips acquisition setup and no micro-trace bus
     * registration happens. Config, media system and insights reporter come from their singletons.
     */
    public PlaybackMediaEventReporters(@Nonnull final AloysiusConfig aloysiusConfig,
                                       @Nonnull final List<MediaEventReporter> eventReporters,
                                       @Nonnull final Set<MediaEventProducer> mediaEventProducers,
                                       @Nonnull final MediaEventDispatcher mediaEventDispatcher,
                                       @Nonnull final PeriodicMediaEventScheduler periodicMediaEventScheduler,
                                       @Nonnull final AloysiusBootstrapLoader loader,
                                       @Nonnull final AloysiusInterfaceReporter reporter,
                                       @Nonnull final AloysiusTimedTextReporter textReporter,
                                       @Nonnull final AloysiusPlaybackReporter playbackReporter,
                                       @Nonnull final AloysiusDiagnosticsReporter diagnosticsReporter,
                                       @Nonnull final AloysiusInteractionReporter interactionReporter,
                                       @Nonnull final AloysiusCustomMetadataReporter metadataReporter,
                                       @Nonnull final AloysiusCustomMetricsReporter customMetricsReporter,
                                       @Nonnull final AloysiusAdIdentifierReporter adReporter,
                                       @Nonnull final AloysiusFailoverReporter failoverEventReporter,
                                       @Nonnull final AloysiusDeviceReporter aloysiusDeviceReporter,
                                       @Nonnull final AloysiusPlayerHeuristicReporter heuristicReporter,
                                       @Nonnull final AloysiusContentReporter aloysiusContentReporter,
                                       @Nonnull final AloysiusStallEventReporter stallEventReporter,
                                       @Nonnull final AloysiusPlayerReporter aloysiusPlayerReporter,
                                       @Nullable final AloysiusUpscalingReporter aloysiusUpscalingReporter,
                                       @Nonnull final AloysiusMicroTraceReporter microTraceReporter) {
        this(aloysiusConfig, PlaybackReportersConfig.getInstance(), eventReporters, mediaEventProducers, mediaEventDispatcher, periodicMediaEventScheduler, loader,
                reporter, textReporter, playbackReporter, diagnosticsReporter, interactionReporter, metadataReporter, customMetricsReporter, adReporter,
                failoverEventReporter, aloysiusDeviceReporter, heuristicReporter, aloysiusContentReporter, null, stallEventReporter, null, aloysiusPlayerReporter, null,
                MediaSystem.getInstance(),
                new PlatformCapabilityReporter(metadataReporter, MediaSystem.getInstance().getBaseDrmSystem(),
                        MultiPlayerConfig.INSTANCE.shouldReportPlatformCapabilities()),
                aloysiusUpscalingReporter, PlaybackInsightsEventReporter.getInstance(), microTraceReporter, null);
    }

    /**
     * Full variant that Factory.create uses. It fills in the reporters config, media system,
     * capability reporter and insights reporter from singletons and forwards the event bus.
     */
    public PlaybackMediaEventReporters(@Nonnull final AloysiusConfig aloysiusConfig,
                                       @Nonnull final List<MediaEventReporter> eventReporters,
                                       @Nonnull final Set<MediaEventProducer> mediaEventProducers,
                                       @Nonnull final MediaEventDispatcher mediaEventDispatcher,
                                       @Nonnull final PeriodicMediaEventScheduler periodicMediaEventScheduler,
                                       @Nonnull final AloysiusBootstrapLoader loader,
                                       @Nonnull final AloysiusInterfaceReporter reporter,
                                       @Nonnull final AloysiusTimedTextReporter textReporter,
                                       @Nonnull final AloysiusPlaybackReporter playbackReporter,
                                       @Nonnull final AloysiusDiagnosticsReporter diagnosticsReporter,
                                       @Nonnull final AloysiusInteractionReporter interactionReporter,
                                       @Nonnull final AloysiusCustomMetadataReporter metadataReporter,
                                       @Nonnull final AloysiusCustomMetricsReporter customMetricsReporter,
                                       @Nonnull final AloysiusAdIdentifierReporter adReporter,
                                       @Nonnull final AloysiusFailoverReporter failoverEventReporter,
                                       @Nonnull final AloysiusDeviceReporter aloysiusDeviceReporter,
                                       @Nonnull final AloysiusPlayerHeuristicReporter heuristicReporter,
                                       @Nonnull final AloysiusContentReporter aloysiusContentReporter,
                                       @Nonnull final AloysiusAcquisitionReporter aloysiusAcquisitionReporter,
                                       @Nonnull final AloysiusStallEventReporter stallEventReporter,
                                       @Nonnull final AloysiusErrorEventReporter errorEventReporter,
                                       @Nonnull final AloysiusPlayerReporter aloysiusPlayerReporter,
                                       @Nullable final AloysiusViewportReporter aloysiusViewportReporter,
                                       @Nullable final AloysiusUpscalingReporter aloysiusUpscalingReporter,
                                       @Nonnull final AloysiusMicroTraceReporter microTraceReporter,
                                       @Nullable final ContentManagementEventBus eventBus) {
        this(aloysiusConfig, PlaybackReportersConfig.getInstance(), eventReporters, mediaEventProducers, mediaEventDispatcher, periodicMediaEventScheduler, loader,
                reporter, textReporter, playbackReporter, diagnosticsReporter, interactionReporter, metadataReporter, customMetricsReporter, adReporter,
                failoverEventReporter, aloysiusDeviceReporter, heuristicReporter, aloysiusContentReporter, aloysiusAcquisitionReporter, stallEventReporter,
                errorEventReporter, aloysiusPlayerReporter, aloysiusViewportReporter, MediaSystem.getInstance(),
                new PlatformCapabilityReporter(metadataReporter, MediaSystem.getInstance().getBaseDrmSystem(),
                        MultiPlayerConfig.INSTANCE.shouldReportPlatformCapabilities()),
                aloysiusUpscalingReporter, PlaybackInsightsEventReporter.getInstance(), microTraceReporter, eventBus);
    }

    /**
     * Same as the previous constructor except that the event bus is null, so micro-trace reporters
     * are never registered with a bus.
     */
    public PlaybackMediaEventReporters(@Nonnull final AloysiusConfig aloysiusConfig,
                                       @Nonnull final List<MediaEventReporter> eventReporters,
                                       @Nonnull final Set<MediaEventProducer> mediaEventProducers,
                                       @Nonnull final MediaEventDispatcher mediaEventDispatcher,
                                       @Nonnull final PeriodicMediaEventScheduler periodicMediaEventScheduler,
                                       @Nonnull final AloysiusBootstrapLoader loader,
                                       @Nonnull final AloysiusInterfaceReporter reporter,
                                       @Nonnull final AloysiusTimedTextReporter textReporter,
                                       @Nonnull final AloysiusPlaybackReporter playbackReporter,
                                       @Nonnull final AloysiusDiagnosticsReporter diagnosticsReporter,
                                       @Nonnull final AloysiusInteractionReporter interactionReporter,
                                       @Nonnull final AloysiusCustomMetadataReporter metadataReporter,
                                       @Nonnull final AloysiusCustomMetricsReporter customMetricsReporter,
                                       @Nonnull final AloysiusAdIdentifierReporter adReporter,
                                       @Nonnull final AloysiusFailoverReporter failoverEventReporter,
                                       @Nonnull final AloysiusDeviceReporter aloysiusDeviceReporter,
                                       @Nonnull final AloysiusPlayerHeuristicReporter heuristicReporter,
                                       @Nonnull final AloysiusContentReporter aloysiusContentReporter,
                                       @Nonnull final AloysiusAcquisitionReporter aloysiusAcquisitionReporter,
                                       @Nonnull final AloysiusStallEventReporter stallEventReporter,
                                       @Nonnull final AloysiusErrorEventReporter errorEventReporter,
                                       @Nonnull final AloysiusPlayerReporter aloysiusPlayerReporter,
                                       @Nullable final AloysiusViewportReporter aloysiusViewportReporter,
                                       @Nullable final AloysiusUpscalingReporter aloysiusUpscalingReporter,
                                       @Nonnull final AloysiusMicroTraceReporter microTraceReporter) {
        this(aloysiusConfig, PlaybackReportersConfig.getInstance(), eventReporters, mediaEventProducers, mediaEventDispatcher, periodicMediaEventScheduler, loader,
                reporter, textReporter, playbackReporter, diagnosticsReporter, interactionReporter, metadataReporter, customMetricsReporter, adReporter,
                failoverEventReporter, aloysiusDeviceReporter, heuristicReporter, aloysiusContentReporter, aloysiusAcquisitionReporter, stallEventReporter,
                errorEventReporter, aloysiusPlayerReporter, aloysiusViewportReporter, MediaSystem.getInstance(),
                new PlatformCapabilityReporter(metadataReporter, MediaSystem.getInstance().getBaseDrmSystem(),
                        MultiPlayerConfig.INSTANCE.shouldReportPlatformCapabilities()),
                aloysiusUpscalingReporter, PlaybackInsightsEventReporter.getInstance(), microTraceReporter, null);
    }

    /**
     * The constructor every other one delegates to. It takes as parameters the collaborators the
     * others fetch from singletons. All arguments except the acquisition, error, viewport and
     * upscaling reporters and the event bus must be non-null, or a NullPointerException naming the
     * argument is thrown.
     */
    public PlaybackMediaEventReporters(@Nonnull final AloysiusConfig aloysiusConfig,
                                       @Nonnull final PlaybackReportersConfig playbackReportersConfig,
                                       @Nonnull final List<MediaEventReporter> eventReporters,
                                       @Nonnull final Set<MediaEventProducer> mediaEventProducers,
                                       @Nonnull final MediaEventDispatcher mediaEventDispatcher,
                                       @Nonnull final PeriodicMediaEventScheduler periodicMediaEventScheduler,
                                       @Nonnull final AloysiusBootstrapLoader aloysiusBootstrapLoader,
                                       @Nonnull final AloysiusInterfaceReporter aloysiusInterfaceReporter,
                                       @Nonnull final AloysiusTimedTextReporter aloysiusTimedTextReporter,
                                       @Nonnull final AloysiusPlaybackReporter playbackReporter,
                                       @Nonnull final AloysiusDiagnosticsReporter diagnosticsReporter,
                                       @Nonnull final AloysiusInteractionReporter interactionReporter,
                                       @Nonnull final AloysiusCustomMetadataReporter metadataReporter,
                                       @Nonnull final AloysiusCustomMetricsReporter customMetricsReporter,
                                       @Nonnull final AloysiusAdIdentifierReporter adReporter,
                                       @Nonnull final AloysiusFailoverReporter failoverEventReporter,
                                       @Nonnull final AloysiusDeviceReporter aloysiusDeviceReporter,
                                       @Nonnull final AloysiusPlayerHeuristicReporter heuristicReporter,
                                       @Nonnull final AloysiusContentReporter aloysiusContentReporter,
                                       @Nullable final AloysiusAcquisitionReporter aloysiusAcquisitionReporter,
                                       @Nonnull final AloysiusStallEventReporter stallEventReporter,
                                       @Nullable final AloysiusErrorEventReporter errorEventReporter,
                                       @Nonnull final AloysiusPlayerReporter aloysiusPlayerReporter,
                                       @Nullable final AloysiusViewportReporter aloysiusViewportReporter,
                                       @Nonnull final MediaSystem mediaSystem,
                                       @Nonnull final PlatformCapabilityReporter platformCapabilityReporter,
                                       @Nullable final AloysiusUpscalingReporter aloysiusUpscalingReporter,
                                       @Nonnull final PlaybackInsightsEventReporter playbackInsightsEventReporter,
                                       @Nonnull final AloysiusMicroTraceReporter microTraceReporter,
                                       @Nullable final ContentManagementEventBus eventBus) {
        mAloysiusConfig = Preconditions.checkNotNull(aloysiusConfig, "aloysiusConfig");
        // Computed with isLive false before any session starts. If the config is
        // live-content-only, the instance starts disabled until initialize passes true for a
        // channels playback.
        mIsAloysiusEnabled = isAloysiusEnabled(mAloysiusConfig, false);
        mPlaybackReportersConfig = Preconditions.checkNotNull(playbackReportersConfig, "playbackReportersConfig");
        mEventReporters = Preconditions.checkNotNull(eventReporters, "eventReporters");
        mMediaEventDispatcher = Preconditions.checkNotNull(mediaEventDispatcher, "mediaEventDispatcher");
        mPeriodicMediaEventScheduler = Preconditions.checkNotNull(periodicMediaEventScheduler, "periodicMediaEventScheduler");
        mAloysiusBootstrapLoader = Preconditions.checkNotNull(aloysiusBootstrapLoader, "aloysiusBootstrapLoader");
        mAloysiusInterfaceReporter = Preconditions.checkNotNull(aloysiusInterfaceReporter, "aloysiusInterfaceReporter");
        mAloysiusTimedTextReporter = Preconditions.checkNotNull(aloysiusTimedTextReporter, "aloysiusTimedTextReporter");
        mPlaybackReporter = Preconditions.checkNotNull(playbackReporter, "playbackReporter");
        mDiagnosticsReporter = Preconditions.checkNotNull(diagnosticsReporter, "diagnosticsReporter");
        mAloysiusInteractionReporter = Preconditions.checkNotNull(interactionReporter, "aloysiusInteractionReporter");
        mAloysiusCustomMetadataReporter = Preconditions.checkNotNull(metadataReporter, "aloysiusCustomMetadataReporter");
        mAloysiusCustomMetricsReporter = Preconditions.checkNotNull(customMetricsReporter, "aloysiusCustomMetricsReporter");
        Preconditions.checkNotNull(mediaEventProducers, "mediaEventProducers");
        mAloysiusAdIdentifierReporter = Preconditions.checkNotNull(adReporter, "aloysiusAdIdentifierReporter");
        mAloysiusFailoverReporter = Preconditions.checkNotNull(failoverEventReporter, "aloysiusFailoverReporter");
        mAloysiusPlayerHeuristicReporter = Preconditions.checkNotNull(heuristicReporter, "heuristicReporter");
        mAloysiusDeviceReporter = Preconditions.checkNotNull(aloysiusDeviceReporter, "aloysiusDeviceReporter");
        mAloysiusPlayerReporter = Preconditions.checkNotNull(aloysiusPlayerReporter, "aloysiusPlayerReporter");
        mAloysiusContentReporter = Preconditions.checkNotNull(aloysiusContentReporter, "aloysiusContentReporter");
        // Stored without a null check, matching its nullable parameter; initialize tests it before
        // use.
        mAloysiusAcquisitionReporter = aloysiusAcquisitionReporter;
        mAloysiusStallEventReporter = Preconditions.checkNotNull(stallEventReporter, "aloysiusStallEventReporter");
        // Stored without a null check and may be null.
        mAloysiusErrorEventReporter = errorEventReporter;
        mMediaSystem = Preconditions.checkNotNull(mediaSystem, "mediaSystem");
        // May be null; callers of the getter must check.
        mAloysiusViewportReporter = aloysiusViewportReporter;
        mPlatformCapabilityReporter = Preconditions.checkNotNull(platformCapabilityReporter, "platformCapabilityReporter");
        mAloysiusUpscalingReporter = aloysiusUpscalingReporter;
        mPlaybackInsightsEventReporter = Preconditions.checkNotNull(playbackInsightsEventReporter, "playbackInsightsEventReporter");
        mAloysiusMicroTraceReporter = Preconditions.checkNotNull(microTraceReporter, "AloysiusMicroTraceReporter");
        // May be null; each register and unregister site checks it before use.
        mEventBus = eventBus;
    }

    /**
     * Reporting is on only if the master switch is set and the content qualifies. With live-only
     * set and isLive false the result is false whatever the master switch says. With live-only
     * unset, or with isLive true, the master switch alone decides.
     */
    private boolean isAloysiusEnabled(@Nonnull final AloysiusConfig config, final boolean isLive){
        final boolean isAloysiusEnabledForContent = !config.isLiveContentOnlyEnabled() || isLive;
        return isAloysiusEnabledForContent && config.isAloysiusEnabled();
    }

    @Nonnull
    public AloysiusInterfaceReporter getAloysiusInterfaceReporter() {
        return mAloysiusInterfaceReporter;
    }

    @Nonnull
    public AloysiusTimedTextReporter getAloysiusTimedTextReporter() {
        return mAloysiusTimedTextReporter;
    }

    @Nonnull
    public AloysiusInteractionReporter getAloysiusInteractionReporter() {
        return mAloysiusInteractionReporter;
    }

    @Nonnull
    public AloysiusCustomMetadataReporter getAloysiusCustomMetadataReporter() {
        return mAloysiusCustomMetadataReporter;
    }

    @Nonnull
    public AloysiusCustomMetricsReporter getAloysiusCustomMetricsReporter() {
        return mAloysiusCustomMetricsReporter;
    }

    @Nonnull
    public AloysiusPlaybackReporter getPlaybackReporter() {
        return mPlaybackReporter;
    }

    @Nonnull
    public AloysiusContentReporter getContentReporter() {
        return mAloysiusContentReporter;
    }

    @Nonnull
    public AloysiusDiagnosticsReporter getDiagnosticsReporter() {
        return mDiagnosticsReporter;
    }

    @Nonnull
    public AloysiusAdIdentifierReporter getAloysiusAdIdentifierReporter() {
        return mAloysiusAdIdentifierReporter;
    }

    @Nonnull
    public AloysiusFailoverReporter getAloysiusFailoverReporter() {
        return mAloysiusFailoverReporter;
    }

    @Nonnull
    public AloysiusDeviceReporter getAloysiusDeviceReporter() {
        return mAloysiusDeviceReporter;
    }

    @Nonnull
    public AloysiusPlayerReporter getAloysiusPlayerReporter() {
        return mAloysiusPlayerReporter;
    }

    @Nonnull
    public AloysiusPlayerHeuristicReporter getAloysiusPlayerHeuristicReporter() {
        return mAloysiusPlayerHeuristicReporter;
    }

    @Nonnull
    public AloysiusStallEventReporter getAloysiusStallEventReporter() {
        return mAloysiusStallEventReporter;
    }

    @Nonnull
    public AloysiusErrorEventReporter getAloysiusErrorEventReporter() {
        return mAloysiusErrorEventReporter;
    }

    /**
     * Null when the viewport reporter was not created for this session.
     */
    @Nullable
    public AloysiusViewportReporter getAloysiusViewportReporter() {
        return mAloysiusViewportReporter;
    }

    /**
     * Null when upscaling reporting is disabled in config.
     */
    @Nullable
    public AloysiusUpscalingReporter getAloysiusUpscalingReporter() {
        return mAloysiusUpscalingReporter;
    }

    @Nonnull
    public AloysiusMicroTraceReporter getAloysiusMicroTraceReporter() {
        return mAloysiusMicroTraceReporter;
    }

    /**
     * Initialize all event reporters for a new video playback.
     */
    public void initialize(@Nullable final VideoPlayer videoPlayer,
                           @Nullable final PlaybackExperienceController playbackExperienceController,
                           final boolean isChannelsPlayback,
                           @Nullable final String contentConsumptionId,
                           final boolean isOfflinePlayback,
                           final boolean isDownloadedPlaybackEnabled) {

        // Channels playback is treated as live content here. This overwrites the value computed at
        // construction, and terminate will use the new value.
        mIsAloysiusEnabled = isAloysiusEnabled(mAloysiusConfig, isChannelsPlayback);

        // The playback reporter is guaranteed non-null by the constructor. It and the acquisition
        // reporter below are set up for the video even when Aloysius reporting turns out to be
        // off.
        if (mPlaybackReporter != null) {
            mPlaybackReporter.initializeVideoPlayback(videoPlayer, playbackExperienceController, isChannelsPlayback);
        }

        // Null when the instance came from the first constructor.
        if (mAloysiusAcquisitionReporter != null) {
            mAloysiusAcquisitionReporter.initializeVideoPlayback(playbackExperienceController);
        }

        if (mIsAloysiusEnabled) {
            if (mAloysiusConfig.shouldReportSessionId()) {
                // Without a player the instance id is null, and the context is built with that
                // null.
                final String playerInstanceId = videoPlayer != null ? videoPlayer.getPlayerInstanceId() : null;
                final MediaEventContext eventContext = MediaEventContext.Companion.createMediaEventContext(contentConsumptionId, playerInstanceId,
                        isOfflinePlayback, isDownloadedPlaybackEnabled);
                // One context object is shared by every reporter and the other sinks below. It is
                // set before the reporters initialize, so they already have it during initialize.
                for (MediaEventReporter eventReporter : mEventReporters) {
                    eventReporter.setMediaEventContext(eventContext);
                }
                // The same context also goes to the media system's Aloysius initializer, the
                // dispatcher's batch listener and the post-manifest service singleton, so events
                // from all of them carry the same session data.
                mMediaSystem.getAloysiusInitializer().updateMediaEventContext(eventContext);
                mMediaEventDispatcher.updateBatchDispatcherListener(eventContext);
                PostManifestService.getInstance().setMediaEventContext(eventContext);
            }

            // Unless bootstrapping already happened at app start, the bootstrap loader is initialized here
            if (mAloysiusConfig.shouldBootstrapAtAppStart()) {
                // The scheduler starts before the reporters initialize. With the default 10-second
                // heartbeat it is started with 10000 ms.
                setCyclicReportingPaused(false);
                for (MediaEventReporter eventReporter : mEventReporters) {
                    // The exact class is compared, so a subclass of AloysiusMicroTraceReporter is
                    // not registered. Registration happens before that reporter's initialize.
                    if (this.mEventBus != null && eventReporter.getClass() == AloysiusMicroTraceReporter.class) {
                        this.mEventBus.registerEventBusHandler(eventReporter);
                    }
                    eventReporter.initialize();
                }
            } else {
                // In this branch the bootstrap loader is initialized before the scheduler starts
                // and before any reporter initializes.
                mAloysiusBootstrapLoader.initialize();
                setCyclicReportingPaused(false);
                for (MediaEventReporter eventReporter : mEventReporters) {
                    if (this.mEventBus != null && eventReporter.getClass() == AloysiusMicroTraceReporter.class) {
                        this.mEventBus.registerEventBusHandler(eventReporter);
                    }
                    eventReporter.initialize();
                }
            }
        }
        // Runs on every initialize, including when Aloysius reporting is off.
        mPlaybackInsightsEventReporter.startActiveReporting();
    }

    /**
     * Terminate all event reporters which has been created to report one video playback session and ensure remaining reporting events are sent.
     */
    public void terminate() {
        // Capabilities are reported first and on every terminate, independent of the enablement
        // flag.
        mPlatformCapabilityReporter.reportCapabilities();
        // Uses the flag from the latest initialize. If reporting was off, reporters are neither
        // terminated nor flushed.
        if (mIsAloysiusEnabled) {
            // The heartbeat is stopped before any reporter is terminated, so the scheduler is no
            // longer started while the reporters shut down.
            setCyclicReportingPaused(true);
            for (MediaEventReporter eventReporter : mEventReporters) {
                // Mirrors the registration in initialize using the same exact-class match, so only
                // reporters that were registered get unregistered.
                if (this.mEventBus != null && eventReporter.getClass() == AloysiusMicroTraceReporter.class) {
                    this.mEventBus.unregisterEventBusHandler(eventReporter);
                }
                eventReporter.terminate();
            }
            // The flush comes after the termination loop, so events the reporters queue while
            // terminating are included.
            mMediaEventDispatcher.flush();
        }
        // Runs on every terminate, pairing with startActiveReporting in initialize.
        mPlaybackInsightsEventReporter.stopActiveReporting();
    }

    /**
     * Pauses or resumes all {@link MediaEventReporter} which need to report cyclically.
     *
     * @param pause True to pause all cyclic event reporters, otherwise they will be resumed.
     */
    public void setCyclicReportingPaused(final boolean pause) {
        // Stopping and starting go straight to the scheduler, with no record kept of the paused
        // state. Resuming twice calls start twice.
        if (pause) {
            mPeriodicMediaEventScheduler.stop();
        } else {
            // The interval is read at every resume, so a changed config value takes effect on the
            // next start. For example, 15 seconds becomes 15000 ms.
            mPeriodicMediaEventScheduler.start(mPlaybackReportersConfig.getHeartBeatInterval().getTotalMilliseconds());
        }
    }

    /**
     * Holds the configurable heartbeat interval. It is a lazily created singleton using the holder
     * idiom: InstanceHolder is loaded on the first getInstance call, and JVM class initialization
     * makes that creation thread safe.
     */
    static class PlaybackReportersConfig extends MediaConfigBase {

        public static PlaybackReportersConfig getInstance() {
            return PlaybackReportersConfig.InstanceHolder.mConfig;
        }

        private PlaybackReportersConfig() {

        }

        private static class InstanceHolder {
            private static final PlaybackReportersConfig mConfig = new PlaybackReportersConfig();
        }

        /**
         * Configured under this key with a default of 10 seconds, in seconds. getHeartBeatInterval
         * returns the current value on each call, not a cached copy.
         */
        private final TimeConfigurationValue mHeartBeatInterval = newTimeConfigurationValue("playback.aloysius.heartbeat.interval", TimeSpan.fromSeconds(10.0),
                TimeUnit.SECONDS);

        public TimeSpan getHeartBeatInterval() {
            return mHeartBeatInterval.getValue();
        }
    }

    /**
     * Holds the dependencies that all sessions share: queue, dispatcher, scheduler provider,
     * bootstrap loader, context, state tracker and device reporter. Each create call builds new
     * reporters on that shared queue.
     */
    public static class Factory {

        protected final MediaEventQueue mEventQueue;
        protected final AloysiusConfig mAloysiusConfig;
        protected final MediaEventDispatcher mMediaEventDispatcher;
        protected final Provider<PeriodicMediaEventScheduler> mPeriodicSchedulerProvider;
        protected final Set<MediaEventProducer> mProducers;
        protected final AloysiusBootstrapLoader mAloysiusBootstrapLoader;
        protected final Context mContext;
        protected final AloysiusPlaybackStateTracker mAloysiusPlaybackStateTracker;
        protected final AloysiusDeviceReporter mAloysiusDeviceReporter;
        protected final RendererSchemeController mRendererSchemeController;

        /**
         * Injected entry point. It uses the AloysiusConfig singleton and a new
         * AloysiusPlaybackStateTracker, which this factory then shares between every playback and
         * interaction reporter it creates.
         */
        @Inject
        public Factory(@Nonnull final MediaEventQueue eventQueue,
                       @Nonnull final MediaEventDispatcher mediaEventDispatcher,
                       @Nonnull final Provider<PeriodicMediaEventScheduler> periodicMediaEventSchedulerProvider,
                       @Nonnull final Set<MediaEventProducer> aloysiusProducers,
                       @Nonnull final AloysiusBootstrapLoader aloysiusBootstrapLoader,
                       @Nonnull final Context context,
                       @Nonnull final AloysiusDeviceReporter deviceReporter,
                       @Nonnull final RendererSchemeController rendererSchemeController) {

            this(AloysiusConfig.getInstance(), eventQueue, mediaEventDispatcher, periodicMediaEventSchedulerProvider, aloysiusProducers, aloysiusBootstrapLoader,
                 context, new AloysiusPlaybackStateTracker(), deviceReporter, rendererSchemeController);
        }

        Factory(@Nonnull final AloysiusConfig aloysiusConfig,
                @Nonnull final MediaEventQueue eventQueue,
                @Nonnull final MediaEventDispatcher mediaEventDispatcher,
                @Nonnull final Provider<PeriodicMediaEventScheduler> periodicMediaEventSchedulerProvider,
                @Nonnull final Set<MediaEventProducer> aloysiusProducers,
                @Nonnull final AloysiusBootstrapLoader aloysiusBootstrapLoader,
                @Nonnull final Context context,
                @Nonnull final AloysiusPlaybackStateTracker aloysiusPlaybackStateTracker,
                @Nonnull final AloysiusDeviceReporter deviceReporter,
                @Nonnull final RendererSchemeController rendererSchemeController) {

            mAloysiusConfig = Preconditions.checkNotNull(aloysiusConfig, "aloysiusConfig");
            mEventQueue = Preconditions.checkNotNull(eventQueue, "eventQueue");
            mMediaEventDispatcher = Preconditions.checkNotNull(mediaEventDispatcher, "mediaEventDispatcher");
            mPeriodicSchedulerProvider = Preconditions.checkNotNull(periodicMediaEventSchedulerProvider, "periodicSchedulerProvider");
            mProducers = Preconditions.checkNotNull(aloysiusProducers, "producers");
            mAloysiusBootstrapLoader = Preconditions.checkNotNull(aloysiusBootstrapLoader, "aloysiusBootstrapLoader");
            mContext = Preconditions.checkNotNull(context, "context");
            mAloysiusPlaybackStateTracker = Preconditions.checkNotNull(aloysiusPlaybackStateTracker, "aloysiusBootstrapLoader");
            mAloysiusDeviceReporter = Preconditions.checkNotNull(deviceReporter, "aloysiusDeviceReporter");
            mRendererSchemeController = Preconditions.checkNotNull(rendererSchemeController, "rendererSchemeController");
        }

        /**
         * Same as the five-argument create with flags set to true.
         */
        @Nonnull
        public PlaybackMediaEventReporters create(@Nullable final ContentManagementEventBus eventBus,
                                                  @Nullable final PlaybackEventTransport playbackEventTransport,
                                                  @Nullable final AdEventTransport adEventTransport,
                                                  @Nonnull final ConsumptionIdProvider consumptionIdProvider) {
            return create(eventBus, playbackEventTransport, adEventTransport, consumptionIdProvider, true);
        }

        /**
         * flags is passed only to the interface reporter. The event bus and transports may be null
         * and are handed on as is to the reporters that take them.
         */
        @Nonnull
        public PlaybackMediaEventReporters create(@Nullable final ContentManagementEventBus eventBus,
                                                  @Nullable final PlaybackEventTransport playbackEventTransport,
                                                  @Nullable final AdEventTransport adEventTransport,
                                                  @Nonnull final ConsumptionIdProvider consumptionIdProvider,
                                                  final boolean flags) {

            // Insertion order here is the order in which the container sets context, initializes
            // and terminates: acquisition first, micro-trace last.
            final List<MediaEventReporter> eventReporters = Lists.newLinkedList();
            final AloysiusAcquisitionReporter aloysiusAcquisitionReporter = new AloysiusAcquisitionReporter(
                    Preconditions.checkNotNull(mEventQueue, "eventQueue"),
                    eventBus,
                    adEventTransport,
                    consumptionIdProvider);
            eventReporters.add(aloysiusAcquisitionReporter);

            // Taken from the provider on each create, and it receives only the periodic producers
            // added below.
            final PeriodicMediaEventScheduler periodicMediaEventScheduler = mPeriodicSchedulerProvider.get();

            final AloysiusPlaybackReporter playbackReporter = new AloysiusPlaybackReporter(mEventQueue, eventBus,
                    playbackEventTransport, adEventTransport, consumptionIdProvider, mAloysiusPlaybackStateTracker, mContext);
            eventReporters.add(playbackReporter);
            // Registered as a periodic producer, so the heartbeat drives the playback reporter
            // between events.
            periodicMediaEventScheduler.addMediaEventProducer(playbackReporter);

            final AloysiusInterfaceReporterImpl interfaceReporter = new AloysiusInterfaceReporterImpl(mEventQueue, flags);
            eventReporters.add(interfaceReporter);

            final AloysiusTimedTextReporter timedTextReporter = new AloysiusTimedTextReporter(mEventQueue);
            eventReporters.add(timedTextReporter);

            final AloysiusInteractionReporter interactionReporter = new AloysiusInteractionReporter(mEventQueue, mAloysiusPlaybackStateTracker);
            eventReporters.add(interactionReporter);

            // The content reporter is always built and handed to the container, but it joins the
            // list only when a playback transport exists. Without one it gets no initialize or
            // terminate from the container; the audio-track and display reporters are then not
            // created at all.
            final AloysiusContentReporter aloysiusContentReporter = new AloysiusContentReporter(mEventQueue);
            if (playbackEventTransport != null) {
                eventReporters.add(new AloysiusAudioTrackReporter(mEventQueue, playbackEventTransport));
                eventReporters.add(new AloysiusDisplayReporter(mEventQueue, mContext));
                eventReporters.add(aloysiusContentReporter);
            }

            // The failover reporter is created here but added after the error reporter, so the
            // list order is ad identifier, error, failover.
            final AloysiusAdIdentifierReporterImpl adIdentifierReporter = new AloysiusAdIdentifierReporterImpl(mEventQueue);
            final AloysiusFailoverReporter failoverEventReporter = new AloysiusFailoverReporter(mEventQueue, eventBus);
            eventReporters.add(adIdentifierReporter);

            final AloysiusErrorEventReporter errorEventReporter =  new AloysiusErrorEventReporter(mEventQueue, playbackEventTransport, adEventTransport, eventBus,
                    consumptionIdProvider, mContext);
            eventReporters.add(errorEventReporter);
            eventReporters.add(failoverEventReporter);

            final AloysiusDiagnosticsReporter diagnosticsReporter = new AloysiusDiagnosticsReporter(mEventQueue, eventBus, playbackEventTransport);
            eventReporters.add(diagnosticsReporter);

            final AloysiusPlayerHeuristicReporter heuristicReporter = new AloysiusPlayerHeuristicReporter(mEventQueue, eventBus);
            eventReporters.add(heuristicReporter);

            final AloysiusStallEventReporter stallEventReporter = new AloysiusStallEventReporter(mEventQueue, eventBus);
            eventReporters.add(stallEventReporter);

            // The playback transport may be null here, as in createPlayerReporter.
            final AloysiusPlayerReporter aloysiusPlayerReporter = new AloysiusPlayerReporter(mEventQueue, playbackEventTransport, mContext, mRendererSchemeController);
            eventReporters.add(aloysiusPlayerReporter);

            final AloysiusCustomMetadataReporter customMetadataReporter = new AloysiusCustomMetadataReporter(mEventQueue);
            eventReporters.add(customMetadataReporter);

            final AloysiusCustomMetricsReporter customMetricsReporter = new AloysiusCustomMetricsReporter(mEventQueue);
            eventReporters.add(customMetricsReporter);

            // Created only when session-id reporting and the viewport flag are both on; otherwise
            // the container receives null.
            AloysiusViewportReporter aloysiusViewportReporter = null;
            if (mAloysiusConfig.shouldReportSessionId() && mAloysiusConfig.viewportReporterEnabled()) {
                aloysiusViewportReporter = new AloysiusViewportReporter(mEventQueue, mContext, false);
                eventReporters.add(aloysiusViewportReporter);
            }

            AloysiusUpscalingReporter aloysiusUpscalingReporter = null;
            // This reporter lives only in the list, and no getter exposes it.
            if (mAloysiusConfig.shouldAloysiusSonarNotificationReporter()) {
                eventReporters.add(new AloysiusSonarNotificationReporter(mEventQueue, eventBus, null));
            }

            // When enabled, the upscaling reporter is both in the list and a periodic producer,
            // like the playback reporter.
            if (mAloysiusConfig.upscalingReporterEnabled()) {
                aloysiusUpscalingReporter = new AloysiusUpscalingReporter(mEventQueue, mContext);
                eventReporters.add(aloysiusUpscalingReporter);
                periodicMediaEventScheduler.addMediaEventProducer(aloysiusUpscalingReporter);
            }

            // Added last, so it is initialized and terminated after every other reporter.
            final AloysiusMicroTraceReporter microTraceReporter = new AloysiusMicroTraceReporter(mEventQueue);
            eventReporters.add(microTraceReporter);

            // The device reporter is the factory's shared instance. It is never put in the list,
            // so the container neither initializes nor terminates it.
            return new PlaybackMediaEventReporters(mAloysiusConfig, eventReporters, mProducers, mMediaEventDispatcher, periodicMediaEventScheduler,
                    mAloysiusBootstrapLoader, interfaceReporter, timedTextReporter,
                    playbackReporter, diagnosticsReporter, interactionReporter, customMetadataReporter, customMetricsReporter, adIdentifierReporter,
                    failoverEventReporter, mAloysiusDeviceReporter, heuristicReporter, aloysiusContentReporter, aloysiusAcquisitionReporter,
                    stallEventReporter, errorEventReporter, aloysiusPlayerReporter, aloysiusViewportReporter, aloysiusUpscalingReporter, microTraceReporter, eventBus);
        }

        /**
         * Create an instance of {@link AloysiusErrorEventReporter}. Does not register any players and is
         * part of the immediate reporting infrastructure.
         *
         * @return An instance of {@link AloysiusErrorEventReporter}.
         */
        @Nonnull
        public AloysiusErrorEventReporter createErrorEventReporter() {
            // Built with null transports, event bus and consumption id provider, so it is tied to
            // no playback session and only writes to the shared queue.
            return new AloysiusErrorEventReporter(mEventQueue, null, null, null, null, mContext);
        }

        /**
         * Create an instance of {@link AloysiusErrorEventReporter} with consumptionSessionId and playerId registered.
         * Does not register any players and is part of the immediate reporting infrastructure.
         *
         * @return An instance of {@link AloysiusErrorEventReporter}.
         */
        @Nonnull
        public AloysiusErrorEventReporter createErrorEventReporter(@Nullable final String consumptionSessionId, @Nullable final String playerId,
                                                                   final boolean isOfflinePlayback, final boolean isDownloadingEnabled) {
            // Reuses the unbound builder, then attaches a context made from the session id, player
            // id and offline flags.
            final AloysiusErrorEventReporter reporter = createErrorEventReporter();
            reporter.setMediaEventContext(MediaEventContext.Companion.createMediaEventContext(consumptionSessionId, playerId, isOfflinePlayback, isDownloadingEnabled));
            return reporter;
        }

        /**
         * Create an instance of {@link AloysiusPlayerReporter} with consumptionSessionId and playerId registered.
         * Does not register any players and is part of the immediate reporting infrastructure.
         *
         * @return An instance of {@link AloysiusPlayerReporter}.
         */
        @Nonnull
        public AloysiusPlayerReporter createPlayerReporter(@Nullable final String consumptionSessionId, @Nullable final String playerId,
                                                           final boolean isOfflinePlayback, final boolean isDownloadingEnabled) {
            // Built with a null playback transport, like the unbound error reporter, then given a
            // context that carries the player id.
            final AloysiusPlayerReporter reporter = new AloysiusPlayerReporter(mEventQueue, null, mContext, mRendererSchemeController);
            reporter.setMediaEventContext(MediaEventContext.Companion.createMediaEventContext(consumptionSessionId, playerId, isOfflinePlayback, isDownloadingEnabled));
            return reporter;
        }

        /**
         * Create an instance of {@link AloysiusInteractionReporter}. Does not register any players and is
         * part of the immediate reporting infrastructure.
         *
         * @return An instance of {@link AloysiusInteractionReporter}.
         */
        @Nonnull
        public AloysiusInteractionReporter createInteractionReporter() {
            return new AloysiusInteractionReporter(mEventQueue, mAloysiusPlaybackStateTracker);
        }

        /**
         * Create an instance of {@link AloysiusInteractionReporter} with consumptionSessionId registered.
         * Does not register any players and is part of the immediate reporting infrastructure.
         *
         * @return An instance of {@link AloysiusInteractionReporter}.
         */
        @Nonnull
        public AloysiusInteractionReporter createInteractionReporter(@Nullable final String consumptionSessionId,
                                                                     final boolean isOfflinePlayback, final boolean isDownloadingEnabled) {
            // Uses the context overload without a player id, since interaction events here are
            // bound only to the consumption session.
            final AloysiusInteractionReporter reporter = new AloysiusInteractionReporter(mEventQueue, mAloysiusPlaybackStateTracker);
            reporter.setMediaEventContext(MediaEventContext.Companion.createMediaEventContext(consumptionSessionId, isOfflinePlayback, isDownloadingEnabled));
            return reporter;
        }

        /**
         * Create an instance of {@link AloysiusDisplayReporter}. Does not register any players and is
         * part of the immediate reporting infrastructure.
         *
         * @return An instance of {@link AloysiusDisplayReporter}.
         */
        @Nonnull
        public AloysiusDisplayReporter createAloysiusDisplayReporter() {
            // Not added to any list or scheduler; the caller owns its lifecycle.
            return new AloysiusDisplayReporter(mEventQueue, mContext);
        }

        /**
         * Create an instance of {@link AloysiusDiagnosticsReporter}. Does not register any players and is
         * part of the immediate reporting infrastructure.
         *
         * @return An instance of {@link AloysiusDiagnosticsReporter}.
         */
        @Nonnull
        public AloysiusDiagnosticsReporter createAloysiusDiagnosticsReporter() {
            // Built with null event bus and transport, so only the shared queue is attached.
            return new AloysiusDiagnosticsReporter(mEventQueue, null, null);
        }

        /**
         * Create an instance of {@link AloysiusViewportReporter} with consumptionSessionId registered.
         *
         * @return An instance of {@link AloysiusViewportReporter}.
         */
        @Nonnull
        public AloysiusViewportReporter createAloysiusViewportReporter(@Nullable final String consumptionSessionId,
                                                                       final boolean isOfflinePlayback, final boolean isDownloadingEnabled) {
            // Uses the same false third argument as in create, then binds a session context
            // without a player id.
            final AloysiusViewportReporter reporter = new AloysiusViewportReporter(mEventQueue, mContext, false);
            reporter.setMediaEventContext(MediaEventContext.Companion.createMediaEventContext(consumptionSessionId, isOfflinePlayback, isDownloadingEnabled));
            return reporter;
        }

        /**
         * Create an instance of {@link AloysiusCustomMetadataReporter}.
         *
         * @return An instance of {@link AloysiusCustomMetadataReporter}.
         */
        @Nonnull
        public AloysiusCustomMetadataReporter createAloysiusCustomMetadataReporter() {
            // A standalone reporter on the shared queue, with no context set.
            final AloysiusCustomMetadataReporter reporter = new AloysiusCustomMetadataReporter(mEventQueue);
            return reporter;
        }

        /**
         * Create an instance of {@link AloysiusCustomMetricsReporter}.
         *
         * @return An instance of {@link AloysiusCustomMetricsReporter}.
         */
        @Nonnull
        public AloysiusCustomMetricsReporter createAloysiusCustomMetricsReporter() {
            // A standalone reporter on the shared queue, with no context set.
            final AloysiusCustomMetricsReporter reporter = new AloysiusCustomMetricsReporter(mEventQueue);
            return reporter;
        }

        /**
         * Create an instance of {@link AloysiusMicroTraceReporter}.
         *
         * @return An instance of {@link AloysiusMicroTraceReporter}.
         */
        @Nonnull
        public AloysiusMicroTraceReporter createAloysiusMicroTraceReporter() {
            // Not registered with any event bus here; only the container's initialize does that,
            // and only for reporters in its list.
            final AloysiusMicroTraceReporter reporter = new AloysiusMicroTraceReporter(mEventQueue);
            return reporter;
        }
    }
}
