/*
 * Builds a fully wired live-stream video presentation around one Sye player, or returns null when
 * the spec is not live, has no Sye URLs, or no usable context exists. newVideoPresentation picks a
 * context, derives the player config from SyeConfig and the spec's multiview type and quality,
 * creates the player on the first domain from a SyeDomainVendingMachine, then registers retry,
 * fallback, timeline, track, forwarding and metrics listeners on the player's delegates. One
 * PlaybackEventTransport, one single-thread scheduled executor and one PlaybackListenerProxy are
 * shared among these collaborators. The media event reporters go into a shared holder and are
 * initialized only after SyeVideoPlayer and the experience controller exist. The finished
 * SyeVideoPresentation is linked back to its lifecycle handler.
 */
package com.amazon.avod.playback.sye;

import android.app.Activity;
import android.content.Context;

import com.amazon.atvplaybackresource.SyeCdn;
import com.amazon.avod.content.urlvending.TimeShiftPolicy;
import com.amazon.avod.core.Framework;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.diagnostics.internal.DisabledDiagnosticsController;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.media.playback.MultiviewType;
import com.amazon.avod.media.playback.UserWatchSessionIdManager;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoPlayerLifecyleEventHandler;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.playback.reporting.aloysius.SyeAloysiusReporters;
import com.amazon.avod.media.playback.support.MediaCodecDeviceCapabilityDetector;
import com.amazon.avod.media.service.PlaybackResourceServiceConstants;
import com.amazon.avod.media.service.pesv2.PlaybackEventServiceV2Config;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.playback.config.EventAdapterConfig;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.drm.DrmSecurityLevel;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playback.session.PlaybackSessionFactory;
import com.amazon.avod.playback.smoothstream.diagnostics.DiagnosticsConfig;
import com.amazon.avod.playback.sye.diagnostics.SyeDiagnosticsController;
import com.amazon.avod.playback.sye.domain.SyeDomainHolder;
import com.amazon.avod.playback.sye.domain.SyeDomainSelector;
import com.amazon.avod.playback.sye.domain.SyeDomainVendingMachine;
import com.amazon.avod.playback.sye.domain.SyeFallbackMonitor;
import com.amazon.avod.playback.sye.domain.SyeFrontendMonitor;
import com.amazon.avod.playback.sye.listeners.AudioTracksHolder;
import com.amazon.avod.playback.sye.listeners.NotificationHandler;
import com.amazon.avod.playback.sye.listeners.SubtitleTracksHolder;
import com.amazon.avod.playback.sye.listeners.SyeErrorRetryHandler;
import com.amazon.avod.playback.sye.listeners.SyeErrorTerminationHandler;
import com.amazon.avod.playback.sye.listeners.SyeEventForwarder;
import com.amazon.avod.playback.sye.listeners.SyeTimelineHolder;
import com.amazon.avod.playback.sye.monitors.FallbackMonitor;
import com.amazon.avod.playback.sye.prs.PlaybackResourceValidator;
import com.amazon.avod.playback.sye.statistics.AloysiusMetricsListener;
import com.amazon.avod.playback.sye.statistics.MetricsListener;
import com.amazon.avod.playback.sye.statistics.MetricsNotifier;
import com.amazon.avod.playback.sye.statistics.sonar.SonarSyeEventAdapter;
import com.amazon.avod.playback.sye.trickplay.NoOpTrickplayManager;
import com.amazon.avod.playback.sye.trickplay.SyeTrickplayConfig;
import com.amazon.avod.playback.sye.trickplay.SyeTrickplayManager;
import com.amazon.avod.playback.sye.trickplay.TrickplayManager;
import com.amazon.avod.qahooks.AISRLogger;
import com.amazon.avod.qahooks.SyePlaybackMetaSdkHook;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.CurrentActivityTracker;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.SyeConfig;
import com.amazon.sye.CCType;
import com.amazon.sye.SyeSystem;
import com.amazon.sye.VideoLimitations;
import com.amazon.sye.player.ISyePlayer;
import com.amazon.sye.player.SyePlayerConfig;
import com.amazon.video.sdk.player.multiview.MultiViewServerConfig;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * A factory for building {@link SyeVideoPresentation}s
 */
