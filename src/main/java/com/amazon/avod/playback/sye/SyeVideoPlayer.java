/*
 * Wraps an ISyePlayer live player behind the VideoPlayer interface, with positions given as UTC
 * milliseconds and taken from SyeTimelineHolder. prepareAsync stores the VideoSpecification,
 * starts trickplay caching and reports stream metadata. It then either starts playback at once or,
 * in lazy mode, leaves that to setRenderingSettings. setRenderingSettings picks an optional
 * upscaler, then posts to the UI thread either attaching a given Surface or building SurfaceView
 * and caption views, which FitToParentWithAspect keeps centred at 16:9. start, pause and seekToUTC
 * notify registered state listeners before driving the player. terminatePlayback stops the player,
 * removes the views on the UI thread, clears domain cookies and reports upscaler metrics.
 */
package com.amazon.avod.playback.sye;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.widget.RelativeLayout;

import com.amazon.avod.content.event.UpscalerEnabledFlagEvent;
import com.amazon.avod.content.urlvending.SyeUrlSessionData;
import com.amazon.avod.content.urlvending.TimeShiftPolicy;
import com.amazon.avod.core.Framework;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.MultiviewType;
import com.amazon.avod.media.playback.SurfaceHandlingMode;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoPlayerBase;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDeviceFulfillmentReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusFeatureFlagsReporter;
import com.amazon.avod.media.playback.sonar.PlayerEventGenerator;
import com.amazon.avod.media.playback.sonar.PlayerEventGeneratorInterface;
import com.amazon.avod.media.playback.support.Buffer;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.PlayerStatistics;
import com.amazon.avod.media.playback.support.RendererPerformanceData;
import com.amazon.avod.media.service.PlayerResourcesExternalParamHolder;
import com.amazon.avod.playback.LiveEventInfo;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidCreativeJSHandler;
import com.amazon.avod.playback.session.iva.simid.message.Dimensions;
import com.amazon.avod.playback.sye.domain.SyeDomainHolder;
import com.amazon.avod.playback.sye.domain.SyeDomainVendingMachine;
import com.amazon.avod.playback.sye.listeners.SyeErrorTerminationHandler;
import com.amazon.avod.playback.sye.listeners.SyePlaybackStateChangeListener;
import com.amazon.avod.playback.sye.listeners.SyeTimelineHolder;
import com.amazon.avod.playback.sye.statistics.MetricsNotifier;
import com.amazon.avod.playback.sye.statistics.sonar.SonarSyeEventAdapter;
import com.amazon.avod.playback.sye.trickplay.TrickplayManager;
import com.amazon.avod.playback.sye.upscaler.SyeUpscaler;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.playbackresourcev2.SyeUrlResponseV2;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.qahooks.AISRLogger;
import com.amazon.avod.upscaler.ReportingCapableUpscaler;
import com.amazon.avod.upscaler.UpscalerConfig;
import com.amazon.avod.upscaler.UpscalerDeviceType;
import com.amazon.avod.upscaler.UpscalerDiagnostics;
import com.amazon.avod.upscaler.UpscalerStatistics;
import com.amazon.avod.upscaler.UpscalerStatus;
import com.amazon.avod.upscaler.UpscalerUtils;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.SyeConfig;
import com.amazon.sye.Metrics;
import com.amazon.sye.PlayerState;
import com.amazon.sye.player.ISyePlayer;
import com.amazon.sye.player.closedCaptions.SyeClosedCaptionView;
import com.amazon.sye.player.video.displaysurface.SyeSurfaceHolder;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Live-only player: relative seekTo throws, duration is unbounded, and every position getter
 * returns the timeline holder's current UTC position.
 */
public class SyeVideoPlayer extends VideoPlayerBase implements VideoPlayer {

    private static final long DEFAULT_DURATION = 0;

    /**
     * Listeners are called in registration order, and a listener added twice is called twice. They
     * are always notified before the matching ISyePlayer call, so they see the intended action and
     * target time first.
     */
    private final List<SyePlaybackStateChangeListener> mSyePlaybackStateChangeListeners
            = new ArrayList<>();

    private final Context mContext;
    private final ISyePlayer mSyePlayer;
    private final SyeTimelineHolder mTimelineHolder;
    private final AloysiusReporterHolder mReportersHolder;
    private final SyeDomainVendingMachine mSyeDomainVendingMachine;
    private final SyeConfig mConfig;

    private final SyeViewHolder mViewHolder;
    private final PlaybackExperienceController mPlaybackExperienceController;
    private final SyeAuditPingTracker mAuditPingTracker;
    private final TrickplayManager mTrickplayManager;
    private final TimeShiftPolicy mTimeShiftPolicy;
    private final SystemTimeProvider mSystemTimeProvider;
    private final Handler mUIHandler;
    private final AloysiusDeviceFulfillmentReporter mAloysiusDeviceFulfillmentReporter;
    private final SonarSyeEventAdapter mSonarSyeEventAdapter;
    private final MetricsNotifier mMetricsNotifier;
    private final PlaybackEventTransport mEventBus;
    private final PlayerEventGeneratorInterface mPlayerEventGenerator;
    private final UpscalerConfig mUpscalerConfig;
    private final UpscalerUtils mUpscalerUtils;
    private final boolean mShouldUseSurfaceViewWithSync;
    /**
     * Set only in ATTACH mode, from the UI-thread runnable in setRenderingSettings.
     * terminatePlayback reads it on the UI thread, signals surface destruction and clears it so
     * the Surface is no longer strongly held.
     */
    private final AtomicReference<SyeSurfaceHolder> mSyeSurfaceHolderReference;
    @Nullable private final AloysiusFeatureFlagsReporter mFeatureFlagsReporter;

