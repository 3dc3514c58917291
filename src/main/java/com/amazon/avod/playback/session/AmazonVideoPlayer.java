/*
 * Adapts a PlaybackSession, with its content session and playback engine, to the VideoPlayerBase
 * and PlaybackExperienceController interfaces. prepareAsync stores a VideoSpecification in an
 * atomic reference. changeAudio, changeAudioLanguage and the public restart build new
 * specifications from it and pass them to the private restart, which counts restarts per type,
 * evicts caches for some types, rejects overlapping restarts and hands a runtime specification to
 * the session. Most getters read the live content session or engine and fall back to a cached
 * last-good value when the session is absent, restarting or throws IllegalStateException while it
 * is rebuilt. Package-private callbacks such as onPrepared, onSeekEnd, onRestartBegin and
 * onRestartEnd set the seeking and restarting flags those getters consult. After
 * terminatePlayback, several entry points such as prepareAsync, seek, pause and start log and
 * ignore further calls.
 */
package com.amazon.avod.playback.session;

import android.webkit.WebView;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.LiveWindowDuration;
import com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.urlvending.AudioTrackMetadata;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.content.urlvending.FailoverMode;
import com.amazon.avod.content.urlvending.FailoverType;
import com.amazon.avod.content.urlvending.SubtitleRepresentation;
import com.amazon.avod.content.urlvending.TimeShiftPolicy;
import com.amazon.avod.core.Framework;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution.ResolutionBand;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.internal.AdBreakSelector;
import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.events.AloysiusReportingExtensions.REXType;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.config.PlaybackZoomConfig;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.error.MediaInternalErrorCode;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.amazon.avod.media.framework.platform.power.PowerManagementLockFactory;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.MultiviewType;
import com.amazon.avod.media.playback.VideoPlayerBase;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.media.playback.iva.IVAClientRequestHandler;
import com.amazon.avod.media.playback.reporting.PlayerHealthReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDeviceFulfillmentReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporter;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.playback.support.Buffer;
import com.amazon.avod.media.playback.support.PlayerStatistics;
import com.amazon.avod.media.playback.support.RendererCapabilities;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.media.playback.util.VideoRegion;
import com.amazon.avod.media.playback.util.VideoRegionBuilder;
import com.amazon.avod.media.playback.util.VideoRegionRules;
import com.amazon.avod.media.service.AVODContentUrlPolicyManager;
import com.amazon.avod.metrics.pmet.util.ReportableString;
import com.amazon.avod.playback.AutoEvalPlayerPerformanceEvaluator;
import com.amazon.avod.playback.IllegalPlayerStateException;
import com.amazon.avod.playback.LiveEventInfo;
import com.amazon.avod.playback.OriginFailoverTestingManager;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackException.PlaybackError;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.playback.PlaybackRestartEvent.PlaybackRestartType;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.playback.RendererLoopingMode;
import com.amazon.avod.playback.TimelineManager;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.playback.config.DeviceRebootErrorConfig;
import com.amazon.avod.playback.config.EventAdapterConfig;
import com.amazon.avod.playback.config.LiveKeyRotationConfig;
import com.amazon.avod.playback.config.PlayerRestartConfig;
import com.amazon.avod.playback.event.LiveTimeWindowRestrictedEvent;
import com.amazon.avod.playback.event.playback.FatalPlaybackErrorEvent;
import com.amazon.avod.playback.hfr.HighFrameRatePlayerPerformanceEvaluator;
import com.amazon.avod.playback.player.VideoPlaybackEngine;
import com.amazon.avod.playback.player.actions.SeekAction.SeekCause;
import com.amazon.avod.playback.player.states.PlaybackState;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidCreativeJSHandler;
import com.amazon.avod.playback.session.iva.simid.IvaContainerLoadStatus;
import com.amazon.avod.playback.session.iva.simid.IvaContainerLoadStatusListener;
import com.amazon.avod.playback.session.iva.simid.message.Dimensions;
import com.amazon.avod.playback.subtitles.SubtitlesListener;
import com.amazon.avod.pmet.ContentTypePivot;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.pmet.WhisperCacheMetrics.CacheEviction;
import com.amazon.avod.qahooks.PlaybackMetaSdkHook;
import com.amazon.avod.qahooks.PlayerStatisticsLogger;
import com.amazon.avod.qos.SmoothStreamingVideoPresentationEventReporter;
import com.amazon.avod.userdownload.PVDownloadPlayerShim;
import com.amazon.avod.userdownload.UserDownloadState;
import com.amazon.avod.util.BetaConfigProvider;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.amazon.video.sdk.player.PlayerIVAWebViewProvider;
import com.amazon.video.sdk.player.iva.IVAConfig;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.amazon.avod.media.playback.util.LiveLookbackMetadata.LOOKBACK_UNAVAILABLE;

/**
 * Concrete implementation of {@link VideoPlayerBase}.
 */
public class AmazonVideoPlayer extends VideoPlayerBase implements PlaybackExperienceController {
    /**
     * Tag handed to the power lock factory when onPrepared creates the wifi lock for content that
     * is not fully downloaded from position zero.
     */
    private static final String WIFI_LOCK_NAME = "VideoPlayerWifiLock";
    /**
     * Value returned by both aux duration getters, so this player always reports zero aux content
     * time and zero elapsed aux time.
     */
    private static final long DEFAULT_DURATION = 0;

    /**
     * Initialized in prepareAsync with the session context, shared with the event adapter built in
     * the constructor, and terminated in terminatePlayback.
     */
    @Nonnull
    private final HighFrameRatePlayerPerformanceEvaluator mHighFrameRatePlayerPerformanceEvaluator;
    /**
     * Initialized in prepareAsync with the session context and resources, and shared with the
     * event adapter built in the constructor.
     */
    @Nonnull
    private final AutoEvalPlayerPerformanceEvaluator mAutoEvalPlayerPerformanceEvaluator;

    /**
     * Stays null until onPrepared finds content that is not fully downloaded; start and
     * setRenderingSettings acquire it and pause and terminatePlayback release it only when it is
     * set, so fully downloaded playback holds no wifi lock.
     */
    private final AtomicReference<PowerManagementLockFactory.PowerManagementLock> mWifiLock
            = new AtomicReference<>(null);
    /**
     * Set by seekToManifestPosition and cleared by onSeekEnd and onPrepared; while it is set,
     * getCurrentPositionAsTimeSpan returns the cached seek target instead of asking the engine.
     */
    private volatile boolean mIsSeeking = false;
    /**
     * One-way flag: once terminatePlayback sets it, prepareAsync, setRenderingSettings, seeks,
     * pause, start, notifyUserLaunchedPlayback and onPrepared only log a warning and return.
     */
    private volatile boolean mIsTerminated = false;
    /**
     * Last availability start time read from the manifest by the UTC conversions; it stays zero
     * until a content session first answers, so early conversions add media time to zero.
     */
    private volatile long mCachedAvailabilityStartTimeMillis = 0;
    /**
     * Last live window start returned by getLiveTimeWindowStartMillis when the content session is
     * missing or throws while being rebuilt.
     */
    private volatile long mCachedLiveTimeWindowStartTimeMillis = 0;
    /**
     * Last live window end; getLiveTimeWindowEndMillis still raises it to at least the current
     * window start before returning it.
     */
    private volatile long mCachedLiveTimeWindowEndTimeMillis = 0;
    /**
     * Last encode time computed for a media position; returned as-is when the session cannot
     * answer, so it then refers to the last position that converted successfully.
     */
    private volatile long mCachedEncodeTimeMillis = 0;
    // Content session UUIDs for which a restart has already been issued.
    private final Set<String> mRestartingContentSessionUUIDs = Sets.newConcurrentHashSet();

    /**
     * Absent until a playback engine exists; isStreamingSubtitlesSupported throws
     * IllegalStateException while it is still absent.
     */
    private Optional<Boolean> mCachedIsStreamingSubtitlesSupported = Optional.absent();
    /**
     * Set by the first accepted restart through getAndSet and by onRestartBegin, and cleared only
     * by a successful onRestartEnd; while true many getters serve cached values and several
     * accessors throw IllegalPlayerStateException.
     */
    private final AtomicBoolean mIsRestarting = new AtomicBoolean(false);
    /**
     * Last known play position. prepareAsync seeds it with the start time, seeks overwrite it with
     * their target, and it is served during restarts, seeks or when the engine reports a
     * non-positive position.
     */
    private final AtomicReference<TimeSpan> mCachedPosition = new AtomicReference<>(TimeSpan.ZERO);
    /**
     * Starts at MAX_VALUE, so before an active session reports a duration getDuration returns the
     * maximum millisecond value.
     */
    private final AtomicReference<TimeSpan> mCachedContentDuration =
            new AtomicReference<>(TimeSpan.MAX_VALUE);
    /**
     * Starts at MAX_VALUE and is refreshed from the content session whenever the player is not
     * restarting and a session exists.
     */
    private final AtomicReference<TimeSpan> mCachedLastAvailableTime =
            new AtomicReference<>(TimeSpan.MAX_VALUE);
    /**
     * Starts at zero, so until an active session reports a value the upper seek bound is zero and
     * a clamped manual seek lands at no later than position zero.
     */
    private final AtomicReference<TimeSpan> mCachedLastSeekablePosition =
            new AtomicReference<>(TimeSpan.ZERO);

    /**
     * Audio language of the selected audio stream; absent until a session answers or when that
     * stream has no language.
     */
    private final AtomicReference<Optional<String>> mCachedLanguage =
            new AtomicReference<>(Optional.<String>absent());
    /**
     * Memoized on the first call that finds an engine and never cleared, so capabilities from that
     * first engine are reused across restarts.
     */
    private RendererCapabilities mRendererCapabilities = null;
    /**
     * Set of subtitle language codes from the last engine seen; the getter throws
     * IllegalStateException while it is still absent.
     */
    private Optional<Set<String>> mCachedAvailableSubtitleLanguageCodes = Optional.absent();
    /**
     * Set of audio languages from the last successful session read; the getter throws
     * IllegalStateException while it is still absent.
     */
    private Optional<Set<String>> mCachedAvailableAudioLanguages = Optional.absent();
    /**
     * Current audio language, with null or empty values from the session stored as absent.
     */
    private Optional<String> mCachedCurrentAudioLanguage = Optional.absent();
    /**
     * Refreshed by seekToUTC, seekToUTCEncodeTime and getLiveEventInfo; it lets those keep working
     * while the session is rebuilt, but the UTC seeks throw IllegalStateException until it has
     * been set once.
     */
    @Nullable
    private ContentSessionContext mCachedContentSessionContext = null;
    /**
     * Live event info from the last full computation, returned when no session context or URL
     * selector is available.
     */
    private Optional<LiveEventInfo> mCachedLiveEventInfo = Optional.absent();
    /**
     * UTC position captured on the first full getLiveEventInfo computation and never reset, so
     * later LiveEventInfo objects keep that first observed start position.
     */
    @Nullable
    private Long mPlayStartPositionUTCMillis = null;
    /**
     * Null until prepareAsync; replaced by each restart that gets past the overlap check. Methods
     * that need it check state and throw IllegalStateException before prepareAsync.
     */
    private final AtomicReference<VideoSpecification> mVideoSpecification =
            new AtomicReference<>(null);

    /**
     * Created at most once, by initializeIVAWebView; loadIvaAdPlan does nothing while it is null,
     * and terminatePlayback detaches its status listener.
     */
    @Nullable
    private AdClipSimidCreativeJSHandler mAdClipSimidCreativeJSHandler;
    /**
     * Request handler set by setRenderingSettings or configureIvaWebView; initializeIVAWebView
     * needs it together with the web view provider.
     */
    @Nullable
    private IVAClientRequestHandler mIvaRequestHandler;
    /**
     * Parent view bounds captured in setRenderingSettings, or all zeros without a parent view;
     * passed to the IVA handler when it is initialized.
     */
    @Nullable
    private Dimensions mWebViewDimensions;
    /**
     * Provider of the IVA web view; set by setRenderingSettings or replaced by a deferring lambda
     * in configureIvaWebView.
     */
    @Nullable
    private PlayerIVAWebViewProvider mWebViewProvider;

    /**
     * Package-visible adapter built in the constructor with this player as its controller;
     * setZoomLevel routes engine errors into it as fatal events.
     */
    @Nonnull
    final EventAdapter mClientEventAdapter;