public class SyeVideoPresentationFactory implements VideoPresentationFactory {

    /**
     * Chosen per presentation from the first domain's lookback and the timeshift config flag: this
     * one, with every flag false, applies when time shift is off.
     */
    private static final TimeShiftPolicy NO_TIME_SHIFT_POLICY = new TimeShiftPolicy(false, false, false, false);
    /**
     * The all-true policy, used when the first domain has a non-zero legacy lookback and timeshift
     * is not disabled in config.
     */
    private static final TimeShiftPolicy SEEK_ENABLED_TIME_SHIFT_POLICY = new TimeShiftPolicy(true, true, true, true);

    private final Context mContext;
    private final EventReporterFactory mQosReporterFactory;
    private final SyeAloysiusReporters.Factory mAloysiusReporterFactory;
    private final AdvertisingIdCollector mAdvertisingIdCollector;
    /**
     * Used only to build the MediaCodecDeviceCapabilityDetector for each presentation.
     */
    private final MediaSystemSharedContext mSharedContext;
    /**
     * Supplies the foreground Activity that the player is created with; when it has none, playback
     * needs surface-based mode to go on.
     */
    private final CurrentActivityTracker mTracker;
    /**
     * Decides per presentation whether a real SyeDiagnosticsController is built or the disabled
     * instance is used.
     */
    private final DiagnosticsConfig mDiagnosticsConfig;
    private final DeviceIdentity mDeviceIdentity;
    private final SyeTrickplayConfig mSyeTrickplayConfig;
    private final UserWatchSessionIdManager mUserWatchSessionIdManager;
    private final PlaybackEventServiceV2Config mPlaybackEventServiceV2Config;
    private final PlaybackSessionFactory mPlaybackSessionFactory;
    /**
     * Read once at construction together with the next flag; only when both are true is the
     * renderer reported through the player reporter instead of the device reporter.
     */
    private final boolean mShouldReportSessionId;
    private final boolean mShouldMovePlayerAndRendererFieldsToPlayerEvent;

    /**
     * Injection constructor: fills the remaining collaborators from their process-wide singletons
     * and delegates to the full constructor.
     */
    @Inject
    public SyeVideoPresentationFactory(@Nonnull final SyeAloysiusReporters.Factory aloysiusReporterFactory,
                                @Nonnull final Context context,
                                @Nonnull final EventReporterFactory qosReporterFactory,
                                @Nonnull final AdvertisingIdCollector advertisingIdCollector,
                                @Nonnull final MediaSystemSharedContext sharedContext,
                                @Nonnull final PlaybackSessionFactory playbackSessionFactory) {
        this(aloysiusReporterFactory,
                context,
                CurrentActivityTracker.getInstance(),
                DiagnosticsConfig.getInstance(),
                qosReporterFactory,
                advertisingIdCollector,
                sharedContext,
                MediaSystemSharedDependencies.getInstance().getDeviceIdentity(),
                SyeTrickplayConfig.getInstance(),
                UserWatchSessionIdManager.getInstance(),
                playbackSessionFactory);
    }