    /**
     * Null until prepareAsync. startCachingTrickplay fails its state check while it is null, and
     * getUpscalerInstance returns no upscaler. In lazy mode setRenderingSettings dereferences it,
     * so prepareAsync must come first.
     */
    private VideoSpecification mVideoSpecification;
    /**
     * Chosen by setRenderingSettings before the UI-thread runnable is posted. A non-null value
     * makes createNewSurfaceView build the upscaler surface path.
     */
    @Nullable private ReportingCapableUpscaler mFoveaUpscaler;
    /**
     * Created only in CREATE mode. terminatePlayback uses it to detach the global-layout and
     * per-child layout listeners.
     */
    @Nullable private FitToParentWithAspect mFitToParentWithAspect;
    /**
     * Built in createNewSurfaceView only when an upscaler is available. Its statistics feed the
     * renderer performance data and the metrics reported at termination.
     */
    @Nullable private SyeUpscaler mSyeUpscaler;
    private final PlaybackPmetMetricReporter mPmetMetricReporter;
    private final UpscalerDiagnostics mUpscalerDiagnostics;
    private final PlaybackSupportEvaluator mPlaybackSupportEvaluator;
    private final SyeErrorTerminationHandler mSyeErrorTerminationHandler;
    /**
     * Computed once in the constructor. It is the fallback visibility for a created SurfaceView
     * when the rendering settings carry no flags of their own.
     */
    private final int mSurfaceViewSystemUIFlags;