    /**
     * Notified each time notifyUserLaunchedPlayback runs on a player that is not terminated.
     */
    @Nonnull
    private final AVODContentUrlPolicyManager mUrlPolicyManager;
    @Nonnull
    private final DiagnosticsController mDiagnosticController;
    /**
     * Source of the content session and playback engine; either can be null or mid-rebuild, which
     * is why most methods here check for null and catch IllegalStateException.
     */
    @Nonnull
    private final PlaybackSession mPlaybackSession;
    /**
     * Carries fatal playback errors raised here and live window restriction events to listeners.
     */
    @Nonnull
    private final PlaybackEventTransport mPlaybackEventTransport;
    @Nonnull
    private final PowerManagementLockFactory mPowerLockFactory;
    /**
     * Supplies the primitive session id used in the fulfillment report sent whenever the video
     * specification changes.
     */
    @Nonnull
    private final SmoothStreamingVideoPresentationEventReporter mEventReporter;
    /**
     * Computes the last seekable position from an active content session for seek clamping.
     */
    @Nonnull
    private final TimelineUtils mTimelineUtils;
    /**
     * Updated by restrictLiveWindowMillis before the matching restriction event is posted.
     */
    @Nonnull
    private final LiveWindowDuration mLiveWindowDuration;
    /**
     * Starts from the zoom config and changes only after an engine accepts a new level in
     * setZoomLevel.
     */
    @Nonnull
    private PlaybackZoomLevel mZoomLevel;
    /**
     * Controls restart limits, UTC-based live restart positions and whether restart metrics carry
     * pivots.
     */
    @Nonnull
    private final PlayerRestartConfig mPlayerRestartConfig;
    /**
     * Provides the screen width and height that setVideoRegion uses to build a region.
     */
    @Nonnull
    private final DeviceConfiguration mDeviceConfiguration;
    /**
     * When set, restart start times are converted to positions that exclude ads before reaching
     * the session.
     */
    @Nullable
    private TimelineManager mTimelineManager;
    @Nonnull
    private final PlaybackMediaEventReporters mMediaEventReporters;
    @Nonnull
    private final PlaybackPmetMetricReporter mPlaybackPmetMetricReporter;
    /**
     * Receives manual failover requests and zig-zag speed settings with the session, and is
     * terminated with the player.
     */
    @Nonnull
    private final OriginFailoverTestingManager mOriginFailoverTestingManager;
    /**
     * Initialized at the end of prepareAsync and terminated in terminatePlayback.
     */
    @Nonnull
    private final PlayerHealthReporter mPlayerHealthReporter;
    /**
     * Last region set or read from the engine; stashed before audio changes, carried into every
     * restart specification, and cleared when setVideoRegion fails.
     */
    @Nullable
    private VideoRegion mVideoRegion;
    @Nonnull
    private final AloysiusDeviceFulfillmentReporter mAloysiusDeviceFulfillmentReporter;
    /**
     * Receives one report per restart field for each restart that gets past the overlap check.
     */
    @Nonnull
    private final AloysiusReportingExtensions mREX;
    /**
     * Per-type count of restart requests, kept only when fatal-on-limit is enabled. It is never
     * decremented and is bumped before the overlap check, so ignored requests count toward the
     * limit too.
     */
    @Nonnull
    private final EnumMap<PlaybackRestartType, Integer> mRestartTracker;
    /**
     * Reports fatal errors raised here, such as an exceeded restart limit or content missing from
     * a download.
     */
    @Nonnull
    private final AloysiusErrorEventReporter mAloysiusErrorEventReporter;

    /**
     * Picks the ad break relevant to the current position when loadIvaAdPlan preloads creatives.
     */
    @Nonnull
    private final AdBreakSelector mAdBreakSelector;

    /**
     * Creates a new AmazonVideoPlayer.
     *
     * @param authorizedVideoSpecification  The video specification of the content.
     * @param urlPolicyManager              An {@code AVODContentUrlPolicyManager} with which
     *                                      to notify of lifecycle events.
     * @param drmSystem                     The DRM system handed to the event adapter.
     * @param playbackEventTransport        The {@link PlaybackEventTransport} the object will post
     * playback events on.
     * @param callbackProxy                 The proxy for playback listener callbacks.
     * @param diagnosticsController         The {@link DiagnosticsController} to apply diagnostics
     * settings during playback.
     * @param playbackSession               The {@link PlaybackSession} with which the video player
     * will interact.
     * @param powerLockFactory              The {@link PowerManagementLockFactory} with which to
     * obtain wifi locks.
     * @param smoothStreamingVideoPresentationEventReporter An event reporter used to log data and
     *                                      message associated with the playback.
     * @param timelineUtils                 {@link TimelineUtils} instance.
     * @param rebootErrorConfig             Configuration for device reboot errors.
     * @param liveWindowDuration            {@link LiveWindowDuration} instance.
     * @param playbackZoomConfig            The initial {@link PlaybackZoomConfig} to apply to the
     * video player.
     * @param playbackRestartConfig         The {@link PlayerRestartConfig} to get restart limit from.
     * @param deviceConfiguration           The {@link DeviceConfiguration} to get screen dimensions.
     * @param playbackMediaEventReporters   The media event reporters of the playback.
     * @param highFrameRatePlayerPerformanceEvaluator The {@link HighFrameRatePlayerPerformanceEvaluator} instance
     * to initialize player performance evaluation utilities.
     * @param autoEvalPlayerPerformanceEvaluator The {@link AutoEvalPlayerPerformanceEvaluator} instance
     * to initialize player performance evaluation utilities.
     * @param playbackPmetMetricReporter    The {@link PlaybackPmetMetricReporter}
     * @param originFailoverTestingManager  The {@link OriginFailoverTestingManager}
     * @param playerHealthReporter The {@link PlayerHealthReporter} instance
     * @param aloysiusDeviceFulfillmentReporter The {@link AloysiusDeviceFulfillmentReporter} instance
     * @param rex The {@link AloysiusReportingExtensions} instance
     */
    AmazonVideoPlayer(
            @Nonnull final VideoSpecification authorizedVideoSpecification,
            @Nonnull final AVODContentUrlPolicyManager urlPolicyManager,
            @Nonnull final BaseDrmSystem drmSystem,
            @Nonnull final PlaybackEventTransport playbackEventTransport,
            @Nonnull final PlaybackListenerProxy callbackProxy,
            @Nonnull final DiagnosticsController diagnosticsController,
            @Nonnull final PlaybackSession playbackSession,
            @Nonnull final PowerManagementLockFactory powerLockFactory,
            @Nonnull final SmoothStreamingVideoPresentationEventReporter
                    smoothStreamingVideoPresentationEventReporter,
            @Nonnull final TimelineUtils timelineUtils,
            @Nonnull final DeviceRebootErrorConfig rebootErrorConfig,
            @Nonnull final LiveWindowDuration liveWindowDuration,
            @Nonnull final PlaybackZoomConfig playbackZoomConfig,
            @Nonnull final PlayerRestartConfig playbackRestartConfig,
            @Nonnull final DeviceConfiguration deviceConfiguration,
            @Nonnull final PlaybackMediaEventReporters playbackMediaEventReporters,
            @Nonnull final HighFrameRatePlayerPerformanceEvaluator highFrameRatePlayerPerformanceEvaluator,
            @Nonnull final AutoEvalPlayerPerformanceEvaluator autoEvalPlayerPerformanceEvaluator,
            @Nonnull final PlaybackPmetMetricReporter playbackPmetMetricReporter,
            @Nonnull final OriginFailoverTestingManager originFailoverTestingManager,
            @Nonnull final PlayerHealthReporter playerHealthReporter,
            @Nonnull final AloysiusDeviceFulfillmentReporter aloysiusDeviceFulfillmentReporter,
            @Nonnull final AloysiusReportingExtensions rex) {
        // The callback proxy goes to the base class and is also handed to the event adapter below.
        super(callbackProxy);

        mHighFrameRatePlayerPerformanceEvaluator = Preconditions.checkNotNull
                (highFrameRatePlayerPerformanceEvaluator,
                "highFrameRatePlayerPerformanceEvaluator");

        mAutoEvalPlayerPerformanceEvaluator = Preconditions.checkNotNull
                (autoEvalPlayerPerformanceEvaluator,
                        "autoEvalPlayerPerformanceEvaluator");

        // Built after the two evaluator fields are assigned because it takes them from those
        // fields; it also receives this player as its controller.
        mClientEventAdapter = new EventAdapter(drmSystem, callbackProxy, playbackEventTransport,
                this, rebootErrorConfig,
                mHighFrameRatePlayerPerformanceEvaluator,
                mAutoEvalPlayerPerformanceEvaluator,
                EventAdapterConfig.getInstance());
        mUrlPolicyManager = Preconditions.checkNotNull(urlPolicyManager, "urlPolicyManager");
        mDiagnosticController = Preconditions.checkNotNull(
                diagnosticsController, "diagController");
        mPlaybackSession = Preconditions.checkNotNull(playbackSession, "playbackSession");
        mPlaybackEventTransport = Preconditions.checkNotNull(
                playbackEventTransport, "playbackEventTransport");
        mPowerLockFactory = Preconditions.checkNotNull(powerLockFactory, "powerLockFactory");
        mEventReporter = Preconditions.checkNotNull(smoothStreamingVideoPresentationEventReporter,
                "eventReporter");
        mTimelineUtils = Preconditions.checkNotNull(timelineUtils, "timelineUtils");
        mLiveWindowDuration = Preconditions.checkNotNull(liveWindowDuration,
                "liveWindowDuration");
        // Only the initial zoom level is read from the config; later changes come through
        // setZoomLevel.
        mZoomLevel = Preconditions.checkNotNull(playbackZoomConfig, "playbackZoomConfig")
                .getPlaybackZoomLevel();
        mPlayerRestartConfig = Preconditions.checkNotNull(playbackRestartConfig,
                "playerRestartConfig");
        mDeviceConfiguration = Preconditions.checkNotNull(deviceConfiguration,
                "deviceConfiguration");
        mMediaEventReporters = Preconditions.checkNotNull(playbackMediaEventReporters,
                "playbackMediaEventReporters");
        mPlaybackPmetMetricReporter = Preconditions.checkNotNull(playbackPmetMetricReporter,
                "playbackPmetMetricReporter");
        mOriginFailoverTestingManager = Preconditions.checkNotNull(originFailoverTestingManager,
                "originFailoverTestingManager");
        mPlayerHealthReporter = Preconditions.checkNotNull(
                playerHealthReporter, "playerHealthReporter");
        mAloysiusDeviceFulfillmentReporter = Preconditions.checkNotNull(
                aloysiusDeviceFulfillmentReporter, "aloysiusDeviceFulfillmentReporter");
        mREX = Preconditions.checkNotNull(rex, "rex");
        // Starts empty; restart treats a missing entry as zero and stores one on the first request
        // of each type.
        mRestartTracker = new EnumMap<>(PlaybackRestartEvent.PlaybackRestartType.class);
        // Taken from the media reporters argument and null-checked on its own, so a reporters
        // object without an error reporter fails construction.
        mAloysiusErrorEventReporter = Preconditions.checkNotNull(
                playbackMediaEventReporters.getAloysiusErrorEventReporter(),
                "playbackMediaEventReporters.getAloysiusErrorEventReporter()");
        mAdBreakSelector = new AdBreakSelector();

        // In debug configurations the QA hook sees this session; terminatePlayback clears it
        // again.
        if (Framework.isDebugConfigurationEnabled()) {
            PlaybackMetaSdkHook.INSTANCE.setPlaybackSession(mPlaybackSession);
        }
    }

    /**
     * Creates a new AmazonVideoPlayer.
     *
     * @param authorizedVideoSpecification  The video specification of the content.
     * @param urlPolicyManager              An {@code AVODContentUrlPolicyManager} with which
     *                                      to notify of lifecycle events.
     * @param drmSystem                     The DRM system handed to the event adapter.
     * @param playbackEventTransport        The {@link PlaybackEventTransport} the object will post
     * playback events on.
     * @param callbackProxy                 The proxy for playback listener callbacks.
     * @param diagnosticsController         The {@link DiagnosticsController} to apply diagnostics
     * settings during playback.
     * @param playbackSession               The {@link PlaybackSession} with which the video player
     * will interact.
     * @param powerLockFactory              The {@link PowerManagementLockFactory} with which to
     * obtain wifi locks.
     * @param smoothStreamingVideoPresentationEventReporter An event reporter used to log data and
     *                                      message associated with the playback.
     * @param timelineUtils                 {@link TimelineUtils} instance.
     * @param rebootErrorConfig             Configuration for device reboot errors.
     * @param liveWindowDuration            {@link LiveWindowDuration} instance.
     * @param playbackZoomConfig            The initial {@link PlaybackZoomConfig} to apply to the
     * video player.
     * @param playbackRestartConfig         The {@link PlayerRestartConfig} to get restart limit from.
     * @param deviceConfiguration           The {@link DeviceConfiguration} to get screen dimensions.
     * @param playbackMediaEventReporters   The media event reporters of the playback.
     * @param highFrameRatePlayerPerformanceEvaluator The {@link HighFrameRatePlayerPerformanceEvaluator} instance
     * to initialize player performance evaluation utilities.
     * @param autoEvalPlayerPerformanceEvaluator The {@link AutoEvalPlayerPerformanceEvaluator} instance
     * to initialize player performance evaluation utilities.
     * @param playbackPmetMetricReporter    The {@link PlaybackPmetMetricReporter}
     * @param playerHealthReporter    The {@link PlayerHealthReporter} instance
     */
    public AmazonVideoPlayer(
            @Nonnull final VideoSpecification authorizedVideoSpecification,
            @Nonnull final AVODContentUrlPolicyManager urlPolicyManager,
            @Nonnull final BaseDrmSystem drmSystem,
            @Nonnull final PlaybackEventTransport playbackEventTransport,
            @Nonnull final PlaybackListenerProxy callbackProxy,
            @Nonnull final DiagnosticsController diagnosticsController,
            @Nonnull final PlaybackSession playbackSession,
            @Nonnull final PowerManagementLockFactory powerLockFactory,
            @Nonnull final SmoothStreamingVideoPresentationEventReporter
                    smoothStreamingVideoPresentationEventReporter,
            @Nonnull final TimelineUtils timelineUtils,
            @Nonnull final DeviceRebootErrorConfig rebootErrorConfig,
            @Nonnull final LiveWindowDuration liveWindowDuration,
            @Nonnull final PlaybackZoomConfig playbackZoomConfig,
            @Nonnull final PlayerRestartConfig playbackRestartConfig,
            @Nonnull final DeviceConfiguration deviceConfiguration,
            @Nonnull final PlaybackMediaEventReporters playbackMediaEventReporters,
            @Nonnull final HighFrameRatePlayerPerformanceEvaluator highFrameRatePlayerPerformanceEvaluator,
            @Nonnull final AutoEvalPlayerPerformanceEvaluator autoEvalPlayerPerformanceEvaluator,
            @Nonnull final PlaybackPmetMetricReporter playbackPmetMetricReporter,
            @Nonnull final PlayerHealthReporter playerHealthReporter) {
            // Delegates to the full constructor, supplying a fresh OriginFailoverTestingManager
            // and the shared singleton fulfillment and reporting-extension instances.
            this(authorizedVideoSpecification, urlPolicyManager, drmSystem, playbackEventTransport,
                    callbackProxy, diagnosticsController, playbackSession, powerLockFactory,
                    smoothStreamingVideoPresentationEventReporter, timelineUtils, rebootErrorConfig,
                    liveWindowDuration, playbackZoomConfig, playbackRestartConfig, deviceConfiguration,
                    playbackMediaEventReporters, highFrameRatePlayerPerformanceEvaluator,
                    autoEvalPlayerPerformanceEvaluator, playbackPmetMetricReporter,
                    new OriginFailoverTestingManager(), playerHealthReporter,
                    AloysiusDeviceFulfillmentReporter.INSTANCE,
                    AloysiusReportingExtensions.getInstance());
    }