    /**
     * Full constructor taking every collaborator explicitly; each one is null-checked, so a
     * missing dependency fails here rather than during playback setup.
     */
    @VisibleForTesting
    SyeVideoPresentationFactory(@Nonnull final SyeAloysiusReporters.Factory aloysiusReporterFactory,
                                @Nonnull final Context context,
                                @Nonnull final CurrentActivityTracker tracker,
                                @Nonnull final DiagnosticsConfig diagnosticsConfig,
                                @Nonnull final EventReporterFactory qosReporterFactory,
                                @Nonnull final AdvertisingIdCollector advertisingIdCollector,
                                @Nonnull final MediaSystemSharedContext sharedContext,
                                @Nonnull final DeviceIdentity deviceIdentity,
                                @Nonnull final SyeTrickplayConfig syeTrickplayConfig,
                                @Nonnull final UserWatchSessionIdManager userWatchSessionIdManager,
                                @Nonnull final PlaybackSessionFactory playbackSessionFactory) {
        mAloysiusReporterFactory = Preconditions.checkNotNull(aloysiusReporterFactory, "reporterFactory");
        mContext = Preconditions.checkNotNull(context, "context");
        mTracker = Preconditions.checkNotNull(tracker, "tracker");
        mDiagnosticsConfig = Preconditions.checkNotNull(diagnosticsConfig, "diagnosticsConfig");
        mQosReporterFactory = Preconditions.checkNotNull(qosReporterFactory, "qosReporterFactory");
        mAdvertisingIdCollector = Preconditions.checkNotNull(advertisingIdCollector, "advertisingIdCollector");
        mSharedContext = Preconditions.checkNotNull(sharedContext, "sharedContext");
        mDeviceIdentity = Preconditions.checkNotNull(deviceIdentity, "deviceIdentity");
        mSyeTrickplayConfig = Preconditions.checkNotNull(syeTrickplayConfig, "syeTrickplayConfig");
        mUserWatchSessionIdManager = Preconditions.checkNotNull(userWatchSessionIdManager, "userWatchSessionIdManager");
        mPlaybackSessionFactory = Preconditions.checkNotNull(playbackSessionFactory, "playbackSessionFactory");
        // Both flags are copied into primitive fields, so config changes made after this factory
        // is built do not affect the reporter it chooses.
        mShouldReportSessionId = AloysiusConfig.getInstance().shouldReportSessionId();
        mShouldMovePlayerAndRendererFieldsToPlayerEvent = AloysiusConfig.getInstance().shouldMovePlayerAndRendererFieldsToPlayerEvent();
        mPlaybackEventServiceV2Config = PlaybackEventServiceV2Config.INSTANCE;
    }