    SyeVideoPlayer(
            @Nonnull final PlaybackListenerProxy eventProxy,
            @Nonnull final Context context,
            @Nonnull final ISyePlayer syePlayer,
            @Nonnull final SyeTimelineHolder timelineHolder,
            @Nonnull final SyeViewHolder viewHolder,
            @Nonnull final PlaybackExperienceController playbackExperienceController,
            @Nonnull final AloysiusReporterHolder reportersHolder,
            @Nonnull final SyeDomainVendingMachine syeDomainVendingMachine,
            @Nonnull final SyeConfig config,
            @Nonnull final SyeAuditPingTracker auditPingTracker,
            @Nonnull final TrickplayManager syeTrickplayManager,
            @Nonnull final TimeShiftPolicy timeShiftPolicy,
            @Nonnull final SystemTimeProvider systemTimeProvider,
            @Nonnull final AloysiusDeviceFulfillmentReporter aloysiusDeviceFulfillmentReporter,
            @Nonnull final SonarSyeEventAdapter sonarSyeEventAdapter,
            @Nonnull final MetricsNotifier metricsNotifier,
            @Nonnull final PlaybackEventTransport eventBus,
            @Nonnull final PlayerEventGeneratorInterface playerEventGenerator,
            @Nonnull final UpscalerConfig upscalerConfig,
            @Nullable final AloysiusFeatureFlagsReporter featureFlagsReporter,
            @Nonnull final PlaybackPmetMetricReporter pmetMetricReporter,
            @Nonnull final UpscalerDiagnostics upscalerDiagnostics,
            @Nonnull final PlaybackSupportEvaluator playbackSupportEvaluator,
            @Nonnull final PlaybackConfig playbackConfig,
            @Nonnull final SyeErrorTerminationHandler syeErrorTerminationHandler) {
        // Every collaborator except the feature-flags reporter is null-checked, so a missing
        // dependency fails at construction rather than mid-playback.
        super(eventProxy);

        mContext = Preconditions.checkNotNull(context, "context");
        mSyePlayer = Preconditions.checkNotNull(syePlayer, "syePlayer");
        mTimelineHolder = Preconditions.checkNotNull(timelineHolder, "timelineHolder");
        mReportersHolder = Preconditions.checkNotNull(reportersHolder, "reportersHolder");
        mSyeDomainVendingMachine = Preconditions.checkNotNull(syeDomainVendingMachine,
                "syeDomainVendingMachine");
        mConfig = Preconditions.checkNotNull(config, "config");
        mViewHolder = Preconditions.checkNotNull(viewHolder, "viewHolder");
        mPlaybackExperienceController = Preconditions.checkNotNull(playbackExperienceController,
                "syeController");
        mAuditPingTracker = Preconditions.checkNotNull(auditPingTracker, "auditPingTracker");
        mTrickplayManager = Preconditions.checkNotNull(syeTrickplayManager, "syeTrickplayManager");
        mTimeShiftPolicy = Preconditions.checkNotNull(timeShiftPolicy, "timeShiftPolicy");
        mSystemTimeProvider = Preconditions.checkNotNull(systemTimeProvider, "systemTimeProvider");
        // Bound to the main looper. All view creation, layout fixes and view teardown are posted
        // through it, because Android views must be touched on the UI thread.
        mUIHandler = new Handler(mContext.getMainLooper());
        mAloysiusDeviceFulfillmentReporter = Preconditions.checkNotNull(
                aloysiusDeviceFulfillmentReporter, "aloysiusDeviceFulfillmentReporter");
        mSonarSyeEventAdapter = Preconditions.checkNotNull(sonarSyeEventAdapter,
                                                           "sonarSyeEventAdapter");
        mMetricsNotifier = Preconditions.checkNotNull(metricsNotifier, "metricsNotifier");
        mEventBus = Preconditions.checkNotNull(eventBus, "eventBus");
        mPlayerEventGenerator = Preconditions.checkNotNull(playerEventGenerator,
                                                           "playerEventGenerator");
        mUpscalerConfig = Preconditions.checkNotNull(upscalerConfig, "upscalerConfig");
        mUpscalerUtils = UpscalerUtils.getInstance();
        // Read once, so a config change during the session does not switch the SurfaceView type.
        mShouldUseSurfaceViewWithSync = mConfig.shouldUseSyeSurfaceViewWithSync();
        mSyeSurfaceHolderReference = new AtomicReference<>(null);
        mFeatureFlagsReporter = featureFlagsReporter;
        mPmetMetricReporter = Preconditions.checkNotNull(pmetMetricReporter, "pmetMetricReporter");
        mUpscalerDiagnostics = Preconditions.checkNotNull(upscalerDiagnostics,
                "upscalerDiagnostics");
        mPlaybackSupportEvaluator = Preconditions.checkNotNull(playbackSupportEvaluator,
                "playbackSupportEvaluator");
        mSyeErrorTerminationHandler = Preconditions.checkNotNull(syeErrorTerminationHandler,
                "syeErrorTerminationHandler");

        if(Framework.isDebugConfigurationEnabled() && mSyeUpscaler != null) {
              AISRLogger.INSTANCE.setUpScalarConfigReference(mUpscalerConfig);
        }

        Preconditions.checkNotNull(playbackConfig, "playbackConfig");
        // Immersive mode hides the navigation and status bars with sticky immersion. Otherwise the
        // surface only lays out as if they were hidden, leaving them visible.
        if (playbackConfig.isImmersiveModeEnabled()) {
            mSurfaceViewSystemUIFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            mSurfaceViewSystemUIFlags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
    }

    /**
     * Convenience constructor that fills in the time provider, reporters, event generator,
     * upscaler config, diagnostics, support evaluator and playback config with new objects or
     * shared instances.
     */
    SyeVideoPlayer(
            @Nonnull final PlaybackListenerProxy eventProxy,
            @Nonnull final Context context,
            @Nonnull final ISyePlayer syePlayer,
            @Nonnull final SyeTimelineHolder timelineHolder,
            @Nonnull final SyeViewHolder viewHolder,
            @Nonnull final PlaybackExperienceController playbackExperienceController,
            @Nonnull final AloysiusReporterHolder reportersHolder,
            @Nonnull final SyeDomainVendingMachine syeDomainVendingMachine,
            @Nonnull final SyeConfig config,
            @Nonnull final SyeAuditPingTracker auditPingTracker,
            @Nonnull final TrickplayManager syeTrickplayManager,
            @Nonnull final TimeShiftPolicy timeShiftPolicy,
            @Nonnull final MetricsNotifier metricsNotifier,
            @Nonnull final PlaybackEventTransport eventBus,
            @Nonnull final SyeErrorTerminationHandler syeErrorTerminationHandler) {
        this(eventProxy, context, syePlayer, timelineHolder, viewHolder,
             playbackExperienceController, reportersHolder, syeDomainVendingMachine, config,
             auditPingTracker, syeTrickplayManager, timeShiftPolicy, new SystemTimeProvider(),
             AloysiusDeviceFulfillmentReporter.INSTANCE, new SonarSyeEventAdapter(syeDomainVendingMachine), metricsNotifier,
             eventBus, new PlayerEventGenerator(eventBus), UpscalerConfig.getInstance(),
             AloysiusReportingExtensions.getInstance().getAloysiusFeatureFlagsReporter(),
             PlaybackPmetMetricReporter.getInstance(), new UpscalerDiagnostics(),
             PlayerResourcesExternalParamHolder.getPlaybackSupportEvaluator(),
             PlaybackConfig.getInstance(), syeErrorTerminationHandler);
    }

    @Override
    public void notifyUserLaunchedPlayback() {
      // no-op
    }

    /**
     * Starts caching trickplay images for non-multiview sessions. This must be called after
     * mVideoSpecification is non-null.
     */
    private void startCachingTrickplay() {
        // Throws IllegalStateException if prepareAsync has not yet stored a spec. This method is
        // called from prepareAsync, start and seekToUTC.
        Preconditions.checkState(mVideoSpecification != null,
                "VideoSpec must be nonnull in startCachingTrickplay()");
        // Multiview sessions skip trickplay caching entirely.
        if (mVideoSpecification.getMultiviewType() == MultiviewType.NONE) {
            mTrickplayManager.startCaching();
        }
    }

    @Override
    public void prepareAsync(@Nonnull final VideoSpecification spec, @Nonnull final File diskCache)
            throws MediaException {
        // Stored before anything else because startCachingTrickplay, getUpscalerInstance and the
        // lazy branch of setRenderingSettings all read it.
        mVideoSpecification = Preconditions.checkNotNull(spec, "spec");

        startCachingTrickplay();

        // Inform consumer of backing stream resolution
        getEventProxy().onContentMetadataAvailable(
                new VideoResolution[] {new VideoResolution(mConfig.getMaxHFRDisplayWidth(),
                        mConfig.getMaxHFRDisplayHeight())},
                mConfig.getDefaultFrameRate());

        mAloysiusDeviceFulfillmentReporter.reportVideoPresentationPrepareAsync("",
                spec.getTitleId(), spec.getContentId(),
                spec.getContentType(),
                mReportersHolder.getMediaEventReporters()
                        .getPlaybackReporter().getConsumptionIdProvider(),
                spec.getMultiviewType() == MultiviewType.CLIENT_SIDE_MULTIVIEW);

        // In lazy mode, skip beginning playback here; it is started once rendering settings
        // are provided.
        if (mConfig.getShouldEnableLazyPrepareAync()
                && !spec.shouldEnableSurfaceBasedSyePlayback()) {
            return;
        }

        prepareAndStartSyePlayback(spec);
    }

    /**
     * Initiates playback for the provided VideoSpecification through the SyePlayer.  This
     * method should only be called if the underlying SyePlayer's surface(s) are prepared to
     * begin playback.
     */
    private void prepareAndStartSyePlayback(@Nonnull final VideoSpecification spec) {
        PlayerDLog.logf("Preparing SyePlayer for spec %s", spec);
        // Audio format, audio codec and the resolution cap are pushed to the controller before the
        // player is told where to start.
        mPlaybackExperienceController.changeAudio(null, spec.getAudioFormat(), null,
                                                  spec.getAudioCodec(), true);
        mPlaybackExperienceController.changeMaxResolution(spec.getMaxResolution());
        final long currentTime = mSystemTimeProvider.getSystemCurrentTimeMillis();
        // The start time is an absolute UTC instant in milliseconds, not an offset into the
        // content. Zero means no resume point was given.
        final long resumeTime = spec.getStartTime().getTotalMilliseconds();
        final SyeDomainHolder syeDomainHolder = mSyeDomainVendingMachine.currentSyeDomain();

        // play from live when resumeTime is non-zero and
        // resumeTime is > currentTime - mConfig.getLiveRangeMillis()
        //
        // otherwise play from resumeTime, clamped to the earliest available position

        final boolean playFromLive = (resumeTime != 0)
                && (resumeTime > currentTime - mConfig.getLiveRangeMillis());

        PlayerDLog.logf("Preparing SyePlayer, currentTime %d, resumeTime %d", currentTime,
                resumeTime);
        if (playFromLive) {
            PlayerDLog.logf("Preparing SyePlayer, playing from live");
            mSyePlayer.playFromLive(syeDomainHolder.getChannelId());
        } else {
            // get() is called without a presence check, so this branch requires the controller to
            // already hold live event info.
            final LiveEventInfo liveEventInfo = mPlaybackExperienceController
                    .getLiveEventInfo().get();

            final long streamStartMs = liveEventInfo.getEventStartTimeUtcMillis();
            final long liveLookBackMs = liveEventInfo.getLookBackDurationMillis(currentTime);
            // The earliest playable instant is the later of the look-back window start and the
            // event start. For example, a current time of 1000000, a look-back of 600000 and an
            // event start of 500000 give max(400000, 500000) = 500000.
            final long earliestAvailableMs = Math
                    .max(currentTime - liveLookBackMs, streamStartMs);

            // A resume time older than the window is pulled forward. With the numbers above, a
            // resume time of 0 starts at 500000, while 700000 is used as given.
            final long playFromUtcMs = Math.max(resumeTime, earliestAvailableMs);
            PlayerDLog.logf("Preparing SyePlayer, streamStartMs %d, liveLookBackMs %d, "
                            + "earliestAvailableMs %d",
                    streamStartMs, liveLookBackMs, earliestAvailableMs);

            PlayerDLog.logf("Preparing SyePlayer, playing from UTC time %d", playFromUtcMs);
            mSyePlayer.playFromUtcTime(syeDomainHolder.getChannelId(), playFromUtcMs);
        }
    }

    @Override
    public void setRenderingSettings(@Nonnull final VideoRenderingSettings renderingSettings) {
        // A null handling mode fails here on the caller's thread, before any UI work is posted.
        final SurfaceHandlingMode mode = Preconditions.checkNotNull(
                renderingSettings.getSurfaceHandlingMode(), "mode");

        // Resolved on the calling thread and stored in a field that the posted runnable reads
        // through createNewSurfaceView. It must therefore be assigned before the post.
        mFoveaUpscaler = getUpscalerInstance();

        final AloysiusMicroTraceReporter aloysiusMicroTraceReporter = mReportersHolder.getMediaEventReporters()
                .getAloysiusMicroTraceReporter();

        // Surface binding runs asynchronously on the UI thread and is bracketed by the OS step of
        // the playback-startup micro trace.
        mUIHandler.post(() -> {
            aloysiusMicroTraceReporter.onMicroTraceEventStart(
                    AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                    AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.OS, null, null, null
            );
            if (mode == SurfaceHandlingMode.ATTACH) {
                attachToExistingSurface(renderingSettings);
            } else {
                try {
                    // PlaybackException thrown by createNewSurfaceView is caught here as a
                    // MediaException. The failure closes the trace step as failed and is passed to
                    // the error termination handler.
                    createNewSurfaceView(renderingSettings);
                } catch (MediaException e) {
                    aloysiusMicroTraceReporter.onMicroTraceEventStop(
                            AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                            AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.OS, null,
                            AloysiusMicroTraceReporter.AloysiusMicroTraceStepResult.Failure,
                            null
                    );
                    mSyeErrorTerminationHandler.handleSurfaceCreationError(e);
                }
            }
            aloysiusMicroTraceReporter.onMicroTraceEventStop(
                    AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                    AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.OS, null,
                    AloysiusMicroTraceReporter.AloysiusMicroTraceStepResult.Success, null
            );
        });

        // Mirrors the check in prepareAsync. This runs on the calling thread and does not wait for
        // the posted surface work, and each call in lazy mode starts playback again.
        if (mConfig.getShouldEnableLazyPrepareAync()
                && !mVideoSpecification.shouldEnableSurfaceBasedSyePlayback()) {
            // In lazy mode playback was not started in prepareAsync, so start it here.
            prepareAndStartSyePlayback(mVideoSpecification);
        }
    }

    /**
     * Binds the SyePlayer to a pre-created Surface instance
     */
    private void attachToExistingSurface(@Nonnull final VideoRenderingSettings renderingSettings) {
        // ATTACH mode requires a caller-supplied Surface; a null one throws NullPointerException
        // with this message.
        final Surface inputSurface = Preconditions.checkNotNull(
                renderingSettings.getSurface(), "Nonnull surface must be provided in ATTACH mode");
        final SyeSurfaceHolder syeSurfaceHolder = new SyeSurfaceHolder(inputSurface);
        // Stored before attaching so terminatePlayback can later signal destruction. Readiness is
        // signalled only after attach, so the player is bound when it hears the surface is ready.
        mSyeSurfaceHolderReference.set(syeSurfaceHolder);
        mSyePlayer.attach(syeSurfaceHolder);
        syeSurfaceHolder.notifySurfaceReady();
    }

    /**
     * Creates dynamic SurfaceView(s) under the provided parent view and binds the SyePlayer
     * to them.
     */
    private void createNewSurfaceView(@Nonnull final VideoRenderingSettings renderingSettings)
            throws PlaybackException {
        final ViewGroup parentView = renderingSettings.getParentView();
        // CREATE mode needs a parent to host the views; without one this throws a
        // PlaybackException, which setRenderingSettings routes to the error termination handler.
        if (parentView == null) {
        	throw new PlaybackException(
                    PlaybackException.PlaybackError
                    .RENDERER_INITIALIZE_PARENT_VIEWGROUP_VISIBILITY_GONE,
                "SyeVideoPlayer: Nonnull parentView must be provided in CREATE mode!");
        }
        final SurfaceView surfaceView;

        if (mFoveaUpscaler != null) {
            // Reset statistics every time we create a new surface
            mFoveaUpscaler.getUpscalerStatistics().reset();
            surfaceView = mUpscalerUtils.createUpscalerSurfaceView(parentView.getContext());
            // The Sye wrapper receives the upscaler with its A/V sync threshold adjustment
            // converted to milliseconds and the highest frame rate the upscaler accepts.
            mSyeUpscaler = new SyeUpscaler(
                    mFoveaUpscaler,
                    mUpscalerConfig.getAvSyncThresholdAdjustmentForUpscaler()
                            .getTotalMilliseconds(),
                    mUpscalerConfig.getMaxFrameRateSupportedByUpscaler());
            mSyePlayer.attach(surfaceView, mSyeUpscaler);
            // The feature-flag report is optional because its reporter may be null.
            if (mFeatureFlagsReporter != null) {
                mFeatureFlagsReporter.reportUpscalerStatus(true);
            }
            if(Framework.isDebugConfigurationEnabled() && mSyeUpscaler != null) {
              AISRLogger.INSTANCE.setUpScalarReference(mSyeUpscaler);
            }
         } else {
            // The synchronised SurfaceView is used only on Android 14 (API 34) and only when the
            // config asks for it. Every other SDK level gets a plain SurfaceView.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                    && mShouldUseSurfaceViewWithSync) {
                surfaceView = new SyeSurfaceViewWithSync(mContext);
            } else {
                surfaceView = new SurfaceView(mContext);
            }
            mSyePlayer.attach(surfaceView);
        }

        // Tells upscaler listeners whether this surface is being upscaled.
        mUpscalerUtils.getUpscalerEventBus()
                .postEvent(new UpscalerEnabledFlagEvent(mFoveaUpscaler != null));
        parentView.addView(surfaceView);
        // A value of -1 means the settings carry no flags, so the flags computed in the
        // constructor apply.
        if (renderingSettings.getSystemUIFlags() != -1) {
            surfaceView.setSystemUiVisibility(renderingSettings.getSystemUIFlags());
        } else {
            surfaceView.setSystemUiVisibility(mSurfaceViewSystemUIFlags);
        }

        // The caption view is added after the video surface, so it sits later in the parent's
        // child order and draws above the video.
        final SyeClosedCaptionView syeClosedCaptionView = new SyeClosedCaptionView(mContext);
        parentView.addView(syeClosedCaptionView);
        mSyePlayer.attach(syeClosedCaptionView);

        // Both views are sized together so captions stay aligned with the video frame.
        mFitToParentWithAspect =
                new FitToParentWithAspect(
                        parentView, ImmutableList.of(surfaceView, syeClosedCaptionView), mUIHandler);
        // Per-child listeners re-apply the size when a child's params drift, while the
        // global-layout listener recomputes it when the parent changes. Both are removed in
        // terminatePlayback.
        mFitToParentWithAspect.attachLayoutChangeListeners();
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(mFitToParentWithAspect);

        // terminatePlayback reads these three views back to remove them and release the surface.
        mViewHolder.setVideoView(surfaceView);
        mViewHolder.setSubtitleView(syeClosedCaptionView);
        mViewHolder.setParent(parentView);
        if(renderingSettings.getParentView() != null) {
          ViewGroup viewGroup = renderingSettings.getParentView();
          // The parent's position and measured size go to the controller for sizing the web view
          // overlay. Before the parent has been measured, width and height are 0.
          final Dimensions dimensions = new Dimensions((long) viewGroup.getX(),
              (long) viewGroup.getY(), viewGroup.getMeasuredWidth(), viewGroup.getMeasuredHeight());
          mPlaybackExperienceController.setWebViewDimensions(dimensions);
        }
    }