    /**
     * Media reporters are initialized before the terminated check, so they are set up even when
     * the call is ignored. Then the evaluators are initialized, a specification trimmed to one
     * audio track is stored and announced, the cached position is seeded with its start time and
     * the health reporter is started.
     */
    @Override
    public void prepareAsync(
            @Nonnull final VideoSpecification videoSpecification,
            final File drmCacheDirectory) {
        Preconditions.checkNotNull(videoSpecification, "videoSpecification");

        // Reporters learn whether the content is live, its title, whether it is client-side
        // multiview and whether it is a trailer.
        mMediaEventReporters.initialize(this, this,
                ContentType.isLive(videoSpecification.getContentType()),
                videoSpecification.getTitleId(),
                videoSpecification.getMultiviewType() == MultiviewType.CLIENT_SIDE_MULTIVIEW,
                videoSpecification.isTrailer());

        if (mIsTerminated) {
            PlayerDLog.warnf("Ignoring PrepareAsync call after Terminate for %s", this);
            return;
        }

        PlayerDLog.logf("PrepareAsync %s", this);

        mHighFrameRatePlayerPerformanceEvaluator.initialize
                (mPlaybackSession.getContext());

        mAutoEvalPlayerPerformanceEvaluator.initialize
                (mPlaybackSession.getContext(), mPlaybackSession.getResources());

        // Only the first audio track id is kept for preparation.
        final ImmutableList<String> preparedAudioTrackIds = videoSpecification.getAudioTrackIds().size() == 0
                ? ImmutableList.<String>of()
                : ImmutableList.of(videoSpecification.getAudioTrackIds().get(0));
        // For example, audio track ids [a, b, c] become [a] and an empty list stays empty, so
        // getAudioTrackId then returns a or absent.
        final VideoSpecification preparedSpecification = VideoSpecification.newBuilder(videoSpecification)
                .setAudioTrackIds(preparedAudioTrackIds)
                .build();
        // The specification is stored before onVideoSpecificationChanged runs, because that method
        // reads it back from the reference.
        mVideoSpecification.set(preparedSpecification);
        onVideoSpecificationChanged();

        // Seeding the cache lets getCurrentPosition report the requested start before any engine
        // exists.
        mCachedPosition.set(preparedSpecification.getStartTime());
        // The health reporter gets the caller's specification with all audio track ids, not the
        // trimmed one.
        mPlayerHealthReporter.initialize(this, videoSpecification, mPlaybackSession);
    }

    /**
     * Does nothing when no playback engine exists yet.
     */
    @Override
    public void cancelSurfaceCreation() {
        if (mPlaybackSession.getPlaybackEngine() == null) {
            return;
        }
        mPlaybackSession.getPlaybackEngine().cancelSurfaceCreation();
    }

    /**
     * Captures the IVA web view provider and request handler, records the parent view bounds for
     * the IVA container, then notifies the URL policy manager of the launch and acquires the wifi
     * lock if onPrepared has created one.
     */
    @Override
    public void setRenderingSettings(@Nonnull final VideoRenderingSettings settings) {
        Preconditions.checkNotNull(settings, "settings");

        if (mIsTerminated) {
            PlayerDLog.warnf("Ignoring SetRenderingSettings call after Terminate for %s", this);
            return;
        }

        PlayerDLog.logf("SetRenderingSettings %s", this);

        mWebViewProvider = settings.getWebViewProvider();
        mIvaRequestHandler = settings.getIVARequestHandler();

        if (null != settings.getParentView()) {
            // Float coordinates are truncated by the long cast; a parent at x 10.7, y 20 measuring
            // 1920 by 1080 yields Dimensions(10, 20, 1920, 1080).
            mWebViewDimensions = new Dimensions((long) settings.getParentView().getX(),
                                                (long) settings.getParentView().getY(),
                                                settings.getParentView().getMeasuredWidth(),
                                                settings.getParentView().getMeasuredHeight());
        } else {
            // Without a parent view, zero dimensions are what initializeIVAWebView later passes to
            // the IVA handler.
            mWebViewDimensions = new Dimensions(0L, 0L, 0L, 0L);
        }

        notifyUserLaunchedPlayback();
        // Before onPrepared the lock reference is null, so nothing is acquired here on a first
        // launch.
        acquireWifiLockIfNecessary();
    }

    /**
     * Needs initializeIVAWebView to have created the handler first; otherwise it logs and returns
     * without touching the ad plan.
     */
    @Override
    public void loadIvaAdPlan() {
        if (mAdClipSimidCreativeJSHandler == null) {
            PlayerDLog.warnf("IVA can not load due to missing JS container.");
            return;
        }

        final AdPlan adPlan = mPlaybackSession.getContext().getAdPlan();
        PlayerDLog.logf("loading IVA AdPlan");
        // Every break in the plan gets the handler, not only the one about to play.
        for (AdBreak adBreak : adPlan.getBreaks()) {
            // Hand the IVA creative handler to each ad break
            adBreak.setIvaCreativeJSHandler(mAdClipSimidCreativeJSHandler);
        }

        // For the ad break that is relevant to player's current play position, preload creatives
        // for clips inside ad break
        final TimeSpan adBreakSelectorPos = getCurrentPositionAsTimeSpan();
        // The selector picks the break relevant to the current position; a null result means
        // nothing is preloaded now.
        final AdBreak currentSelectedAdBreak = mAdBreakSelector.selectNextBreak(adPlan, adBreakSelectorPos);
        if (currentSelectedAdBreak != null) {
            PlayerDLog.logf("PreloadCreative current IVA");
            // Only the IVA clips of the selected break preload their creatives.
            for (AdClip adClip : currentSelectedAdBreak.getIvaClips()) {
                adClip.preloadCreative(mAdClipSimidCreativeJSHandler);
            }
        }
    }

    /**
     * Synchronized so concurrent callers create at most one handler. A repeat call reports the
     * existing container status instead of creating another web view.
     */
    @Override
    public synchronized void initializeIVAWebView(@Nonnull final IvaContainerLoadStatusListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        if (mAdClipSimidCreativeJSHandler != null) {
            PlayerDLog.logf("IVA container is already initialized.");
            listener.onStatusChanged(mAdClipSimidCreativeJSHandler.getContainerLoadStatus());
            return;
        }

        PlayerDLog.logf("IVA initializes webview, AdClipSimidCreativeJSHandler: %s, WebViewProvider: %s, IvaRequestHandler: %s",
                mAdClipSimidCreativeJSHandler, mWebViewProvider, mIvaRequestHandler);
        // Needs both a provider and a request handler, from setRenderingSettings or
        // configureIvaWebView; if either is missing the listener is told FAILED.
        if (mAdClipSimidCreativeJSHandler == null && mWebViewProvider != null && mIvaRequestHandler != null) {
            final WebView webView = mWebViewProvider.getIvaWebView();

            // A provider that returns no web view also ends in the FAILED report below.
            if (webView != null) {
                PlayerDLog.logf("IVAWebView is initializing %s", this);
                final DeviceIdentity deviceIdentity = MediaSystemSharedDependencies.getInstance().getDeviceIdentity();
                mAdClipSimidCreativeJSHandler = new AdClipSimidCreativeJSHandler(webView, mIvaRequestHandler);
                mAdClipSimidCreativeJSHandler.setErrorEventReporter(mMediaEventReporters.getAloysiusErrorEventReporter());
                mAdClipSimidCreativeJSHandler.setIVAContainerLoadStatusListener(listener);
                // Initialization gets the dimensions captured earlier, zeros if there was no
                // parent view, plus the app package name and device id; later status changes reach
                // the listener through the handler.
                mAdClipSimidCreativeJSHandler.initialize(mWebViewDimensions, deviceIdentity.getAppPackageName(), deviceIdentity.getDeviceId());
                return;
            }
        }

        // Reached when any prerequisite is missing, so the caller learns of the failure
        // synchronously.
        listener.onStatusChanged(IvaContainerLoadStatus.FAILED);
    }

    /**
     * The lambda defers getIvaWebView until initializeIVAWebView calls the provider, so the IVA
     * config's web view is looked up only at that point. Web view dimensions are not changed here.
     */
    @Override
    public void configureIvaWebView(@Nonnull final IVAConfig ivaConfig) {
        Preconditions.checkNotNull(ivaConfig, "ivaConfig");
        mIvaRequestHandler = ivaConfig.getRequestCallbacks();
        mWebViewProvider = () -> ivaConfig.getWebViewProvider().getIvaWebView();
    }

    /**
     * Forwards the launch to the URL policy manager unless the player is terminated.
     */
    @Override
    public void notifyUserLaunchedPlayback() {
        if (mIsTerminated) {
            PlayerDLog.warnf("Ignoring NotifyUserLaunchedPlayback call after Terminate for %s",
                    this);
            return;
        }

        PlayerDLog.logf("NotifyUserLaunchedPlayback %s", this);
        mUrlPolicyManager.notifyPlaybackLaunched();
   }

    /**
     * A second call is ignored. Teardown runs in order: detach the IVA status listener, set the
     * terminated flag, release the wifi lock, terminate the session, the failover manager, the
     * health reporter and the high frame rate evaluator, then clear the debug hook.
     */
    @Override
    public void terminatePlayback(final boolean immediatelyStop,
                                  @Nullable final MediaException playbackError) {
        if (mIsTerminated) {
            PlayerDLog.warnf("Ignoring duplicate Terminate call for %s", this);
            return;
        }

        // Detaching the listener first stops IVA container status callbacks from reaching the
        // client once teardown starts.
        if (mAdClipSimidCreativeJSHandler != null) {
            PlayerDLog.logf("Release IVA container load status listener.");
            mAdClipSimidCreativeJSHandler.setIVAContainerLoadStatusListener(null);
        }

        PlayerDLog.logf("Terminate %s", this);
        // The flag is set before the teardown calls, so calls that arrive during teardown are
        // already ignored.
        mIsTerminated = true;

        releaseWifiLockIfNecessary();
        // immediatelyStop and the optional error are passed straight to the session.
        mPlaybackSession.terminate(immediatelyStop, playbackError);
        mOriginFailoverTestingManager.terminate();
        mPlayerHealthReporter.terminate();
        mHighFrameRatePlayerPerformanceEvaluator.terminate();

        if (Framework.isDebugConfigurationEnabled()) {
            PlaybackMetaSdkHook.INSTANCE.setPlaybackSession(null);
        }
    }

    @Deprecated
    @Override
    public int getBufferPercentage() {
        // Ratio of last available time to duration, with the denominator floored at one nanosecond
        // to avoid division by zero; 30 s available of 120 s gives 100 * 30e9 / 120e9 = 25.
        return (int) (100 * getLastAvailableTime().getTotalNanoSeconds() /
                Math.max(getContentDuration().getTotalNanoSeconds(), 1L));
    }

    /**
     * Refreshes the cache from the content session unless a restart is in progress, and falls back
     * to the cached value when the session throws IllegalStateException while being rebuilt.
     */
    private TimeSpan getLastAvailableTime() {
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (!isRestarting() && contentSession != null) {
            try {
                final TimeSpan lastAvailableTime = contentSession.getLastAvailableTime();
                mCachedLastAvailableTime.set(lastAvailableTime);
            } catch (IllegalStateException exception) {
                PlayerDLog.logf("The content session is under (re)construction. Using cached " +
                "lastAvailableTime.");
            }
        }
        return mCachedLastAvailableTime.get();
    }