    /**
     * Returns null in three cases: the spec is not a live stream, it carries no Sye URLs, or there
     * is no foreground Activity and surface-based playback is off. Otherwise every returned
     * presentation owns a fresh player, executor and listener set.
     */
    @Nullable
    public VideoPresentation newVideoPresentation(@Nonnull final VideoSpecification videoSpec,
                                                  @Nullable final File useLocalFile,
                                                  @Nonnull final VideoOptions videoOptions) {
        // Non-live specs are rejected before the blocking wait on device identity and before any
        // global Sye setup.
        if (!videoSpec.isLiveStream()) {
            return null;
        }
        // Blocks until the device identity is ready, because its device id is passed to the global
        // Sye setup below.
        mDeviceIdentity.waitOnInitialized();

        mDeviceIdentity.isThirdParty();

        // An empty list returns before SyeInitializer.setup, so a spec without Sye URLs triggers
        // no global setup.
        List<SyeCdn> syeUrls = videoSpec.getSyeUrls();
        if (syeUrls.isEmpty()) {
            return null;
        }

        final SyeConfig config = SyeConfig.getInstance();
        // Global setup uses the application context rather than an Activity, and it runs before
        // the later getSyeFactory and getSyeContext calls on the same class.
        SyeInitializer.setup(mDeviceIdentity.getDeviceId(), mContext.getApplicationContext());

        // Context choice: the current Activity when present; otherwise the application context,
        // allowed only for surface-based playback; otherwise give up with null.
        Optional<Activity> currentActivity = mTracker.getCurrentActivity();
        final Context foregroundActivityContext;
        if (currentActivity.isPresent()) {
            foregroundActivityContext = currentActivity.get();
        } else {
            if (videoSpec.shouldEnableSurfaceBasedSyePlayback()) {
                foregroundActivityContext = mContext.getApplicationContext();
            } else {
                PlayerDLog.warnf("No playback activity found! Cannot create sye player, fallback to normal player");
                return null;
            }
        }

        // The vending machine built from the spec supplies the first domain and session id, and is
        // shared with the selector, validator, audit pings, trickplay, metrics and diagnostics; it
        // also listens to player state changes.
        final SyeDomainVendingMachine syeDomainVendingMachine = SyeDomainVendingMachine.Companion.fromSpec(videoSpec);

        final VideoPlayerLifecyleEventHandler lifecycleHandler = new VideoPlayerLifecyleEventHandler();
        // The standalone reporter is keyed by the user watch session id for this title, which
        // depends on whether playback is client-side multiview and whether it is a trailer.
        final PlaybackEventReporter eventReporter = mQosReporterFactory.newStandaloneEventReporter(
                mUserWatchSessionIdManager.getOrCreate(videoSpec.getTitleId(), videoSpec.getMultiviewType() == MultiviewType.CLIENT_SIDE_MULTIVIEW, videoSpec.isTrailer()));
        // One executor thread per presentation, shared by the retry handler, validator, forwarder,
        // fallback monitor, metrics notifier and the presentation itself, so tasks scheduled by
        // these run one at a time.
        final ScheduledThreadPoolExecutor scheduledExecutor = ScheduledExecutorBuilder.newBuilderFor(this, "SyeScheduledExecutor").withFixedThreadPoolSize(1).build();
        // A single transport per presentation; the reporters, handlers, validator, monitors and
        // metrics components built below all get this same instance.
        final PlaybackEventTransport metricsEventTransport = new PlaybackEventTransport();
        final boolean enableSyeSurface;
        // Surface mode is always on for client-side multiview, follows the server config flag for
        // server-side multiview, and is off for every other type.
        if (videoSpec.getMultiviewType() == MultiviewType.CLIENT_SIDE_MULTIVIEW) {
            enableSyeSurface = true;
        } else if (videoSpec.getMultiviewType() == MultiviewType.SERVER_SIDE_MULTIVIEW) {
            enableSyeSurface = MultiViewServerConfig.INSTANCE.isSyeServerSideMultiviewOptimizationEnabled();
        } else {
            enableSyeSurface = false;
        }
        // The UHD flag is true only when the vended quality string equals the UHD enum name;
        // Objects.equals makes a null quality yield false instead of throwing.
        final SyePlayerConfig syeConfig = SyeConfigKt.toSyePlayerConfig(config, enableSyeSurface,
                MediaDefaultConfiguration.getInstance().isPrimeVideoOptimizedContentModeEnabled(),
                Objects.equals(videoSpec.videoQuality(), PlaybackResourceServiceConstants.VideoQuality.UHD.name()));

        // The system is bound to the first domain and its token; later domain switches go through
        // the selector and vending machine, not this object.
        final SyeDomainHolder firstSyeDomain = syeDomainVendingMachine.currentSyeDomain();
        final SyeSystem system = new SyeSystem(firstSyeDomain.getSyeDomain(), firstSyeDomain.getToken());
        PlayerDLog.logf("Initial SyeDomain %s, %s", firstSyeDomain.getDomainUrl(), firstSyeDomain.getDomainName());

        final PlaybackListenerProxy listenerProxy = new PlaybackListenerProxy();
        // The consumption id of the current domain serves as the session id for the media
        // reporters, the notification handler and the audit ping tracker.
        final String sessionId = syeDomainVendingMachine.currentSyeDomain().getConsumptionId();
        final PlaybackMediaEventReporters mediaEventReporters =
                mAloysiusReporterFactory.create(metricsEventTransport, sessionId);
        // Listens to frontend errors, streaming errors and state changes, and is shared with the
        // termination handler.
        final FallbackMonitor fallbackMonitor = new FallbackMonitor();
        final SyeErrorTerminationHandler terminationHandler =
                new SyeErrorTerminationHandler(listenerProxy, metricsEventTransport, config, fallbackMonitor, videoSpec);
        final SyeTimelineHolder timelineHolder = new SyeTimelineHolder(listenerProxy, config);
        final SyeDomainSelector selector = new SyeDomainSelector(syeDomainVendingMachine, metricsEventTransport, mediaEventReporters);
        // Built before the player exists, so the player is injected into it later with
        // setSyePlayer.
        final SyeErrorRetryHandler errorRetryHandler =
                new SyeErrorRetryHandler(scheduledExecutor, mediaEventReporters, config, terminationHandler, timelineHolder, selector);
        // The player is created with whichever context was chosen above, an Activity or the
        // application context.
        final ISyePlayer player = SyeInitializer.getSyeFactory().createPlayer(system, syeConfig, foregroundActivityContext);
        player.setSelectedCCType(CCType.CEA608_NTSC);
        // The retry handler listens to both retry requests and state changes; the fallback monitor
        // and vending machine are also registered on the state-change delegate.
        player.getOnErrorRetryDelegate().addListener(errorRetryHandler);
        player.getOnStateChangeDelegate().addListener(errorRetryHandler);
        player.getOnFrontendErrorDelegate().addListener(fallbackMonitor);
        player.getOnStreamingErrorDelegate().addListener(fallbackMonitor);
        player.getOnStateChangeDelegate().addListener(fallbackMonitor);
        player.getOnStateChangeDelegate().addListener(syeDomainVendingMachine);

        // Configure video limitations
        VideoLimitations videoLimitations = new VideoLimitations();
        // A vended max bitrate is applied only when the response exists, the value is present and
        // its int value is positive; zero or negative leaves the bitrate unlimited.
        if (videoSpec.getSyeResponse() != null && videoSpec.getSyeResponse().maxBitrateBps.isPresent()) {
            int maxBitrate = videoSpec.getSyeResponse().maxBitrateBps.get().intValue();
            if (maxBitrate > 0) {
                PlayerDLog.logf("Setting SyePlayer max bitrate to %d based on vended maxBitrateBps", maxBitrate);
                videoLimitations.setMaxBitrate(maxBitrate);
            }
        }
        // The height limit is always set, since the helper caps even an unbounded vended value
        // with the local config.
        int maxVideoResolutionHeight = getMaxVideoResolutionHeight(videoSpec, config);
        videoLimitations.setMaxHeight(maxVideoResolutionHeight);
        // Limits go to the shared Sye context rather than to the player; the same object is also
        // handed to MetricsNotifier further down.
        SyeInitializer.getSyeContext().setVideoLimitations(videoLimitations);

        // Completes the retry handler's wiring now that the player exists; it was constructed
        // earlier because the player's delegates needed it as a listener.
        errorRetryHandler.setSyePlayer(player);
        // Tracks the active audio stream and the available audio tracks; the experience controller
        // reads tracks from this holder.
        final AudioTracksHolder audioTracksHolder = new AudioTracksHolder();
        player.getOnAudioStreamChangeDelegate().addListener(audioTracksHolder);
        player.getOnAvailableAudioTracksDelegate().addListener(audioTracksHolder);

        // Collects available closed-caption channels from the player.
        final SubtitleTracksHolder closedCaptionsHolder = new SubtitleTracksHolder();
        player.getOnAvailableClosedCaptionChannelsDelegate().addListener(closedCaptionsHolder);

        // The timeline holder needs both timeline updates and state changes to keep its view of
        // the live window current.
        player.getOnTimelineUpdateDelegate().addListener(timelineHolder);
        player.getOnStateChangeDelegate().addListener(timelineHolder);

        // Its playback heartbeat is handed to the presentation at the end, and the validator
        // itself is passed to the event forwarder.
        final PlaybackResourceValidator playbackResourceValidator = new PlaybackResourceValidator(videoSpec, videoOptions, listenerProxy,
                metricsEventTransport, syeDomainVendingMachine, scheduledExecutor, mPlaybackSessionFactory);
        // Central forwarder that turns player callbacks into listener-proxy and transport events;
        // it also receives the termination handler, validator and selector.
        final SyeEventForwarder eventForwarder =
                new SyeEventForwarder(player, listenerProxy, metricsEventTransport,
                        timelineHolder, scheduledExecutor, config, mediaEventReporters, videoSpec, terminationHandler,
                        playbackResourceValidator, selector, mPlaybackEventServiceV2Config);

        // The forwarder is subscribed to twelve player delegates, from frontend success through
        // custom metadata.
        player.getOnFrontendSuccessDelegate().addListener(eventForwarder);
        player.getOnFrontendErrorDelegate().addListener(eventForwarder);
        player.getOnStreamingErrorDelegate().addListener(eventForwarder);
        player.getOnStateChangeDelegate().addListener(eventForwarder);
        player.getOnVideoStreamChangeDelegate().addListener(eventForwarder);
        player.getOnAudioStreamChangeDelegate().addListener(eventForwarder);
        player.getOnTeardownDelegate().addListener(eventForwarder);
        player.getOnErrorDelegate().addListener(eventForwarder);
        player.getOnEgressAllocatedDelegate().addListener(eventForwarder);
        player.getOnEgressContactDelegate().addListener(eventForwarder);
        player.getOnTimeToFirstFrameDelegate().addListener(eventForwarder);
        player.getOnCustomMetadataDelegate().addListener(eventForwarder);

        // Notification messages are handled with the spec's VCID, the session id and the content
        // reporter; the metrics notifier is also registered for the same messages later.
        NotificationHandler notificationHandler = new NotificationHandler(listenerProxy, videoSpec.getVCID(),
                EventAdapterConfig.getInstance(), sessionId, mediaEventReporters.getContentReporter() );
        player.getOnNotificationMessageDelegate().addListener(notificationHandler);

        // Hands the live handlers to the QA trigger singleton so it can inject events into this
        // presentation.
        final QATriggerSyePlayer qa = QATriggerSyePlayer.getInstance();
        qa.prepare(eventForwarder, errorRetryHandler, terminationHandler, notificationHandler);

        // Shared holder for the media event reporters; filled in once they are created below.
        final AloysiusReporterHolder aloysiusReporterHolder = new AloysiusReporterHolder();
        // A no-op DRM framework fits Sye playback, which is later reported with DrmScheme.NONE.
        final MediaCodecDeviceCapabilityDetector deviceCapabilityDetector = new MediaCodecDeviceCapabilityDetector(mSharedContext, new SyeNoOpDrmFramework());

        // Example: a legacy lookback of 0 ms gives NO_TIME_SHIFT_POLICY; a lookback of 30000 ms
        // with timeshift enabled in config gives the seek-enabled policy.
        final TimeShiftPolicy timeShiftPolicy = firstSyeDomain.getLiveLookbackMetadata().getLegacyLiveLookbackMillis() == 0 || config.getDisableTimeshift() ?
                NO_TIME_SHIFT_POLICY : SEEK_ENABLED_TIME_SHIFT_POLICY;

        final SyeViewHolder viewHolder = new SyeViewHolder();
        // Gets both the empty reporter holder and the reporters directly, plus the selector for
        // domain changes.
        final SyePlaybackExperienceController playbackExperienceController = new SyePlaybackExperienceController(
                player,
                aloysiusReporterHolder,
                deviceCapabilityDetector,
                audioTracksHolder,
                viewHolder,
                timelineHolder,
                timeShiftPolicy,
                config,
                mediaEventReporters,
                selector);

        // The tracker is started right away, while the reporter holder is still empty; reporters
        // are put into it further down.
        final SyeAuditPingTracker auditPingTracker =
                new SyeAuditPingTracker(videoSpec.getAuditPingUrls(),
                        sessionId,
                        aloysiusReporterHolder,
                        metricsEventTransport,
                        mAdvertisingIdCollector,
                        syeDomainVendingMachine);
        auditPingTracker.start();

        // Trickplay needs both the trickplay config and time shift enabled; otherwise a no-op
        // manager keeps the player's calls valid.
        final boolean enableTrickplay = mSyeTrickplayConfig.isSyeTrickplayEnabled() && !config.getDisableTimeshift();
        final TrickplayManager trickplayManager = enableTrickplay ? new SyeTrickplayManager(foregroundActivityContext, player, syeDomainVendingMachine) : new NoOpTrickplayManager();

        // The last argument is true for any multiview type other than NONE.
        final MetricsNotifier metricsNotifier =
                new MetricsNotifier(new ObjectMapper(), player, scheduledExecutor, config, videoLimitations, metricsEventTransport, videoSpec.getMultiviewType() != MultiviewType.NONE);

        // The player wrapper ties together the timeline, view, controller, audit pings, trickplay,
        // metrics and termination handling under one shared listener proxy.
        final SyeVideoPlayer syeVideoPlayer =
                new SyeVideoPlayer(listenerProxy,
                        foregroundActivityContext,
                        player,
                        timelineHolder,
                        viewHolder,
                        playbackExperienceController,
                        aloysiusReporterHolder,
                        syeDomainVendingMachine,
                        config,
                        auditPingTracker,
                        trickplayManager,
                        timeShiftPolicy,
                        metricsNotifier,
                        metricsEventTransport,
                        terminationHandler);
        // The lifecycle handler is registered now but receives its presentation only after that
        // presentation is constructed.
        syeVideoPlayer.addListener(lifecycleHandler);
        syeVideoPlayer.addSyePlaybackStateChangeListener(eventForwarder);

        // The fallback monitor watches both raw player state changes and the wrapper's playback
        // state changes, and can act through the selector or the termination handler.
        final SyeFallbackMonitor syeFallbackMonitor = new SyeFallbackMonitor(scheduledExecutor, config, selector, terminationHandler);
        player.getOnStateChangeDelegate().addListener(syeFallbackMonitor);
        syeVideoPlayer.addSyePlaybackStateChangeListener(syeFallbackMonitor);

        // Fed on frontend success with the vending machine, reporters and transport.
        final SyeFrontendMonitor frontendMonitor = new SyeFrontendMonitor(syeDomainVendingMachine, mediaEventReporters, metricsEventTransport);
        player.getOnFrontendSuccessDelegate().addListener(frontendMonitor);

        // From here on, every collaborator holding aloysiusReporterHolder sees the same reporters.
        aloysiusReporterHolder.setMediaEventReporters(mediaEventReporters);

        // Initialization needs the player wrapper and experience controller, which is why it
        // happens after both exist.
        mediaEventReporters.initialize(
                syeVideoPlayer, playbackExperienceController, ContentType.isLive(videoSpec.getContentType()), videoSpec.getTitleId(),
                videoSpec.getMultiviewType() == MultiviewType.CLIENT_SIDE_MULTIVIEW, videoSpec.isTrailer());

        // Report the SYE renderer once the reporters are initialized.
        if (mShouldReportSessionId && mShouldMovePlayerAndRendererFieldsToPlayerEvent) {
            // The renderer is reported as SYE with no DRM and unknown security level, through the
            // player event only when both config flags are set.
            mediaEventReporters.getAloysiusPlayerReporter().reportPlayerEventIfRendererChanged(RendererSchemeType.SYE, DrmScheme.NONE, DrmSecurityLevel.UNKNOWN);
        } else {
            // Otherwise the same renderer details go through the device reporter.
            mediaEventReporters.getAloysiusDeviceReporter().reportDeviceEventIfRendererChanged(RendererSchemeType.SYE, DrmScheme.NONE, DrmSecurityLevel.UNKNOWN);
        }

        // The metrics notifier is subscribed to the player only after the reporters have been
        // initialized.
        player.getOnVideoStreamChangeDelegate().addListener(metricsNotifier);
        player.getOnNotificationMessageDelegate().addListener(metricsNotifier);
        player.getOnFrontendSuccessDelegate().addListener(metricsNotifier);
        player.getOnTeardownDelegate().addListener(metricsNotifier);

        // Turns metrics notifications into transport events tagged with vending-machine domain
        // data.
        AloysiusMetricsListener metricsListener = new AloysiusMetricsListener(metricsEventTransport, syeDomainVendingMachine);

        metricsNotifier.addListener(metricsListener);

        // The adapter comes from the player wrapper and needs the Sye URLs before it is
        // initialized and subscribed.
        final SonarSyeEventAdapter sonarSyeEventAdapter = syeVideoPlayer.getSonarSyeEventAdapter();
        sonarSyeEventAdapter.setSyeUrls(syeUrls);
        addSonarSyeEventAdapterInMetricsNotifier(metricsNotifier, metricsEventTransport, sonarSyeEventAdapter, videoSpec);

        // Create SyeDiagnosticsController and subscribe to MetricsNotifications if DiagnosticsView is available. Otherwise, use disabled controller.
        DiagnosticsController diagnosticsController;
        // Only a real SyeDiagnosticsController is subscribed to metrics; the disabled controller
        // gets no notifications.
        if (mDiagnosticsConfig.isDiagnosticsViewAvailable()) {
            diagnosticsController = new SyeDiagnosticsController(mContext, syeDomainVendingMachine, syeVideoPlayer);
            // The cast relies on SyeDiagnosticsController also implementing MetricsListener;
            // otherwise it throws ClassCastException here.
            metricsNotifier.addListener((MetricsListener) diagnosticsController);
        } else {
            diagnosticsController = DisabledDiagnosticsController.INSTANCE;
        }

        // The presentation owns the shared executor and the validator's heartbeat along with the
        // player wrapper.
        final SyeVideoPresentation syeVideoPresentation = new SyeVideoPresentation(
                videoSpec,
                videoOptions,
                syeVideoPlayer,
                eventReporter,
                lifecycleHandler,
                diagnosticsController,
                scheduledExecutor,
                playbackResourceValidator.getPlaybackHeartbeatV2());
        // Closes the loop with the lifecycle handler, which was already listening on the player
        // wrapper before the presentation existed.
        lifecycleHandler.setPresentation(syeVideoPresentation);

        // Debug builds only: exposes the raw player and its wrapper to QA hooks.
        if(Framework.isDebugConfigurationEnabled()){
            // For AISR to get SYE player instance in debug mode
            AISRLogger.INSTANCE.setSyePlayerReference(player);
            SyePlaybackMetaSdkHook.INSTANCE.setSyePlayerReference(syeVideoPlayer);
        }

        return syeVideoPresentation;
    }