    @Override
    public void start() {
        PlayerDLog.logf("SyePlayer::start");
        // Resumes only from states other than playing or loading, so a repeated start neither
        // re-notifies listeners nor calls playResume again.
        if (mSyePlayer.getOnStateChangeDelegate().getValue() != PlayerState.kPlaying
                && mSyePlayer.getOnStateChangeDelegate().getValue() != PlayerState.kLoading) {
            PlayerDLog.logf("SyePlayer::playResume");

            startCachingTrickplay();

            // Resume carries no target time, so listeners receive 0.
            onPlaybackStateChangedBy(SyePlaybackStateChangeListener.Action.RESUME, 0);
            mSyePlayer.playResume();
        }
    }

    @Override
    public void pause() {
        PlayerDLog.logf("SyePlayer::pause");
        // Unlike start, pause has no state guard and always notifies listeners.
        onPlaybackStateChangedBy(SyePlaybackStateChangeListener.Action.PAUSE, 0);
        mSyePlayer.pause();
    }

    @Override
    public void seekTo(long positionMs) {
        throw new UnsupportedOperationException("SyePlayer doesn't support seek");
    }

    @Override
    public void seekToUTC(long utcTimeMs) {
        PlayerDLog.logf("SyePlayer::seekToUTC %d", utcTimeMs);

        // When time-shift allows neither direction, the seek is ignored. Enabling either direction
        // allows seeks both backward and forward.
        if (!mTimeShiftPolicy.isSeekBackwardEnabled() && !mTimeShiftPolicy.isSeekForwardEnabled()) {
            //noop for livesource
            return;
        }

        SyeDomainHolder syeDomainHolder = mSyeDomainVendingMachine.currentSyeDomain();
        long currentTime = mSystemTimeProvider.getSystemCurrentTimeMillis();

        final LiveEventInfo liveEventInfo = mPlaybackExperienceController
                .getLiveEventInfo().get();

        long livePlayPosUtcMs = mTimelineHolder.getLivePosUtcMillis();
        final long liveLookBackMs = liveEventInfo.getLookBackDurationMillis(livePlayPosUtcMs);
        // The start of the seekable window is the timeline's live position minus the look-back
        // duration.
        long streamStartUtcMs = livePlayPosUtcMs - liveLookBackMs;

        // Clamp the seek position to the start of the look-back window plus seek padding
        long lookBackSeekPositionUtcMs = Math.max(utcTimeMs, streamStartUtcMs +
                mConfig.getSeekPaddingMillis());

        startCachingTrickplay();

        // A UTC seek is used only when the target is more than the live range behind both the wall
        // clock and the live position. With a live range of 30000, a current time of 1002000 and a
        // live position of 1000000, a target of 405000 passes both tests. A target of 980000 is
        // not below 970000, so it jumps to live.
        if (lookBackSeekPositionUtcMs < currentTime - mConfig.getLiveRangeMillis()
                && lookBackSeekPositionUtcMs < livePlayPosUtcMs
                        - mConfig.getLiveRangeMillis()) {

            PlayerDLog.logf("SyePlayer::seekToUTC, playFromUtcTime %d",
                    lookBackSeekPositionUtcMs);
            onPlaybackStateChangedBy(SyePlaybackStateChangeListener.Action.SEEK,
                    lookBackSeekPositionUtcMs);
            mSyePlayer.playFromUtcTime(syeDomainHolder.getChannelId(), lookBackSeekPositionUtcMs);
            // The seek target is recorded in the timeline after the player call.
            mTimelineHolder.setSeekingPosUtcMillis(lookBackSeekPositionUtcMs);
        } else {
            PlayerDLog.logf("SyePlayer::seekToUTC, playFromLive");
            // A jump to live reports the wall-clock time, not the requested time.
            onPlaybackStateChangedBy(SyePlaybackStateChangeListener.Action.SEEK, currentTime);

            mSyePlayer.playFromLive(syeDomainHolder.getChannelId());
        }
    }