    @Override
    public long getCurrentPosition() {
        // Negative positions are reported as 0.
        long pos = getCurrentPositionAsTimeSpan().getTotalMilliseconds();
        return pos < 0 ? 0 : pos;
    }

    /**
     * Same value as getCurrentPosition; this player keeps no separate absolute timeline.
     */
    @Override
    public long getCurrentAbsolutePosition() {
        return getCurrentPosition();
    }

    @Override
    public long getCurrentPositionUTC() {
        // Requires a live specification, because convertMediaTimeToUTCMillis calls checkUTCSupport
        // and throws IllegalStateException otherwise.
        return convertMediaTimeToUTCMillis(getCurrentPosition());
    }

    @Override
    public long getCurrentEncodeTimeUTCMillis() {
        // Delegates to the encode time conversion, which also requires a live specification.
        return convertMediaTimeToEncodeTimeUTCMillis(getCurrentPosition());
    }

    /**
     * Throws IllegalStateException before prepareAsync. Live streams report the last available
     * time as UTC; with availability start 1,000,000 ms and 5,000 ms available this returns
     * 1,005,000, while VOD returns 5,000.
     */
    @Override
    public long getBufferPosition() {
        final VideoSpecification currentSpecification = mVideoSpecification.get();
        Preconditions.checkState(
                currentSpecification != null,
                "getBufferPosition is not supported before prepareAsync");

        if (currentSpecification.isLiveStream()) {
            return convertMediaTimeToUTCMillis(getLastAvailableTime().getTotalMilliseconds());
        } else {
            return getLastAvailableTime().getTotalMilliseconds();
        }
    }