    /**
     * Get max video resolution height supported by SYE player for the given video spec and sye config
     * The method will also consult the backend vended video resolution from PRS.
     */
    @VisibleForTesting
    int getMaxVideoResolutionHeight(@Nonnull final VideoSpecification videoSpec, @Nonnull final SyeConfig syeConfig) {
        // Picks the lower of the vended height and the local HFR display limit.
        Preconditions.checkNotNull(videoSpec, "spec");
        Preconditions.checkNotNull(syeConfig, "SyeConfig");

        // Starts unbounded so a missing or non-positive vended height leaves only the config cap.
        int maxHeight = Integer.MAX_VALUE;
        // check backend vended video resolution
        if (videoSpec.getSyeResponse() != null && videoSpec.getSyeResponse().maxResolutionHeight.isPresent() &&
                videoSpec.getSyeResponse().maxResolutionHeight.get().intValue() > 0) {
            // Example: vended 1080 with config 720 gives 720; vended 0 is ignored, so config 2160
            // gives 2160; with no response at all the result is simply the config value.
            maxHeight = videoSpec.getSyeResponse().maxResolutionHeight.get().intValue();
            PlayerDLog.logf("Getting SyePlayer max resolution height to %d from PRS", maxHeight);
        }
        // cap with local config
        maxHeight = Math.min(maxHeight, syeConfig.getMaxHFRDisplayHeight());
        // The limit is logged every time because the result is always applied to the shared video
        // limitations.
        PlayerDLog.logf("Setting SyePlayer max height to %d based on PRS and configuration", maxHeight);

        return maxHeight;
    }

    @VisibleForTesting
    void addSonarSyeEventAdapterInMetricsNotifier(@Nonnull final MetricsNotifier metricsNotifier,
                                                  @Nonnull final PlaybackEventTransport eventListener,
                                                  @Nonnull final SonarSyeEventAdapter sonarSyeEventAdapter,
                                                  @Nonnull final VideoSpecification spec) {
        // The adapter is initialized with the transport and spec before it can receive
        // notifications.
        sonarSyeEventAdapter.initialize(eventListener, spec);
        // After this, the sonar adapter receives every metrics notification alongside the other
        // registered listeners.
        metricsNotifier.addListener(sonarSyeEventAdapter);
        // Registers the notifier as a handler on the transport's event bus, so events posted to
        // the transport also reach it.
        eventListener.registerEventBusHandler(metricsNotifier);
    }
}