    @Override
    public void seekToUTCEncodeTime(long utcTimeMs) {
        // Encode time and presentation time are treated as the same UTC clock.
        seekToUTC(utcTimeMs);
    }

    @Override
    public long getCurrentPosition() {
        return mTimelineHolder.getCurrentPosUtcMillis();
    }

    @Override
    public long getCurrentAbsolutePosition() {
        return getCurrentPosition();
    }

    @Override
    public long getCurrentPositionUTC() {
        return mTimelineHolder.getCurrentPosUtcMillis();
    }

    @Override
    public long getCurrentEncodeTimeUTCMillis() {
        return mTimelineHolder.getCurrentPosUtcMillis();
    }

    @Override
    public long getBufferPosition() {
        return getCurrentPosition();
    }

    @Override
    public long getAuxContentDuration() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public long getDuration() {
        // Integer.MAX_VALUE widened to long marks an open-ended live duration.
        return Integer.MAX_VALUE;
    }

    @Override
    public long getElapsedAuxDuration() {
        return 0;
    }

    /**
     * Returns stats from player, including renderer and content buffers.
     */
    @Override
    @Nonnull
    public PlayerStatistics getPlayerStatistics() {
        // getContentBufferStats builds a new list on each call, so both buffer arguments get
        // separate lists of zeroed Video and Audio entries.
        return new PlayerStatistics(
                getRendererPerformanceData(),
                getContentBufferStats(),
                getContentBufferStats()
                );
    }