    /**
     * Adds the manifest availability start to media time; with a start of 1,000,000 ms, media time
     * 60,000 maps to 1,060,000. The start is cached so conversions keep working while the session
     * is rebuilt.
     */
    @Override
    public long convertMediaTimeToUTCMillis(final long mediaTimeMillis) {
        checkUTCSupport();
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession != null) {
            // Cache availability start time to use when content session is under construction.
            try {
                mCachedAvailabilityStartTimeMillis =
                        contentSession.getContext().getManifest().getAvailabilityStartTimeMillis();
            } catch (IllegalStateException exception) {
                PlayerDLog.logf("The content session is under (re)construction. Using cached " +
                "availabilityStartTimeMillis.");
            }
        }
        return mCachedAvailabilityStartTimeMillis + mediaTimeMillis;
    }

    /**
     * Asks the selected video stream for the encode time of a media position. Unlike the UTC
     * conversion, the cached value is the result itself rather than an offset, so a failed lookup
     * returns the encode time of the last position that succeeded.
     */
    private long convertMediaTimeToEncodeTimeUTCMillis(final long mediaTimeMillis) {
        checkUTCSupport();
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession != null) {
            // Cache encode time millis to use when content session is under construction.
            try {
                mCachedEncodeTimeMillis =
                        contentSession.getContext().getStreamSelections().getVideoStream().getEncodeTimeMillis(mediaTimeMillis);
            } catch (IllegalStateException exception) {
                PlayerDLog.logf("The content session is under (re)construction. Using cached " +
                        "encodeTimeMillis.");
            }
        }
        return mCachedEncodeTimeMillis;
    }

    /**
     * Inverse of the UTC conversion, floored at zero; with availability start 1,000,000 ms, UTC
     * 1,060,000 maps to 60,000 and UTC 900,000 maps to 0. It does not call checkUTCSupport itself.
     */
    private long convertUTCMillisToMediaTime(final long utcMillis) {
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession != null) {
            // Cache availability start time to use when content session is under construction.
            try {
                mCachedAvailabilityStartTimeMillis =
                        contentSession.getContext().getManifest().getAvailabilityStartTimeMillis();
            } catch (IllegalStateException exception) {
                PlayerDLog.logf("The content session is under (re)construction. Using cached " +
                "availabilityStartTimeMillis.");
            }
        }
        return Math.max(utcMillis - mCachedAvailabilityStartTimeMillis, 0);
    }

    /**
     * Gets the current play position, falling back to the last cached one.
     */
    @Nonnull
    private TimeSpan getCurrentPositionAsTimeSpan() {
        // During restarts, seeks or before an engine exists the cache is served, so a seek target
        // is reported until onSeekEnd clears the flag.
        if (isRestarting() || mIsSeeking || mPlaybackSession.getPlaybackEngine() == null) {
            return mCachedPosition.get();
        }

        // When not playing, read the position from the content session instead of the engine.
        if (mPlaybackSession.getPlaybackEngine().getPlaybackState() != PlaybackState.Playing) {
            try {
                final ContentSession contentSession = mPlaybackSession.getContentSession();
                if (contentSession != null) {
                    final ContentSessionContext contentSessionContext =
                            contentSession.getContext();
                    // Negative content-state positions are stored as zero; an
                    // IllegalStateException leaves the previous cached value in place.
                    mCachedPosition.set(new TimeSpan(Math.max(0, contentSessionContext
                            .getState().getPlayPositionInNanos())));
                }
            } catch (final IllegalStateException e) {
                PlayerDLog.warnf("Cannot fetch play position from content session %s", e);
            }
            return mCachedPosition.get();
        }
        // Clamping at zero makes negative engine readings fall into the non-positive case below.
        final TimeSpan position = new TimeSpan(Math.max(0,
                mPlaybackSession.getPlaybackEngine().getCurrentPositionInNanos()));

        // A non-positive engine position is ignored in favour of the last cached one.
        if (position.lessThanEquals(TimeSpan.ZERO)) {
            return mCachedPosition.get();
        } else {
            // Only positive engine readings update the cache, so a zero reading keeps the last
            // known position.
            mCachedPosition.set(position);
            return position;
        }
    }

    @Override
    public long getDuration() {
        long duration = getContentDuration().getTotalMilliseconds();
        // A negative duration is reported as the maximum millisecond value, the same value an
        // unknown MAX_VALUE duration produces.
        return duration < 0 ? TimeSpan.MAX_VALUE.getTotalMilliseconds() : duration;
    }

    @Override
    @Nonnull
    public PlayerStatistics getPlayerStatistics() {
        // Statistics need a player that is not restarting, an engine and an active content session
        // with a protocol; in any other case the shared empty statistics constant is returned.
        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        if (!isRestarting() && playbackEngine != null
                && mPlaybackSession.getContentSession() != null
                && mPlaybackSession.getContentSession().isActive()
                && mPlaybackSession.getContentSession().getProtocol() != null) {
            // Front and back buffer stats rely on the content session checked non-null just above.
            final PlayerStatistics playerStatistics = new PlayerStatistics(
                    playbackEngine.getRendererPerformanceData(),
                    getContentBufferStats(Buffer.Position.Front),
                    getContentBufferStats(Buffer.Position.Back));
            // Debug builds also send each statistics snapshot to the QA logger.
            if (Framework.isDebugConfigurationEnabled()) {
                PlayerStatisticsLogger.getInstance().onStarted(playerStatistics);
            }
            return playerStatistics;
        } else {
            return PlayerStatistics.EMPTY_PLAYER_STATS;
        }
    }

    /**
     * Builds one entry per video and audio stream. Front entries measure from the current position
     * to the last available position, back entries from the first available position to the
     * current one, with the protocol's maximum buffer size as capacity.
     */
    @Nonnull
    private List<Buffer> getContentBufferStats(@Nonnull final Buffer.Position bufferPosition) {
        final PlaybackSessionProtocol protocol = mPlaybackSession.getContentSession().getProtocol();
        final long currentPosition = getCurrentPositionAsTimeSpan().getTotalNanoSeconds();
        final ImmutableList.Builder<Buffer> bufferStats = new ImmutableList.Builder<>();

        try {
            // Walks all stream types and skips everything except video and audio, so entries
            // follow the enum's declaration order.
            for (final StreamType streamType : StreamType.values()) {
                if (streamType != StreamType.VIDEO && streamType != StreamType.AUDIO) {
                    continue;
                }
                final Buffer.Builder content = new Buffer.Builder();
                content.type(streamType == StreamType.VIDEO ? Buffer.Type.Video : Buffer.Type.Audio);

                if (bufferPosition == Buffer.Position.Front) {
                    long lastAvailablePositionMilliseconds = protocol.getLastAvailablePositionInNanos(streamType);
                    // Nanosecond distance is converted to milliseconds; at position 10 s with 25 s
                    // available, front time is 15,000 ms. The absolute value keeps it positive
                    // even if the position is past the buffer.
                    content.timeAvailable(TimeUnit.NANOSECONDS.toMillis(Math.abs(lastAvailablePositionMilliseconds - currentPosition)));
                    content.timeCapacity(protocol.getMaxFrontBufferSizeInMillis());
                } else { // Buffer.Position.Back
                    long firstAvailablePositionMilliseconds = protocol.getFirstAvailablePositionInNanos(streamType);
                    // At position 10 s with the first available position at 4 s, back time is
                    // 6,000 ms.
                    content.timeAvailable(TimeUnit.NANOSECONDS.toMillis(Math.abs(currentPosition - firstAvailablePositionMilliseconds)));
                    content.timeCapacity(protocol.getMaxBackBufferSizeInMillis());
                }

                bufferStats.add(content.build());
            }
        } catch (IllegalStateException | IndexOutOfBoundsException se) {
            // The exception ends the loop, so the returned list holds the entries built before it,
            // possibly only video.
            PlayerDLog.warnf("Could not read content buffer stats: %s", se);
        }

        return bufferStats.build();
    }

    public DiagnosticsController getDiagnosticController() {
        return mDiagnosticController;
    }

    /**
     * A plain seek is treated as a manual seek and clamped to the seekable range.
     */
    @Override
    public void seekTo(final long positionMillis) {
        seekToManifestPosition(positionMillis, SeekCause.MANUAL);
    }

    /**
     * Ignored after termination or without an engine, in both cases without touching the cached
     * position or the seeking flag.
     */
    @Override
    public void seekToManifestPosition(final long positionMillis, @Nonnull final SeekCause seekCause) {
        if (mIsTerminated) {
            PlayerDLog.warnf("Ignoring Seek call after Terminate for %s", this);
            return;
        }

        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        if (playbackEngine == null) {
            PlayerDLog.warnf("Ignoring Seek call because video playback engine is null.");
            return;
        }

        // If this is a seek after skipping ads then allow to go beyond the seek option range
        final TimeSpan newPosition;
        if (seekCause == SeekCause.AD_SKIP || seekCause == SeekCause.AD_SEEK_OVER) {
            newPosition = TimeSpan.fromMilliseconds(positionMillis);
        } else {
            // Other causes clamp to the seekable range; with bounds 0 and 3,600,000 ms, a request
            // of 4,000,000 becomes 3,600,000 and -500 becomes 0.
            newPosition = TimeSpan.fromMilliseconds(clampClosed(positionMillis,
                    getFirstSeekablePosition().getTotalMilliseconds(),
                    getLastSeekablePosition().getTotalMilliseconds()));
        }
        // The cache and seeking flag are set before the engine seek, so position getters report
        // the target immediately.
        mCachedPosition.set(newPosition);

        // While seeking, the cached position is reported until onSeekEnd is called.
        mIsSeeking = true;

        PlayerDLog.logf("Seek %s to position: %s millis, adjusted to %s millis", this,
                positionMillis, newPosition.getTotalMilliseconds());
        // The engine receives the cause along with the adjusted position.
        playbackEngine.seekTo(newPosition, seekCause);
    }

    /**
     * Requires a live specification and a content session context seen at least once, then
     * converts UTC to media time; with availability start 1,000,000 ms, UTC 1,060,000 seeks to
     * 60,000 ms through the manual, clamped path.
     */
    @Override
    public void seekToUTC(final long utcMillis) {
        checkUTCSupport();
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession != null) {
            try {
                mCachedContentSessionContext = contentSession.getContext();
            } catch (IllegalStateException exception) {
                PlayerDLog.logf("The content session is under (re)construction. Trying to use " +
                "cached contentSessionContext.");
            }
        }
        // The cached context is only checked here, as a sign that a session has been active.
        Preconditions.checkState(mCachedContentSessionContext != null, "must not call seekToUTC " +
                "before player is active");
        seekTo(convertUTCMillisToMediaTime(utcMillis));
    }

    /**
     * Maps an encode time to media time through the selected video stream of the cached context,
     * which may be stale while the session is rebuilt.
     */
    @Override
    public void seekToUTCEncodeTime(final long encodeTimeMillis) {
        checkUTCSupport();
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession != null) {
            try {
                mCachedContentSessionContext = contentSession.getContext();
            } catch (IllegalStateException exception) {
                PlayerDLog.logf("The content session is under (re)construction. Trying to use " +
                        "cached contentSessionContext.");
            }
        }

        Preconditions.checkState(mCachedContentSessionContext != null, "must not call seekToUTCEncodeTime " +
                "before player is active");
        long mediaTime = mCachedContentSessionContext.getStreamSelections().getVideoStream().getMediaTimeFromEncodeTimeMillis(encodeTimeMillis);
        // A result of -1 marks an unavailable position, and the seek is skipped.
        if (mediaTime == -1) {
            PlayerDLog.warnf("Ignoring seekToUTCEncodeTime because an unavailable position was provided");
            return;
        }

        seekTo(mediaTime);
    }

    /**
     * Throws IllegalStateException before prepareAsync and for non-live specifications.
     */
    private void checkUTCSupport() {
        final VideoSpecification currentSpecification = mVideoSpecification.get();
        Preconditions.checkState(
                currentSpecification != null,
                "UTC functions are not supported before prepareAsync");
        // Only live video streams support UTC functions.
        Preconditions.checkState(currentSpecification.isLiveStream(),
                "UTC functions are supported for live only");
    }

    /**
     * Releases the wifi lock before pausing the engine; without an engine only the lock is
     * released.
     */
    @Override
    public void pause() {
        if (mIsTerminated) {
            PlayerDLog.warnf("Ignoring Pause call after Terminate for %s", this);
            return;
        }
        PlayerDLog.logf("Pause %s", this);
        releaseWifiLockIfNecessary();

        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        if (null != playbackEngine) {
            playbackEngine.pause();
        }
    }

    /**
     * Acquires the wifi lock before resuming the engine; without an engine only the lock is
     * acquired.
     */
    @Override
    public void start() {
        if (mIsTerminated) {
            PlayerDLog.warnf("Ignoring Start call after Terminate for %s", this);
            return;
        }
        PlayerDLog.logf("Start %s", this);
        acquireWifiLockIfNecessary();

        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        if (null != playbackEngine) {
            playbackEngine.resume();
        }
    }

    /**
     * Changes the audio stream on the current manifest (audio track or format) by restarting.
     */
    @Override
    public void changeAudio(@Nullable final String audioStreamId,
                            @Nullable final AudioFormat audioFormat,
                            @Nullable final String predecessorAudioStreamId,
                            @Nonnull final String audioCodec,
                            final boolean useTrackIdAsLanguageCode) {
        // Throws IllegalArgumentException when both the stream id and the format are null.
        Preconditions.checkArgument(audioStreamId != null || audioFormat != null,
                "audioTrackId or audioFormat must be non-null.");

        final VideoSpecification currentSpecification = mVideoSpecification.get();
        Preconditions.checkState(
                currentSpecification != null,
                "Cannot call changeAudio before invoking prepareAsync");

        // Live streams restart at the current UTC position, VOD at the current media position.
        final TimeSpan playPosition;
        if (currentSpecification.isLiveStream()) {
            playPosition = TimeSpan.fromMilliseconds(getCurrentPositionUTC());
        } else {
            playPosition = getCurrentPositionAsTimeSpan();
        }

        // Stashing the engine's region lets the restart keep the current picture placement.
        getAndStashCurrentVideoRegion();

        boolean isAudioFormatChanged = false;
        boolean isAudioTrackChanged = false;
        final VideoSpecification.Builder videoSpecBuilder = VideoSpecification.newBuilder(currentSpecification)
                .setStartTime(playPosition)
                .setVideoRegion(mVideoRegion);

        // A track id is applied either as an audio language or as the only audio track and primary
        // track, depending on the flag; both paths also set the codec.
        if (audioStreamId != null) {
            isAudioTrackChanged = true;

            if (useTrackIdAsLanguageCode) {
                videoSpecBuilder.setAudioLanguage(audioStreamId).setAudioCodec(audioCodec);
            } else {
                videoSpecBuilder.setAudioTrackIds(ImmutableList.of(audioStreamId)).setPrimaryAudioTrackId(audioStreamId).setAudioCodec(audioCodec);
            }
        }
        // A format counts as changed only if it differs from the current specification's format.
        if (audioFormat != null && !audioFormat.equals(currentSpecification.getAudioFormat())) {
            isAudioFormatChanged = true;

            videoSpecBuilder.setAudioFormat(audioFormat).setAudioCodec(audioCodec);
        }

        // Track and format both changed gives AUDIO_TRACK_AND_AUDIO_FORMAT_CHANGE, track only
        // gives AUDIO_TRACK_CHANGE, format only gives AUDIO_FORMAT_CHANGE.
        final PlaybackRestartType audioRestartType;
        AudioVideoUrls currentAudioVideoUrls = null;

        if (isAudioTrackChanged) {
            if (isAudioFormatChanged) {
                audioRestartType = PlaybackRestartType.AUDIO_TRACK_AND_AUDIO_FORMAT_CHANGE;
            } else {
                audioRestartType = PlaybackRestartType.AUDIO_TRACK_CHANGE;
            }
        } else {
            if (isAudioFormatChanged) {
                audioRestartType = PlaybackRestartType.AUDIO_FORMAT_CHANGE;
                if (mPlaybackSession.getContentSession() != null) {
                    // Only a format-only change carries the current audio and video URLs on the
                    // restart event.
                    currentAudioVideoUrls = mPlaybackSession.getContentSession().getAudioVideoUrls();
                }
            } else {
                // A null track id together with an unchanged format reports a weak failure and
                // returns without restarting.
                Preconditions2.failWeakly("Audio restart event sent when neither audio track nor " +
                        "audio format changed.");
                return;
            }
        }

        // Goes straight to the private restart, so the start time chosen here is used instead of
        // the public restart's choice.
        restart(videoSpecBuilder.build(), PlaybackRestartEvent.newAudioChangeEvent(audioRestartType,
                predecessorAudioStreamId, currentAudioVideoUrls));
    }

    @Override
    public void manuallyTriggerFailover(@Nonnull final FailoverType failoverType,
                                        @Nullable final FailoverMode failoverMode) {
        // Delegates to the testing manager with the session.
        mOriginFailoverTestingManager.manuallyTriggerFailover(failoverType, failoverMode, mPlaybackSession);
    }

    /**
     * Chooses a start time by restart type and builds the new specification with the stashed
     * region and the event's URLs. Live key rotation restarts are delayed on a timer; all other
     * types restart immediately.
     */
    @Override
    public void restart(@Nonnull final PlaybackRestartEvent playbackRestartEvent) {
        Preconditions.checkNotNull(playbackRestartEvent, "playbackRestartEvent");

        final TimeSpan newStartTime;

        switch (playbackRestartEvent.getType()) {
            case LIVE_KEY_ROTATION:
                // Key rotation restarts at the event's restart time, read as milliseconds.
                newStartTime = TimeSpan.fromMilliseconds(playbackRestartEvent.getRestartTimeMillis());
                break;
            case LIVE_ORIGIN_FAILOVER:
                // A positive restart time on origin failover means VOD uses the current position,
                // live uses the current UTC position if UTC restarts are enabled, and otherwise
                // the event's time; a non-positive time falls through to the default.
                if (playbackRestartEvent.getRestartTimeMillis() > 0L) {
                    if (!mVideoSpecification.get().isLiveStream()) {
                        newStartTime = getCurrentPositionAsTimeSpan();
                    } else if (mPlayerRestartConfig.isUTCBasedRestartEnabled()) {
                        newStartTime = TimeSpan.fromMilliseconds(getCurrentPositionUTC());
                    } else {
                        newStartTime = TimeSpan.fromMilliseconds(
                                playbackRestartEvent.getRestartTimeMillis());
                    }
                    break;
                } // fall through
            default:
                // The default resumes at the current position, as UTC for live streams when UTC
                // restarts are enabled.
                newStartTime = getLiveAwareCurrentPositionAsTimeSpan();
        }

        final VideoSpecification newVideoSpec = VideoSpecification.newBuilder(
                mVideoSpecification.get())
                .setStartTime(newStartTime)
                .setVideoRegion(mVideoRegion)
                .setAudioVideoUrls(playbackRestartEvent.getAudioVideoUrls())
                .build();

        if (playbackRestartEvent.getType() == PlaybackRestartType.LIVE_KEY_ROTATION) {
            final long currentPositionMillis = getCurrentPosition();
            // Delay is the gap to the restart time, clamped between zero and the configured
            // maximum; restart time 65,000, position 60,000 and maximum 10,000 give 5,000 ms, and
            // a position already past the restart time gives 0.
            final long keyRotationDelay = Math.min(
                    Math.max(0,
                            (playbackRestartEvent.getRestartTimeMillis() - currentPositionMillis)),
                    LiveKeyRotationConfig.getInstance().getMaxLiveKeyRotationRestartDelayMillis());

            // A one-shot timer runs the restart on its own thread and cancels itself afterwards so
            // its thread ends.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    restart(newVideoSpec, playbackRestartEvent);
                    timer.cancel();
                }
            }, keyRotationDelay);
        } else {
            restart(newVideoSpec, playbackRestartEvent);
        }
    }

    /**
     * Stores the current video region of the playback engine, if there is one, for later
     * restart requests.
     */
    private void getAndStashCurrentVideoRegion() {
        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();

        if (null != playbackEngine) {
            mVideoRegion = playbackEngine.getVideoRegion();
        }
    }

    /**
     * Applies a new specification: enforces the per-type restart limit, evicts caches for failover
     * types, filters overlapping requests, converts the start time, hands the result to the
     * session, stores it, records the session UUID and reports metrics.
     */
    private void restart(
            @Nonnull final VideoSpecification newSpecification,
            @Nonnull final PlaybackRestartEvent playbackRestartEvent) {
        // Counting happens only when exceeding the limit should be fatal.
        if (mPlayerRestartConfig.shouldFatalOnRestartLimitExceeded()) {
            final PlaybackRestartType restartType = playbackRestartEvent.getType();
            if (mRestartTracker.get(restartType) == null) {
                mRestartTracker.put(restartType, 1);
            } else {
                mRestartTracker.put(restartType, mRestartTracker.get(restartType) + 1);
            }
            // With a retry limit of 3, the fourth request of that type exceeds it: a fatal event
            // is posted and reported, and no restart happens.
            if (mRestartTracker.get(restartType) > restartType.getRetryLimit()) {
                String errorMessage = String.format(Locale.US,
                        "Terminating playback as playback restart %s retry limit %d exceeded.",
                        restartType, restartType.getRetryLimit());
                PlayerDLog.errorf(errorMessage);

                final PlaybackException playerError = new PlaybackException(
                        PlaybackError.RESTART_LIMIT_EXCEEDED, errorMessage);
                final FatalPlaybackErrorEvent fatalEvent = new FatalPlaybackErrorEvent(
                        TimeSpan.now(), playerError, getConsumptionId());
                mPlaybackEventTransport.postEvent(fatalEvent);
                mAloysiusErrorEventReporter.reportError(fatalEvent);
                return;
            }
        }

        final VideoSpecification currentVideoSpecification = mVideoSpecification.get();
        // Origin failover evicts cached data for the current specification under its own eviction
        // reason before the restart proceeds.
        if (playbackRestartEvent.getType() == PlaybackRestartType.LIVE_ORIGIN_FAILOVER &&
                currentVideoSpecification != null) {
            mPlaybackSession.getCacheManager()
                    .evict(currentVideoSpecification, CacheEviction.LIVE_ORIGIN_FAILOVER, null);
        }
        // SFR fallback evicts cached data the same way, under its own eviction reason.
        if (playbackRestartEvent.getType() == PlaybackRestartType.SFR_FALLBACK &&
                currentVideoSpecification != null) {
            mPlaybackSession.getCacheManager()
                    .evict(currentVideoSpecification, CacheEviction.SFR_FALLBACK, null);
        }

        // While a restart is in progress, a new request is ignored unless it overrides the previous
        // restart and its content session has not been restarted for already.
        final boolean isRestartInProgress = mIsRestarting.getAndSet(true);
        // During a restart, a request that does not override is dropped, and so is an overriding
        // request whose session UUID was already restarted; an overriding request with a new or
        // null UUID goes ahead.
        if (isRestartInProgress
                && (!playbackRestartEvent.shouldOverridePreviousRestart() ||
                    (playbackRestartEvent.getContentSessionUUID() != null
                        && mRestartingContentSessionUUIDs.contains(
                            playbackRestartEvent.getContentSessionUUID())))) {
            return;
        }
        // With a timeline manager, the start time is turned into a position that excludes ads
        // before the session sees it.
        final TimeSpan startTime = mTimelineManager != null
                ? new TimeSpan(mTimelineManager.getPositionExcludingAdsInNanos(
                        newSpecification.getStartTime().getTotalNanoSeconds()))
                : newSpecification.getStartTime();
        final VideoSpecification runtimeSpecification = VideoSpecification.newBuilder(newSpecification)
                .setStartTime(startTime)
                .build();
        // The session restarts before the new specification is stored, so getters called during
        // the session call still see the old one.
        mPlaybackSession.restart(runtimeSpecification, playbackRestartEvent);
        mVideoSpecification.set(runtimeSpecification);
        onVideoSpecificationChanged();

        // Recording the UUID after issuing the restart makes a repeat request for the same session
        // be dropped.
        if (playbackRestartEvent.getContentSessionUUID() != null) {
            mRestartingContentSessionUUIDs.add(playbackRestartEvent.getContentSessionUUID());
        }

        reportRestartPMET(playbackRestartEvent);
        reportRestartREX(playbackRestartEvent);
    }

    /**
     * Sends nothing unless pivot reporting is enabled and a specification exists. Content type is
     * LIVE before RECAP before VOD, and CDN and origin come from the current content URL.
     */
    private void reportRestartPMET(@Nonnull final PlaybackRestartEvent playbackRestartEvent) {
        if (mPlayerRestartConfig.isPlayerRestartPmetReportingPivotsEnabled()) {
            final VideoSpecification videoSpecification = mVideoSpecification.get();

            if (videoSpecification != null) {
                final ReportableString restartReason = playbackRestartEvent.toReportableString();
                final ContentTypePivot contentType;
                if (videoSpecification.isLiveStream()) {
                    contentType = ContentTypePivot.LIVE;
                } else if (videoSpecification.isRapidRecapRequest()) {
                    contentType = ContentTypePivot.RECAP;
                } else {
                    contentType = ContentTypePivot.VOD;
                }
                final String cdnName = getCurrentCdn();
                final String originName = getCurrentOrigin();
                final String titleId = videoSpecification.getTitleId();

                mPlaybackPmetMetricReporter.reportPlayerRestartEvent(
                        restartReason, contentType, cdnName, originName, titleId);
            }
        }
    }

    /**
     * Always sends nine reports. A missing specification yields a null pivot and title; the CDN is
     * turned into an empty string when null, while the origin may stay null.
     */
    private void reportRestartREX(@Nonnull final PlaybackRestartEvent playbackRestartEvent) {
        final VideoSpecification videoSpecification = mVideoSpecification.get();
        final String rexCause = playbackRestartEvent.getTypeString();
        final ContentTypePivot contentTypePivot = videoSpecification == null ? null : videoSpecification.isLiveStream() ? ContentTypePivot.LIVE :
            videoSpecification.isRapidRecapRequest() ? ContentTypePivot.RECAP : ContentTypePivot.VOD;
        final String cdn = Strings.nullToEmpty(getCurrentCdn());
        final String origin = getCurrentOrigin();
        final String titleId = videoSpecification == null ? null : videoSpecification.getTitleId();
        final String languageCode = playbackRestartEvent.getLanguageCode();
        final long timeBeforeRestart = playbackRestartEvent.getTimeBeforeRestartMillis();
        final long restartTime = playbackRestartEvent.getRestartTimeMillis();
        final String message = playbackRestartEvent.getMessage();
        mREX.report(REXType.RestartEventCause, rexCause);
        mREX.report(REXType.RestartEventContentTypePivot, contentTypePivot != null ? contentTypePivot.name() : null);
        mREX.report(REXType.RestartEventCDN, cdn);
        mREX.report(REXType.RestartEventOrigin, origin);
        mREX.report(REXType.RestartEventTitleId, titleId);
        mREX.report(REXType.RestartEventLanguageCode, languageCode);
        mREX.report(REXType.RestartEventTimeBeforeRestart, timeBeforeRestart);
        mREX.report(REXType.RestartEventTime, restartTime);
        mREX.report(REXType.RestartEventMessage, message);
    }

    /**
     * The returned span holds UTC milliseconds for live UTC restarts and media time otherwise, so
     * specification start times can mean either.
     */
    @Nonnull
    private TimeSpan getLiveAwareCurrentPositionAsTimeSpan() {
        // For live streams with UTC-based restarts enabled, the UTC position is used.
        if (mPlayerRestartConfig.isUTCBasedRestartEnabled() &&
                (mVideoSpecification.get() != null && mVideoSpecification.get().isLiveStream())) {
            return TimeSpan.fromMilliseconds(getCurrentPositionUTC());
        }

        return getCurrentPositionAsTimeSpan();
    }

    /**
     * Returns the first audio track id, or absent before prepareAsync or when the list is empty;
     * after prepareAsync the list holds at most one id.
     */
    @Override
    @Nonnull
    public Optional<String> getAudioTrackId() {
        final VideoSpecification currentVideoSpec = mVideoSpecification.get();
        if (currentVideoSpec == null) {
            return Optional.absent();
        }
        final List<String> audioTrackIds = currentVideoSpec.getAudioTrackIds();
        if (audioTrackIds.size() == 0) {
            return Optional.absent();
        }
        return Optional.of(audioTrackIds.get(0));
    }

    /**
     * Reads the selected audio stream's language unless a restart is in progress; a null language
     * becomes absent.
     */
    @Override
    @Nonnull
    public Optional<String> getLanguage() {
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (!isRestarting() && contentSession != null) {
            try {
                final ContentSessionContext contentSessionContext = contentSession.getContext();
                String language = contentSessionContext.getStreamSelections().getAudioStream().getLanguage();
                mCachedLanguage.set(Optional.fromNullable(language));
            } catch (IllegalStateException exception) {
                PlayerDLog.logf("The content session is under (re)construction. Using cached " +
                "language.");
            }
        }
        return mCachedLanguage.get();
    }

    /**
     * This setter and the next four forward to the content session and drop the request, only
     * logging, when no session exists or it throws IllegalStateException; the value is not kept
     * for a later session.
     */
    @Override
    public void changeMediaQuality(final MediaQuality newMediaQuality) {
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession != null) {
            try {
                contentSession.setMediaQuality(newMediaQuality);
            } catch (IllegalStateException exception) {
                PlayerDLog.logf("The content session is under (re)construction. Skip " +
                "changeMediaQuality.");
            }
        }
    }

    @Override
    public void overrideVideoQuality(@Nullable final QualityLevel qualityLevel) {
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession != null) {
            try {
                contentSession.setVideoQualityOverride(qualityLevel);
            } catch (IllegalStateException exception) {
                PlayerDLog.logf("The content session is under (re)construction. Skip " +
                        "overrideVideoQuality.");
            }
        }
    }

    @Override
    public void changeMaxResolution(final ResolutionBand resolutionBand) {
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession != null) {
            try {
                contentSession.setMaxResolution(resolutionBand);
            } catch (IllegalStateException exception) {
                PlayerDLog.logf("The content session is under (re)construction. Skip " +
                "changeMaxResolution.");
            }
        }
    }

    @Override
    public void setRestrictPlaybackToBufferedContent(final boolean isPlaybackRestricted) {
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession != null) {
            try {
                contentSession.setPlaybackRestrictedToBufferedContent(isPlaybackRestricted);
            } catch (IllegalStateException exception) {
                PlayerDLog.logf("The content session is under (re)construction. Skip " +
                "setRestrictPlaybackToBufferedContent.");
            }
        }
    }

    @Override
    public void setWANStreamingStatus(final boolean isWANStreamingAllowed) {
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession != null) {
            try {
                contentSession.setWANStreamingStatus(isWANStreamingAllowed);
            } catch (IllegalStateException exception) {
                PlayerDLog.logf("The content session is under (re)construction. Skip " +
                "setWANStreamingStatus.");
            }
        }
    }

    /**
     * Passes whether neither the old nor the new level is INVISIBLE, so switching from or to
     * INVISIBLE passes false. A PlaybackException becomes a fatal event through the event adapter.
     */
    @Override
    public void setZoomLevel(final PlaybackZoomLevel zoomLevel) {
        PlayerDLog.logf("Set zoom level %s %s", zoomLevel, this);

        try {
            final boolean isVisibleOnBothSides =
                    zoomLevel != PlaybackZoomLevel.INVISIBLE &&
                            mZoomLevel != PlaybackZoomLevel.INVISIBLE;
            final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
            if (null != playbackEngine) {
                playbackEngine.setZoomLevel(zoomLevel, isVisibleOnBothSides);
                // The level is stored only after an engine accepted it, so with no engine
                // getZoomLevel keeps the old value.
                mZoomLevel = zoomLevel;
            }
        } catch (PlaybackException playingException) {
            mClientEventAdapter.handleErrorEvent(new FatalPlaybackErrorEvent(
                    TimeSpan.now(),
                    playingException,
                    getConsumptionId()));
        }
    }

    /**
     * Notifies the superclass that playback started.
     */
    void notifyStartedHelper() {
        // Passes the session's data source to the base class notification.
        notifyStarted(mPlaybackSession.getDataSource());
    }

    /**
     * Notifies the superclass of an error.
     *
     * @param errorCode The error code from the hierarchy of {@link MediaErrorCode}.
     */
    void notifyErrorHelper(final MediaErrorCode errorCode) {
        notifyError(errorCode);
    }

    /**
     * Notifies the superclass of completion.
     */
    void notifyCompletedHelper() {
        notifyCompleted();
    }


    /**
     * Returns the event reporter for this video player.
     */
    @Nonnull
    public SmoothStreamingVideoPresentationEventReporter getEventReporter() {
        return mEventReporter;
    }

    /**
     * Fetches the duration of the content, falling back to the last cached duration.
     */
    private TimeSpan getContentDuration() {
        // Refreshes the cache only from an active session outside a restart; otherwise the cached
        // value, MAX_VALUE at first, is returned.
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (!isRestarting() && contentSession != null && contentSession.isActive()) {
            try {
                TimeSpan contentDuration = contentSession.getContext().getDuration();
                mCachedContentDuration.set(contentDuration);
            } catch (IllegalStateException exception) {
                PlayerDLog.logf("The content session is under (re)construction. Using cached " +
                        "contentDuration.");
            }
        }
        return  mCachedContentDuration.get();
    }

    /**
     * Whether the player is in the middle of a restart.
     */
    boolean isRestarting() {
        return mIsRestarting.get();
    }

    /**
     * Zero for content without live event info. For live content it is the window end minus the
     * lookback at that end, converted to media time: end 2,000,000 UTC with lookback 600,000 and
     * availability start 1,000,000 gives 400,000 ms.
     */
    @Nonnull
    private TimeSpan getFirstSeekablePosition() {
        LiveEventInfo liveEventInfo = getLiveEventInfo().orNull();
        long lookBackWindowStartInMilliseconds = 0;
        if (liveEventInfo != null) {
            long lookBackWindowEndInMilliseconds = getLiveTimeWindowEndMillis();
            lookBackWindowStartInMilliseconds = lookBackWindowEndInMilliseconds -
                    liveEventInfo.getLookBackDurationMillis(lookBackWindowEndInMilliseconds);
            lookBackWindowStartInMilliseconds = convertUTCMillisToMediaTime(
                    lookBackWindowStartInMilliseconds);
        }
        return TimeSpan.fromMilliseconds(lookBackWindowStartInMilliseconds);
    }

    /**
     * Package-private so callers in this package can use the same upper bound that clamps manual
     * seeks; refreshed only from an active session outside a restart.
     */
    TimeSpan getLastSeekablePosition() {
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (!isRestarting() && contentSession != null && contentSession.isActive()) {
            try {
                final TimeSpan duration = mTimelineUtils.getLastSeekablePosition(contentSession);
                mCachedLastSeekablePosition.set(duration);
            } catch (IllegalStateException exception) {
                PlayerDLog.logf("The content session is under (re)construction. Using cached " +
                "lastSeekablePosition.");
            }
        }
        return mCachedLastSeekablePosition.get();
    }

    @Override
    public boolean isPlaybackSpeedAdjustmentSupported() {
        // Answers from memoized capabilities, or from the NONE constant when no engine exists yet.
        return getRendererCapabilities().isPlaybackSpeedAdjustmentSupported();
    }

    @Override
    public void setPlaybackSpeed(final float speed) {
        // Without an engine the speed is dropped and not applied to a later engine.
        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        if (null != playbackEngine) {
            playbackEngine.setPlaybackSpeed(speed);
        }
    }

    @Override
    public boolean isVideoTrackRecreationSupported() {
        return getRendererCapabilities().isBackgroundAudioPlaybackSupported();
    }

    @Override
    public void changeOutputDisplay(@Nonnull final VideoRenderingSettings newVideoRenderingSettings)
            throws PlaybackException {
        // Throws if called on the main thread. The settings are stored in the session context even
        // when no engine exists yet.
        Preconditions2.checkNotMainThread();
        mPlaybackSession.getContext().setOutputSettings(newVideoRenderingSettings);
        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        if (null != playbackEngine) {
            playbackEngine.changeOutputDisplay(newVideoRenderingSettings);
        }
    }

    @Override
    public void scaleVolume(final float volumeScale) {
        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        // Without an engine the volume scale is dropped.
        if (null != playbackEngine) {
            playbackEngine.setVolume(volumeScale);
        }
    }

    /**
     * Caches the engine's answer so it survives restarts, and throws IllegalStateException if no
     * engine has ever been seen.
     */
    @Override
    public boolean isStreamingSubtitlesSupported() {
        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        if (playbackEngine != null) {
            mCachedIsStreamingSubtitlesSupported = Optional.of(playbackEngine.getSubtitlesEngine()
                    .isStreamingSubtitlesSupported());
        }
        Preconditions.checkState(mCachedIsStreamingSubtitlesSupported.isPresent(), "must not " +
                "call isStreamingSubtitlesSupported before player is active");
        return mCachedIsStreamingSubtitlesSupported.get();
    }

    /**
     * Caches the engine's language codes; throws IllegalStateException if no engine has ever been
     * seen.
     */
    @Override
    public Set<String> getAvailableSubtitleLanguageCodes() {
        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        if (playbackEngine != null) {
            mCachedAvailableSubtitleLanguageCodes = Optional.of(playbackEngine.getSubtitlesEngine()
                    .getAvailableSubtitleLanguageCodes());
        }
        Preconditions.checkState(mCachedAvailableSubtitleLanguageCodes.isPresent(), "must not " +
                "call getAvailableSubtitleLanguageCodes before player is active");
        return mCachedAvailableSubtitleLanguageCodes.get();
    }

    @Override
    @Nullable
    public List<StreamIndex> getAvailableSubtitleStreamIndexList() {
        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        if (playbackEngine != null) {
            return playbackEngine.getSubtitlesEngine().getAvailableSubtitleStreamIndexList();
        }
        return null;
    }

    /**
     * Subtitle downloads go to the engine's subtitles engine; without an engine the request is
     * dropped.
     */
    @Override
    public void startSubtitleDownload(
            @Nullable final String url,
            @Nullable final String mimeType) {
        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        if (playbackEngine != null) {
            playbackEngine.getSubtitlesEngine().startDownload(url, mimeType);
        }
    }

    @Override
    public void startForcedNarrativeDownload(
            @Nullable final String url,
            @Nullable final String mimeType) {
        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        if (playbackEngine != null) {
            playbackEngine.getSubtitlesEngine().startDownload(url, mimeType);
        }
    }

    @Override
    public void stopSubtitleDownload() {
        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        if (playbackEngine != null) {
            playbackEngine.getSubtitlesEngine().stopDownload();
        }
    }

    /**
     * A listener registered while no engine exists is dropped and not attached to a later engine.
     */
    @Override
    public void registerSubtitleListener(@Nonnull final SubtitlesListener subtitlesListener) {
        Preconditions.checkNotNull(subtitlesListener, "subtitlesListener");
        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        if (playbackEngine != null) {
            playbackEngine.getSubtitlesEngine().registerListener(subtitlesListener);
        }
    }

    @Override
    public void deregisterSubtitleListener(@Nonnull final SubtitlesListener subtitlesListener) {
        Preconditions.checkNotNull(subtitlesListener, "subtitlesListener");
        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        if (playbackEngine != null) {
            playbackEngine.getSubtitlesEngine().deregisterListener(subtitlesListener);
        }
    }

    @Override
    public void onSubtitlesCallbackComplete() {
        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        if (playbackEngine != null) {
            playbackEngine.getSubtitlesEngine().onCallbackComplete();
        }
    }

    /**
     * Caches the session's audio languages and throws IllegalStateException if no session has ever
     * answered.
     */
    @Override
    @Nonnull
    public Set<String> getAvailableAudioLanguages() {
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession != null) {
            try {
                mCachedAvailableAudioLanguages = Optional.of(contentSession
                        .getAvailableAudioLanguages());
            } catch (IllegalStateException exception) {
                PlayerDLog.logf("The content session is under (re)construction. Trying to use " +
                "cached availableAudioLanguages.");
            }
        }
        Preconditions.checkState(mCachedAvailableAudioLanguages.isPresent(),
                "Cannot call getAvailableAudioLanguages before session is created");
        return mCachedAvailableAudioLanguages.get();
    }

    /**
     * Restarts at the current position, as UTC for live, with the new audio language and the
     * stashed region. Unlike changeAudio, it does not compare against the current language before
     * restarting.
     */
    @Override
    public void changeAudioLanguage(@Nonnull final String audioLanguage) {
        Preconditions.checkNotNull(audioLanguage, "audioLanguage");
        final VideoSpecification serializableSpecification = mVideoSpecification.get();
        Preconditions.checkState(serializableSpecification != null,
                "Cannot call changeAudioLanguage before invoking prepareAsync");

        getAndStashCurrentVideoRegion();
        final VideoSpecification newVideoSpecification = VideoSpecification.newBuilder(
                serializableSpecification)
                .setAudioLanguage(audioLanguage)
                .setStartTime(serializableSpecification.isLiveStream() ?
                        TimeSpan.fromMilliseconds(getCurrentPositionUTC()) :
                        getCurrentPositionAsTimeSpan())
                .setVideoRegion(mVideoRegion)
                .build();

        final PlaybackRestartEvent playbackRestartEvent =
                PlaybackRestartEvent.newAudioTrackChangeEvent(audioLanguage);
        restart(newVideoSpecification, playbackRestartEvent);
    }

    @Override
    @Nonnull
    public Optional<String> getCurrentAudioLanguage() {
        // Unlike getLanguage, this refreshes even while a restart is in progress, as long as a
        // session exists.
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession != null) {
            try {
                String currentAudioLanguage = contentSession.getCurrentAudioLanguage();

                /*
                 * Since our interface for getLanguage allows for "no language selected",
                 * we must coerce this empty state on the fetching side and return the
                 * "absent" optional instead of an optional containing an empty string.
                 */
                this.mCachedCurrentAudioLanguage =
                        Strings.isNullOrEmpty(currentAudioLanguage)
                            ? Optional.<String>absent()
                            : Optional.<String>of(currentAudioLanguage);
            } catch (IllegalStateException exception) {
              PlayerDLog.logf("The content session is under (re)construction. Using cached currentAudioLanguage.");
            }
        }
        return this.mCachedCurrentAudioLanguage;
    }

    /**
     * Also tolerates ContentException and IndexOutOfBoundsException, falling back to the cached
     * start.
     */
    @Override
    public long getLiveTimeWindowStartMillis() {
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession != null) {
            try {
                mCachedLiveTimeWindowStartTimeMillis = contentSession.getTimeWindowStartMillis();
            } catch (ContentException | IllegalStateException | IndexOutOfBoundsException exception) {
                PlayerDLog.logf("The content session is under (re)construction. Using cached " +
                "liveTimeWindowStartTimeMillis.");
            }
        }
        return mCachedLiveTimeWindowStartTimeMillis;
    }

    @Override
    public long getLiveTimeWindowEndMillis() {
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession != null) {
            try {
                mCachedLiveTimeWindowEndTimeMillis = contentSession.getTimeWindowEndMillis();
            } catch (ContentException | IllegalStateException exception) {
                PlayerDLog.logf("The content session is under (re)construction. Using cached " +
                "liveTimeWindowEndTimeMillis.");
            }
        }

        // The end of the live time window is never earlier than its start.
        return Math.max(getLiveTimeWindowStartMillis(), mCachedLiveTimeWindowEndTimeMillis);
    }

    /**
     * The restriction is applied to the shared live window duration before the event announcing it
     * is posted.
     */
    @Override
    public void restrictLiveWindowMillis(final long requestedWindowMillis) {
        mLiveWindowDuration.restrictWindowDurationMillis(requestedWindowMillis);

        final LiveTimeWindowRestrictedEvent liveTimeWindowRestrictedEvent =
                new LiveTimeWindowRestrictedEvent(requestedWindowMillis);

        mPlaybackEventTransport.postEvent(liveTimeWindowRestrictedEvent);
    }

    @Override
    public void setHdrStatus(boolean isHdrAllowed) {
        // Without an engine the HDR setting is dropped.
        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        if (playbackEngine != null) {
            playbackEngine.setHdrStatus(isHdrAllowed);
        }
    }

    @Override
    @Nonnull
    public ImmutableList<AudioTrackMetadata> getAudioTrackMetadataList() throws IllegalPlayerStateException {
        // Throws IllegalPlayerStateException while no session exists or a restart is in progress;
        // a NullPointerException from the lookup is converted to the same exception.
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        try {
            if (contentSession != null && !isRestarting()) {
                return contentSession.getAudioTrackMetadataList();
            } else {
                throw new IllegalPlayerStateException("The content session is under " +
                        "(re)construction.");
            }
        } catch (NullPointerException ex) {
            throw new IllegalPlayerStateException(ex.getMessage());
        }
    }

    /**
     * This and the next four accessors throw IllegalPlayerStateException instead of serving cached
     * values while no session exists or a restart is in progress.
     */
    @Override
    @Deprecated
    @Nullable
    public TimeShiftPolicy getTimeShiftPolicy() throws IllegalPlayerStateException {
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession == null || isRestarting()) {
            throw new IllegalPlayerStateException("The content session is under (re)construction.");
        }
        return contentSession.getTimeShiftPolicy();
    }

    @Override
    @Nonnull
    public ImmutableSet<AudioFormat> getAudioFormatSet() throws IllegalPlayerStateException {
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession == null || isRestarting()) {
            throw new IllegalPlayerStateException("The content session is under (re)construction.");
        }
        return contentSession.getAudioFormatSet();
    }

    @Override
    @Nonnull
    public Optional<List<QualityLevel>> getQualityLevelsForGivenAudioStream(
                @Nonnull final String audioStreamId) throws IllegalPlayerStateException {
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession == null || isRestarting()) {
            throw new IllegalPlayerStateException("The content session is under (re)construction.");
        }
        return Optional.of(contentSession.getQualityLevelsForGivenAudioStream(audioStreamId));
    }

    @Override
    @Nonnull
    public Optional<AudioQualityLevel> getPrimaryAudioQualityLevel() throws IllegalPlayerStateException {
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession == null || isRestarting()) {
            throw new IllegalPlayerStateException("The content session is under (re)construction.");
        }
        // Returns the starting audio quality level from the current stream selections.
        return Optional.of(contentSession.getContext().getStreamSelections().getStartAudioQualityLevel());
    }

    @Override
    @Nonnull
    public AudioFormat getCurrentAudioFormat() throws IllegalPlayerStateException {
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession == null || isRestarting()) {
            throw new IllegalPlayerStateException("The content session is under (re)construction.");
        }
        return contentSession.getCurrentAudioFormat();
    }

    @Override
    @Nonnull
    public PlaybackMediaEventReporters getAloysiusReporter() {
        return mMediaEventReporters;
    }

    /**
     * Also requires an active session, because the protocol supplies the configuration.
     */
    @Override
    @Nonnull
    public VideoConfig getVideoConfig() throws IllegalPlayerStateException {
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession == null || !contentSession.isActive() || isRestarting()) {
            throw new IllegalPlayerStateException("The content session is under (re)construction.");
        }
        return contentSession.getProtocol().getVideoConfig();
    }

    /**
     * Pauses or resumes cyclic reporting only when media event reporters are not configured to be
     * unified; otherwise the call does nothing.
     */
    @Override
    public void setVideoPlayerInBackground(final boolean isInBackground) {
        if (!AloysiusConfig.getInstance().shouldUnifyMediaEventReporters()) {
            mMediaEventReporters.setCyclicReportingPaused(isInBackground);
        }
    }

    /**
     * Builds a region from the rules, the display aspect ratio and the screen size, then applies
     * it to the engine. An IllegalPlayerStateException from getVideoConfig propagates unchanged.
     */
    @Override
    public void setVideoRegion(@Nonnull final VideoRegionRules videoRegionRules) throws IllegalPlayerStateException {
        Preconditions.checkNotNull(videoRegionRules, "videoRegionRules");
        try {
            final float displayAspectRatio = (float)getVideoConfig().getDisplayAspectRatio();
            final int screenWidth = mDeviceConfiguration.getScreenWidth();
            final int screenHeight = mDeviceConfiguration.getScreenHeight();

            final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
            mVideoRegion = VideoRegionBuilder.fromVideoRegionRules(videoRegionRules)
                    .build(displayAspectRatio, screenWidth, screenHeight);
            if (null != playbackEngine) {
                PlayerDLog.warnf("Setting VideoRegion to %s", mVideoRegion);
                playbackEngine.setVideoRegion(mVideoRegion);
            } else {
                // Clearing the field keeps a region that was never applied out of later restart
                // specifications.
                mVideoRegion = null;
                PlayerDLog.errorf("Unable to retrieve video playback engine, cannot set video region.");
                throw new IllegalPlayerStateException("Unable to retrieve video playback engine, " +
                        "cannot set video region.");
            }
        } catch (IllegalStateException exception) {
            // A failure while building or applying clears the field and is rethrown as
            // IllegalPlayerStateException with the same message.
            mVideoRegion = null;
            PlayerDLog.exceptionf(exception, "Error setting the video region");
            throw new IllegalPlayerStateException(exception.getMessage());
        }
    }

    @Override
    @Nonnull
    public VideoRegion getVideoRegion() throws IllegalPlayerStateException {
        // Reads the engine's current region, not the stashed field.
        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        if (null != playbackEngine) {
            return playbackEngine.getVideoRegion();
        }

        throw new IllegalPlayerStateException(
                "Unable to get video region, playback engine is not available");
    }

    @Override
    public void setFailoverZigZagSpeed(final int zigZagSpeed) {
        // Delegates to the testing manager with the session.
        mOriginFailoverTestingManager.setFailoverZigZagSpeed(zigZagSpeed, mPlaybackSession);
    }

    @Nonnull
    @Override
    public VideoPlaybackEngine getVideoPlaybackEngine() throws IllegalPlayerStateException {
        // Throws IllegalPlayerStateException instead of returning null when no engine exists.
        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        if (playbackEngine != null) {
            return playbackEngine;
        }

        throw new IllegalPlayerStateException("Unable to get video playback engine.");
    }

    @Override
    public boolean hasSingleTrackAudioAuxCard() {
        // Reports false when no content session exists.
        if (mPlaybackSession.getContentSession() != null) {
            return mPlaybackSession.getContentSession().hasSingleAudioTrackAuxCard();
        } else {
            return false;
        }
    }

    @Override
    @Nullable
    public String getCurrentCdn() {
        // Returns null unless a session with a URL selector exists; the CDN comes from the current
        // content URL.
        if (mPlaybackSession.getContentSession() != null &&
                mPlaybackSession.getContentSession().getContentUrlSelector() != null) {
            final ContentUrlSelector contentUrlSelector = mPlaybackSession
                    .getContentSession().getContentUrlSelector();
            return contentUrlSelector.getCurrentContentUrl().getCdnName();
        } else {
            return null;
        }
    }

    @Override
    @Nullable
    public String getCurrentOrigin() {
        // Returns null unless a session with a URL selector exists; the origin comes from the
        // current content URL.
        if (mPlaybackSession.getContentSession() != null &&
                mPlaybackSession.getContentSession().getContentUrlSelector() != null) {
            final ContentUrlSelector contentUrlSelector = mPlaybackSession
                    .getContentSession().getContentUrlSelector();
            return contentUrlSelector.getCurrentContentUrl().getOrigin();
        } else {
            return null;
        }
    }

    @Override
    public Optional<LiveEventInfo> getLiveEventInfo() {
        final VideoSpecification currentSpecification = mVideoSpecification.get();
        // Absent for missing or non-live specifications and when lookback metadata is unavailable;
        // without a context or URL selector the last computed info is returned.
        if (currentSpecification == null ||
                !ContentType.isLive(currentSpecification.getContentType()) ||
                currentSpecification.getLiveLookbackMetadata() == LOOKBACK_UNAVAILABLE) {
            return Optional.absent();
        }
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession != null) {
            // Cache contentSessionContext to use when content session is under construction.
            try {
                mCachedContentSessionContext = contentSession.getContext();
            } catch (IllegalStateException exception) {
                PlayerDLog.logf("The content session is under (re)construction. Trying to use " +
                "cached contentSessionContext.");
            }
        }
        if (mCachedContentSessionContext == null) {
            return mCachedLiveEventInfo;
        }
        final ContentUrlSelector contentUrlSelector = mCachedContentSessionContext.getContentUrlSelector();
        if (contentUrlSelector == null) {
            return mCachedLiveEventInfo;
        }

        final long manifestStartTimeUTC = convertMediaTimeToUTCMillis(mCachedContentSessionContext.getManifest()
                .getManifestStartTime().getTotalMilliseconds());
        final long manifestEndTimeUTC = convertMediaTimeToUTCMillis(mCachedContentSessionContext.getManifest()
                .getManifestEndTime().getTotalMilliseconds());

        final ContentUrl currentContentUrl = contentUrlSelector.getCurrentContentUrl();
        // The URL's start is used when positive, else the manifest start in UTC. Manifest UTC
        // 1,000,000 to 4,600,000 with URL start 0 and duration 3,000,000 gives start 1,000,000 and
        // duration max(3,000,000, 3,600,000) = 3,600,000.
        final long startTimeUTCMillis = currentContentUrl.getStartUtcMillis() > 0 ?
                currentContentUrl.getStartUtcMillis() : manifestStartTimeUTC;
        final long liveProgramDuration = manifestEndTimeUTC - startTimeUTCMillis;
        final long effectiveLiveProgramDuration = Math.max(currentContentUrl.getDurationMillis(),
                liveProgramDuration);
        if (mPlayStartPositionUTCMillis == null) {
            // Captured only once, so every later computation reuses the first observed UTC
            // position.
            mPlayStartPositionUTCMillis = getCurrentPositionUTC();
        }

        // Whether the manifest is dynamic is passed along with the timing values.
        mCachedLiveEventInfo = Optional.of(LiveEventInfo.newLiveEventInfo(
                mPlayStartPositionUTCMillis,
                effectiveLiveProgramDuration,
                startTimeUTCMillis,
                currentSpecification.getLiveLookbackMetadata(),
                mCachedContentSessionContext.getManifest().isDynamic()));
        return mCachedLiveEventInfo;
    }

    @Override
    @Nonnull
    public PlaybackZoomLevel getZoomLevel() {
        return mZoomLevel;
    }

    /**
     * Memoizes the engine's capabilities on first success; the NONE fallback is not memoized, so a
     * later call can still pick up the engine.
     */
    @Override
    @Nonnull
    public RendererCapabilities getRendererCapabilities() {
        if (mRendererCapabilities != null) {
            return mRendererCapabilities;
        }
        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        if (playbackEngine != null) {
            mRendererCapabilities = playbackEngine.getRendererCapabilities();
            return mRendererCapabilities;
        }
        // Return an empty instance if we happen to query too early
        return RendererCapabilities.NONE;
    }

    @Override
    public String toString() {
        final VideoSpecification currentVideoSpec = mVideoSpecification.get();
        // Used in every log line here; shows the specification or a placeholder before
        // prepareAsync.
        return String.format(Locale.US, "[AmazonVideoPlayer for %s]",
            currentVideoSpec == null ? "(Unspecified content)" : currentVideoSpec);
    }

    /**
     * Clears the seeking flag and creates the wifi lock when content is not fully downloaded from
     * zero, without acquiring it; start or setRenderingSettings acquire it later. The final
     * getLanguage call fills the language cache.
     */
    void onPrepared() {
        if (mIsTerminated) {
            PlayerDLog.warnf("Ignoring OnPrepared call after Terminate for %s", this);
            return;
        }

        mIsSeeking = false;
        // Assumes the content session exists by the time this callback runs.
        if (!mPlaybackSession.getContentSession().isFullyDownloadedFromNanos(0L)) {
            mWifiLock.set(mPowerLockFactory.newWifiLock(WIFI_LOCK_NAME));
        }

        getLanguage();
    }

    /**
     * Does nothing until onPrepared has created the lock.
     */
    private void acquireWifiLockIfNecessary() {
        final PowerManagementLockFactory.PowerManagementLock powerManagementLock = mWifiLock.get();
        if (powerManagementLock != null) {
            powerManagementLock.acquire();
        }
    }

    /**
     * Does nothing until onPrepared has created the lock.
     */
    private void releaseWifiLockIfNecessary() {
        final PowerManagementLockFactory.PowerManagementLock powerManagementLock = mWifiLock.get();
        if (powerManagementLock != null) {
            powerManagementLock.release();
        }
    }

    /**
     * Lets position getters query the engine again after a seek.
     */
    void onSeekEnd() {
        mIsSeeking = false;
    }

    /**
     * Lets getters switch to cached values as soon as the session begins rebuilding.
     */
    void onRestartBegin() {
        mIsRestarting.set(true);
    }

    void onRestartEnd(final boolean wasSuccessful) {
        // A failed restart leaves the restarting flag set.
        if (wasSuccessful) {
            mIsRestarting.set(false);
            // Only a successful restart notifies the event proxy.
            getEventProxy().onRestartSuccess();
        }
    }

    /**
     * Picks the error for a buffering failure. A fully downloaded title yields a fatal
     * missing-file event; otherwise a lost data connection, a partial download or streaming each
     * map to a standard error code, checked in that order.
     */
    void onContentBufferingError(@Nonnull final MediaException initialException,
                                 @Nonnull final MediaInternalErrorCode errorCode) {
        Preconditions.checkNotNull(initialException, "initialException");
        Preconditions.checkNotNull(errorCode, "errorCode");
        final PVDownloadPlayerShim download = mPlaybackSession.getDownload();

        if (download != null && download.getState() == UserDownloadState.DOWNLOADED) {
            // Buffering on fully downloaded content means content is missing on disk.
            final ContentException fakeContentException = new ContentException(
                    ContentException.ContentError.FILE_MISSING,
                    "Download info indicated fully downloaded content, but not all content is " +
                            "present on disk (encountered buffering before end of content).");
            // The fatal event carries the current position, a FILE_MISSING content error, the
            // initial exception's message and the consumption id, and is posted and reported
            // instead of going through notifyError.
            final FatalPlaybackErrorEvent actualErrorMessage = new FatalPlaybackErrorEvent(
                    getCurrentPositionAsTimeSpan(),
                    fakeContentException,
                    initialException.getMessage(),
                    getConsumptionId());
            mPlaybackEventTransport.postEvent(actualErrorMessage);
            mAloysiusErrorEventReporter.reportError(actualErrorMessage);
        } else if (errorCode == PlaybackError.CONTENT_BUFFERING_NO_DATA_CONNECTION) {
            notifyErrorHelper(StandardErrorCode.DATA_CONNECTION_UNAVAILABLE);
        } else if (download != null) {
            notifyErrorHelper(StandardErrorCode.DOWNLOAD_PLAYBACK_RESTRICTED_TO_BUFFERED_CONTENT);
        } else {
            notifyErrorHelper(StandardErrorCode.STREAMING_PLAYBACK_RESTRICTED_TO_BUFFERED_CONTENT);
        }
    }

    /**
     * Runs after prepareAsync and after each restart that gets past the overlap check: updates
     * beta status for the title and sends a fulfillment report with session, title, content and
     * consumption ids.
     */
    private void onVideoSpecificationChanged() {
        final VideoSpecification newVideoSpec = mVideoSpecification.get();
        if (newVideoSpec != null) {
            BetaConfigProvider.getInstance().provideBetaConfig()
                    .updateBetaStatusBasedOnCurrentlyPlayingVCID(newVideoSpec.getTitleId());

            mAloysiusDeviceFulfillmentReporter.reportVideoPresentationPrepareAsync(
                    getEventReporter().getPlaybackReporter().getPrimitiveSessionId(),
                    newVideoSpec.getTitleId(),
                    newVideoSpec.getContentId(),
                    newVideoSpec.getContentType(),
                    getAloysiusReporter().getPlaybackReporter().getConsumptionIdProvider(),
                    newVideoSpec.getMultiviewType() == MultiviewType.CLIENT_SIDE_MULTIVIEW);
        }
    }

    @Nullable
    private String getConsumptionId() {
        // Returns null when no content session exists, for example before preparation.
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession == null) {
            return null;
        }
        return contentSession.getConsumptionId();
    }

    @Override
    public void setTimelineManager(@Nonnull final TimelineManager timelineManager) {
        // Affects only restarts issued after it is set.
        mTimelineManager = Preconditions.checkNotNull(timelineManager, "timelineManager");
    }

    @Nullable
    @Override
    public ContentSession getContentSession() {
        return mPlaybackSession.getContentSession();
    }

    @Override
    public int getBitrateCapBps(final int currentBitratePriority, final boolean checkBanding)
            throws IllegalPlayerStateException {
        // Throws IllegalPlayerStateException unless an active session exists outside a restart.
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession == null || !contentSession.isActive() || isRestarting()) {
            throw new IllegalPlayerStateException("The content session is under (re)construction.");
        }
        return contentSession.getBitrateCapBps(currentBitratePriority, checkBanding);
    }

    @Override
    @Nonnull
    public QualityLevel getResolutionCap(final int resolutionBandIndex, final int hfrMode)
            throws IllegalPlayerStateException {
        // Throws IllegalPlayerStateException unless an active session exists outside a restart.
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        if (contentSession == null || !contentSession.isActive() || isRestarting()) {
            throw new IllegalPlayerStateException("The content session is under (re)construction.");
        }
        return contentSession.getResolutionCap(resolutionBandIndex, hfrMode);
    }

    @Override
    @Nonnull
    public SubtitleRepresentation getCurrentSubtitleRepresentation() {
        // Returns Unknown when no session or URL selector exists.
        if (mPlaybackSession.getContentSession() != null &&
                mPlaybackSession.getContentSession().getContentUrlSelector() != null) {
            return mPlaybackSession.getContentSession().getContentUrlSelector()
                    .getCurrentContentUrl().getSubtitleRepresentation();
        } else {
            return SubtitleRepresentation.Unknown;
        }
    }

    @Nullable
    @Override
    public AdClipSimidCreativeJSHandler getAdClipSimidCreativeJSHandler() {
        return mAdClipSimidCreativeJSHandler;
    }

    @Override
    public void changePictureAspectRatio(final double pictureAspectRatio) {
        // Without an engine the aspect ratio change is dropped.
        final VideoPlaybackEngine playbackEngine = mPlaybackSession.getPlaybackEngine();
        if (playbackEngine != null) {
            playbackEngine.changePictureAspectRatio(pictureAspectRatio);
        }
    }

    @Override
    public long getProjectedCurrentAbsolutePositionMillis(long defaultValueMillis) {
        if (isRestarting()) {
            return defaultValueMillis;
        }
        return getCurrentAbsolutePosition();
    }

    /**
     * Applies the mode to both the session and the engine only when both exist and no restart is
     * in progress; otherwise the request is dropped.
     */
    @Override
    public void setLoopingMode(@Nonnull final RendererLoopingMode rendererLoopingMode) {
        final ContentSession contentSession = mPlaybackSession.getContentSession();
        final VideoPlaybackEngine videoPlaybackEngine = mPlaybackSession.getPlaybackEngine();

        if (!isRestarting() && contentSession != null && videoPlaybackEngine != null) {
            contentSession.setLoopingMode(rendererLoopingMode);
            videoPlaybackEngine.setLoopingMode(rendererLoopingMode);
        }
    }

    /**
     * The lower bound is applied first and the upper bound last, so high wins when the bounds
     * cross; value 50 with bounds 100 and 80 returns 80.
     */
    private long clampClosed(final long value, final long low, final long high) {
        long clamped = value;
        if (clamped < low) {
            clamped = low;
        }
        if (clamped > high) {
            return high;
        }
        return clamped;
    }

    @Override
    public long getAuxContentDuration() {
        return DEFAULT_DURATION;
    }

    @Override
    public long getElapsedAuxDuration() {
        return DEFAULT_DURATION;
    }

    /**
     * The player serves as its own playback experience controller.
     */
    @Nonnull
    @Override
    public PlaybackExperienceController getPlaybackExperienceController() {
        return this;
    }
}