    private RendererPerformanceData getRendererPerformanceData() {
        try {
            final Metrics syePlayerMetrics = mSyePlayer.getMetrics();
            // With no metrics from the player, the fixed empty performance data is returned.
            if (syePlayerMetrics == null) {
                return RendererPerformanceData.EMPTY_PERF_DATA;
            }

            int totalDroppedFrames = syePlayerMetrics.getVideoFramesDropped();
            PlayerDLog.devf("SyeRendererPerformanceData totalDroppedFrames : %s",
                    totalDroppedFrames);

            // Upscaler statistics are copied into the diagnostics object, which goes out with the
            // performance data. Without an upscaler the diagnostics keep whatever status was
            // recorded earlier.
            if (mSyeUpscaler != null) {
                UpscalerStatistics upscalerStatistics = mSyeUpscaler.getUpscalerStatistics();
                mUpscalerDiagnostics.setUpscalerStatistics(upscalerStatistics);
            }

            // Dropped video frames is the only player metric carried; the other counters are 0 and
            // the list is empty.
            return new RendererPerformanceData(
                    0,
                    totalDroppedFrames,
                    0,
                    0,
                    ImmutableList.of(),
                    mUpscalerDiagnostics);

        } catch (final Exception ex) {
            // Any failure while reading metrics yields empty data, so statistics polling never
            // throws from here.
            return RendererPerformanceData.EMPTY_PERF_DATA;
        }
    }

    @Nonnull
    @Override
    public PlaybackExperienceController getPlaybackExperienceController() {
        return mPlaybackExperienceController;
    }

    /**
     * Stops and tears down the SyePlayer, removes its views, clears Sye domain cookies and
     * reports upscaler metrics.
     */
    @Override
    protected void terminatePlayback(final boolean broadcastEvent,
							         @Nullable final MediaException mediaException) {
        // Teardown failures are logged and swallowed so the view, reporter, cookie and metric
        // cleanup below still runs.
        mSyePlayer.stop();
        try {
            mSyePlayer.teardown();
        } catch (Exception e) {
            // log for debugging
            PlayerDLog.logf("failed to teardown sye player: %s", e.getMessage());
        }

        if (mViewHolder.getVideoView() != null) {
            // View removal is posted to the UI thread and so happens after this method returns.
            // The view holder is read inside the runnable, at the time it runs.
            mUIHandler.post(() -> {
                final ViewGroup parentView = mViewHolder.getParent();
                final SurfaceView surfaceView = mViewHolder.getVideoView();
                final SyeClosedCaptionView closedCaptionView = mViewHolder.getSubtitleView();
                parentView.removeView(surfaceView);
                parentView.removeView(closedCaptionView);

                if (mFitToParentWithAspect != null) {
                    ViewTreeObserver viewTreeObserver = parentView.getViewTreeObserver();
                    // Removing a listener from a ViewTreeObserver that is no longer alive throws,
                    // hence the check.
                    if (viewTreeObserver.isAlive()) {
                        viewTreeObserver.removeOnGlobalLayoutListener(mFitToParentWithAspect);
                    }
                    mFitToParentWithAspect.removeLayoutChangeListeners();
                }
                parentView.invalidate();

                if (surfaceView != null && surfaceView.getHolder() != null
                        && surfaceView.getHolder().getSurface() != null) {
                    // The surface of the created view is released explicitly once its view has
                    // been detached.
                    mViewHolder.getVideoView().getHolder().getSurface().release();
                }

                // Drop strong references to the surface
                if (mSyeSurfaceHolderReference.get() != null) {
                    mSyeSurfaceHolderReference.get().notifySurfaceDestroyed();
                    mSyeSurfaceHolderReference.set(null);
                }
            });
        }
        mReportersHolder.getMediaEventReporters().terminate();
        mAuditPingTracker.stop();
        // Stops metrics delivery from the event bus before the Sonar adapter and event generator
        // are terminated.
        mEventBus.unregisterEventBusHandler(mMetricsNotifier);

        mSonarSyeEventAdapter.terminate();
        mPlayerEventGenerator.terminate();

        // The cookie of each Sye domain vended during the session is overwritten.
        final List<String> domains = mSyeDomainVendingMachine.allDomains();
        final CookieManager cookieManager = CookieManager.getInstance();
        for (String domain : domains) {
            //unsetcookie
            cookieManager.setCookie(domain, "");
        }

        UpscalerStatus upscalerStatus = mUpscalerDiagnostics.getUpscalerStatus();
        // Upscaler status is reported unless the upscaler was turned off by config.
        if (upscalerStatus != UpscalerStatus.DISABLED_BY_CONFIG) {
            mPmetMetricReporter.reportUpscalerStatusMetric(upscalerStatus);
        }

        // Per-frame upscaler statistics exist only if a Sye upscaler was built for a created
        // surface.
        if (mSyeUpscaler != null) {
            reportUpscalerStatistics(mSyeUpscaler.getUpscalerStatistics());
        }
    }

    @Nonnull
    @Override
    public TrickplayManager getTrickplayManager() {
        return mTrickplayManager;
    }

    @Nonnull
    private List<Buffer> getContentBufferStats() {
        ImmutableList.Builder<Buffer> bufferBuilder = new ImmutableList.Builder<>();
        // One zeroed entry each for Video and Audio, in that order, because Sye exposes no buffer
        // levels.
        for (final Buffer.Type type : new Buffer.Type[] { Buffer.Type.Video, Buffer.Type.Audio }) {
            bufferBuilder.add(new Buffer.Builder()
                    .type(type)
                    .timeAvailable(0)
                    .timeCapacity(0)
                    .bytesAvailable(0)
                    .bytesCapacity(0)
                    .build());
        }
        return bufferBuilder.build();
    }

    @Nonnull
    public SonarSyeEventAdapter getSonarSyeEventAdapter() {
        return mSonarSyeEventAdapter;
    }

    @Override
    public AdClipSimidCreativeJSHandler getAdClipSimidCreativeJSHandler(){
        return mPlaybackExperienceController.getAdSimidCreativeJSHandler();
    }

    public void addSyePlaybackStateChangeListener(
            @Nonnull final SyePlaybackStateChangeListener syePlaybackStateChangeListener) {
        mSyePlaybackStateChangeListeners.add(syePlaybackStateChangeListener);
    }

    private void onPlaybackStateChangedBy(SyePlaybackStateChangeListener.Action action,
            long utcTimeMs) {
        // Plain iteration over an ArrayList, so a listener that registers another listener during
        // the callback would raise ConcurrentModificationException.
        for (SyePlaybackStateChangeListener listener : mSyePlaybackStateChangeListeners) {
            listener.onPlaybackStateChangedBy(action, utcTimeMs);
        }
    }

    /**
     * Sizes each child to the largest 16:9 box that fits the parent and centres it, letterboxing
     * or pillarboxing as needed.
     */
    private static final class FitToParentWithAspect
            implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * The float value of 16/9.
         */
        private static final float DEFAULT_ASPECT_RATIO = 1.7777778f; // 16:9
        private static final int UNSET = -1;

        private final View mParent;
        private final List<View> mChildren;
        private final Handler mUIHandler;
        private final View.OnLayoutChangeListener mLayoutChangeListener;

        /**
         * Stay UNSET until the first layout in which the parent has non-zero size; until then the
         * per-child listener does nothing.
         */
        private int mLastMeasuredWidth = UNSET;
        private int mLastMeasuredHeight = UNSET;

        private FitToParentWithAspect(
                @Nonnull final View parent,
                @Nonnull final List<View> children,
                @Nonnull final Handler uiHandler) {
            mParent = Preconditions.checkNotNull(parent, "parent");
            mChildren = Preconditions.checkNotNull(children, "children");
            mUIHandler = Preconditions.checkNotNull(uiHandler, "uiHandler");
            mLayoutChangeListener =
                    ((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                        // The fix is posted rather than applied inside the layout callback, and
                        // only when a child's width or height differs from the last computed box.
                        if (mLastMeasuredWidth != UNSET && mLastMeasuredHeight != UNSET) {
                            mUIHandler.post(() -> {
                                final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                                if (layoutParams.width != mLastMeasuredWidth
                                        || layoutParams.height != mLastMeasuredHeight) {
                                    v.setLayoutParams(getAspectLayoutParams());
                                }
                            });
                        }
                    });
        }

        @Override
        public void onGlobalLayout() {
            final int parentWidth = mParent.getWidth();
            final int parentHeight = mParent.getHeight();

            // If the parent has no dimensions, don't bother taking measurements.
            if (parentWidth == 0 || parentHeight == 0) {
                return;
            }

            int width = parentWidth;
            int height = parentHeight;
            // Worked example: a 1920x1200 parent has a ratio of 1.6, below 16:9, so height =
            // (int)(1920 / 1.7777778) = 1080 and the result is 1920x1080. A 2400x1080 parent is
            // wider, so width = (int)(1080 * 1.7777778) = 1920.
            if (DEFAULT_ASPECT_RATIO > ((float) parentWidth / parentHeight)) {
                height = (int) (parentWidth / DEFAULT_ASPECT_RATIO);
            } else {
                width = (int) (parentHeight * DEFAULT_ASPECT_RATIO);
            }

            // If no change, exit early.
            if (width == mLastMeasuredWidth && height == mLastMeasuredHeight) {
                return;
            }

            mLastMeasuredWidth = width;
            mLastMeasuredHeight = height;

            final RelativeLayout.LayoutParams layoutParams = getAspectLayoutParams();

            // Apply the new layout params to all children.
            for (final View child : mChildren) {
                // All children share the same params instance.
                child.setLayoutParams(layoutParams);
            }
        }

        public void attachLayoutChangeListeners() {
            for (final View child : mChildren) {
                child.addOnLayoutChangeListener(mLayoutChangeListener);
            }
        }

        public void removeLayoutChangeListeners() {
            for (final View child : mChildren) {
                child.removeOnLayoutChangeListener(mLayoutChangeListener);
            }
        }

        @Nonnull
        private RelativeLayout.LayoutParams getAspectLayoutParams() {
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    mLastMeasuredWidth, mLastMeasuredHeight);
            // Centres the box inside its RelativeLayout parent.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            return layoutParams;
        }
    }

    /**
     * Applies a series of gates in order, and the first one that fails returns null. The config,
     * HDR, dynamic range, frame rate, initialisation and status gates record a reason in the
     * diagnostics; a missing spec, the spec's disable flag and missing session data leave the
     * status untouched.
     */
    @Nullable
    private ReportingCapableUpscaler getUpscalerInstance() {
        if (!mUpscalerConfig.isUpscalerEnabledForSye()) {
            PlayerDLog.logf("Fovea upscaler disabled by config for Sye!");
            mUpscalerDiagnostics.setUpscalerStatus(UpscalerStatus.DISABLED_BY_CONFIG);
            return null;
        }

        if (mVideoSpecification == null) {
            PlayerDLog.warnf("Cannot create upscaler before Sye player is prepared!");
            return null;
        }

        if (mVideoSpecification.shouldDisableUpscaler()) {
            PlayerDLog.logf("Fovea upscaler disabled by VideoSpecification flag!");
            return null;
        }

        // A scheme string in the spec is parsed and unwrapped with get(); without one, null is
        // passed so the controller picks the scheme.
        final RendererSchemeType requestedSchemeType =
            mVideoSpecification.getRendererSchemeTypeString() != null
                ? RendererSchemeType.fromSchemeString(
                    mVideoSpecification.getRendererSchemeTypeString()).get()
                : null;

        final RendererSchemeType schemeType =
            PlayerResourcesExternalParamHolder.getRendererSchemeController()
                .getRendererScheme(requestedSchemeType, null).getSchemeType();

        // With HDR disabling switched on in config, an HDR-capable resolved scheme rules the
        // upscaler out.
        if (mUpscalerConfig.shouldDisableUpscalerForHdr()
                && mPlaybackSupportEvaluator.isHdrSupported(schemeType)) {
            PlayerDLog.logf("Fovea upscaler not supported for HDR!");
            mUpscalerDiagnostics.setUpscalerStatus(UpscalerStatus.UNSUPPORTED_COLOR_PROFILE);
            return null;
        }

        SyeUrlSessionData possibleSessionData = mVideoSpecification.getSyeUrlSessionData();
        if (possibleSessionData == null) {
            PlayerDLog.logf("Cannot create upscaler because SyeUrlSessionData is null");
            return null;
        }

        String dynamicRange = possibleSessionData.getDynamicRange();
        String frameRateFeature = possibleSessionData.getFrameRateFeature();

        // The session's dynamic range must match the NONE value exactly; any other value, null
        // included, is rejected as an unsupported colour profile.
        if (!Objects.equals(dynamicRange, SyeUrlResponseV2.DynamicRange.NONE.getValue())) {
            PlayerDLog.logf("Fovea upscaler not supported for HDR/Dolby!");
            mUpscalerDiagnostics.setUpscalerStatus(UpscalerStatus.UNSUPPORTED_COLOR_PROFILE);
            return null;
        }

        // Only the hybrid SFR/HFR frame-rate feature is accepted.
        if (!Objects.equals(frameRateFeature, SyeUrlResponseV2.FrameRateFeature.HYBRID_SFR_HFR.getValue())) {
            PlayerDLog.logf("Fovea upscaler requires frameRateFeature to be hybrid!");
            mUpscalerDiagnostics.setUpscalerStatus(UpscalerStatus.UNSUPPORTED_FRAME_RATE);
            return null;
        }

        ReportingCapableUpscaler upscalerInstance = mUpscalerUtils.getUpscalerInstance(mContext);
        if (upscalerInstance == null) {
            // When no instance could be created, the status is derived from the recorded
            // initialisation exception.
            final Throwable initializeException = mUpscalerUtils.getInitializeException();
            PlayerDLog.warnf("Fovea upscaler initialization failed for Sye with %s!",
                    initializeException);
            UpscalerStatus status = UpscalerStatus.fromInitializeException(initializeException);
            mUpscalerDiagnostics.setUpscalerStatus(status);
            return null;
        }

        UpscalerStatus upscalerStatus = upscalerInstance.getUpscalerStatus();
        // Only DSP- or GPU-backed instances are used; any other status is stored as the reason and
        // the upscaler is dropped.
        if (upscalerStatus != UpscalerStatus.SUPPORTED_DSP
                && upscalerStatus != UpscalerStatus.SUPPORTED_GPU) {
            PlayerDLog.warnf("Fovea upscaler not supported for Sye, returned failed status code: %s",
                    upscalerStatus);
            mUpscalerDiagnostics.setUpscalerStatus(upscalerStatus);
            return null;
        }

        PlayerDLog.logf("Fovea upscaler supported on this platform for Sye!");
        mUpscalerDiagnostics.setUpscalerStatus(upscalerStatus);
        return upscalerInstance;
    }

    private void reportUpscalerStatistics(@Nonnull final UpscalerStatistics statistics) {
        Preconditions.checkNotNull(statistics, "statistics");
        float percentUpscaled = statistics.getPercentUpscaled();
        long upscaleTimePerFrameMillis = statistics.getUpscaleTimePerFrameMillis();
        double averageUpscalerFactor = statistics.getAverageUpscaleFactor();
        String deviceType = statistics.getLastRenderedDeviceType();

        Map<String, Object> statsMap = new HashMap<>();
        statsMap.put("upscaled", statistics.getUpscaledAndRenderedFrameCount());
        statsMap.put("rendered", statistics.getRenderedFrameCount());
        statsMap.put("percentUpscaled", percentUpscaled);
        statsMap.put("upscaleTimePerFrameMillis", upscaleTimePerFrameMillis);
        statsMap.put("averageUpscaleFactor", averageUpscalerFactor);
        statsMap.put("deviceType", deviceType);

        // The statistics are logged as one JSON object before being sent as separate metrics.
        PlayerDLog.logf("Upscaler statistics: %s", new JSONObject(statsMap));

        mPmetMetricReporter.reportUpscaledPercentTimerMetric(percentUpscaled);
        mPmetMetricReporter.reportUpscaleTimePerFrameMetric(upscaleTimePerFrameMillis);
        // The average factor is truncated to a whole number, so 1.5 is reported as 1.
        mPmetMetricReporter.reportAverageUpscaleFactorMetric((long) averageUpscalerFactor);
        // The device-type metric is skipped when no frame recorded a rendering device.
        if (deviceType != null) {
            mPmetMetricReporter.reportUpscalerDeviceTypeMetric(
                UpscalerDeviceType.fromString(deviceType));
        }
    }
}
