package com.amazon.avod.playback.renderer.mediacodec;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.os.Looper;
import android.util.Base64;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.amazon.avod.content.event.UpscalerEnabledFlagEvent;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.core.Framework;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.drm.DrmCryptoSession;
import com.amazon.avod.media.drm.DrmSession;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.playback.util.ZoomCalculator;
import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.media.playback.SurfaceHandlingMode;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.android.AndroidVideoSurface;
import com.amazon.avod.media.playback.avsync.MediaClock;
import com.amazon.avod.media.playback.avsync.TimeSource;
import com.amazon.avod.media.playback.pipeline.FirstFrameRenderedListener;
import com.amazon.avod.media.playback.pipeline.MediaPipeline;
import com.amazon.avod.media.playback.pipeline.MediaPipelineContext;
import com.amazon.avod.media.playback.pipeline.PipelineTaskType;
import com.amazon.avod.media.playback.qahook.QAUpscalerDataLogger;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetadataEvent;
import com.amazon.avod.media.playback.source.MediaSource;
import com.amazon.avod.media.playback.support.Buffer;
import com.amazon.avod.media.playback.support.DrmFramework;
import com.amazon.avod.media.playback.support.MediaCodecDeviceCapabilityDetector;
import com.amazon.avod.media.playback.support.RendererBufferTracker;
import com.amazon.avod.media.playback.support.RendererCapabilities;
import com.amazon.avod.media.playback.support.RendererLifecycleReporter;
import com.amazon.avod.media.playback.support.RendererPerformanceData;
import com.amazon.avod.media.playback.support.RendererPerformanceEventListener;
import com.amazon.avod.media.playback.support.VideoRenderer;
import com.amazon.avod.media.playback.util.AudioConfig;
import com.amazon.avod.media.playback.util.AudioTrackAdapter;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.media.playback.util.VideoRegion;
import com.amazon.avod.media.playback.util.VideoTrackAdapter;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.playback.RendererLoopingMode;
import com.amazon.avod.playback.capability.DeviceResources;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.drm.DrmSecurityLevel;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.renderer.VideoRegionInterpolator;
import com.amazon.avod.playback.sampling.SampleHolder;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.playbackclient.displaymode.LayoutUpdater;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.upscaler.ReportingCapableUpscaler;
import com.amazon.avod.upscaler.UpscalerConfig;
import com.amazon.avod.upscaler.UpscalerDeviceType;
import com.amazon.avod.upscaler.UpscalerDiagnostics;
import com.amazon.avod.upscaler.UpscalerStatistics;
import com.amazon.avod.upscaler.UpscalerStatus;
import com.amazon.avod.upscaler.UpscalerUtils;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.PlayerDLog;
import com.google.android.exoplayer2.video.PlaceholderSurface;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides an implementation of the {@link VideoRenderer} that relies on
 * {@link MediaCodec}s integrated into devices. {@link MediaCodec}s are leveraged to simultaneously decode the
 * elementary streams (audio and video) and emit their output on separate output buffers
 * (specifically, an {@link android.view.Surface Surface} in the case of video and AudioTrack
 * in the case of audio). The {@link MediaClock} is used to keep the video frames in
 * "sync" with those emitted by the audio stream.
 *
 * Frame rendering and synchronization logic is deferred to the {@link MediaPipeline}'s
 * executePipelineTask() method that is driven by either the FEED or DRAIN pipeline task.
 * When both pipelines are synchronous, FEED and DRAIN pipeline tasks are submitted to an executor
 * and run repeatedly over a constant time interval while the renderer is running.
 */
public class MediaCodecRenderer
    implements VideoRenderer, VideoRegionInterpolator.VideoRegionChangeListener, FirstFrameRenderedListener {

    private static final String LOG_TAG = "MediaCodecRenderer";

    /**
     * ID assigned to the next {@link MediaCodecRenderer} created. Used to differentiate individual
     * {@link MediaCodecRenderer} instances in log statements when multiple {@link MediaCodecRenderer}
     * instances exist.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(0);

    /**
     * Identifier that indicates the particular {@link MediaCodecRenderer} instance that wrote each
     * log message. Used to differentiate individual {@link MediaCodecRenderer} instances in log
     * statements when multiple {@link MediaCodecRenderer} instances exist.
     */
    private final int mRendererInstanceId;

    /**
     * The single {@link AndroidVideoSurface} used by all {@link MediaPipeline}s owned by
     * this {@link MediaCodecRenderer}. It is simply used for vending {@link SurfaceHolder}s.
     */
    private AndroidVideoSurface mSurfaceCreator;

    /**
     * Used to synchronize audio and video {@link MediaCodec}s such that their
     * timestamps (specifically their {@link android.media.AudioTrack AudioTrack} and
     * {@link android.view.Surface Surface}, respectively) are monotonically
     * increasing and are not far from each other.
     */
    private final MediaClock mMediaClock;

    /**
     * Used to arrange the runtime execution of the input parameter Runnable classes
     * (incl. the {@link MediaPipeline}s owned by {@link MediaCodecRenderer}).
     */
    private final ScheduledExecutorService mExecutor;

    /**
     * Used to calculate the desired video size for maintaining the aspect ratio of the video
     */
    private final ZoomCalculator mZoomCalculator;

    /** Stores a {@link MediaTrackData} for the audio and video tracks. */
    private final Map<SampleType, MediaTrackData> mTracks = Maps.newEnumMap(SampleType.class);

    /** The {@link PipelineTask} list to be run when rendering the buffered frames. */
    private ImmutableList<PipelineTask> mPipelineTasks;

    /** Used to configure the {@link MediaCodec} DRM settings for the video media stream. */
    private final DrmSession mDrmFramework;

    @Nullable
    private DrmCryptoSession mDrmCryptoSession;

    /**
     * Used for retrieving the associated {@link MediaFormat} with the
     * respective audio/video config being configured.
     */
    private final MediaFormatFactory mFormatFactory;

    /**
     * Used to create a new {@link BufferingMediaSourceAdapter} for buffering the
     * audio and video streams of the current playback item.
     */
    private final BufferingMediaSourceAdapterFactory mBufferFactory;

    /**
     * Used to create a new {@link MediaPipeline} instance for polling data from the
     * TrackBuffers and feeding the {@link MediaCodec}s their output buffers to be rendered.
     */
    private final MediaPipelineFactory mPipelineFactory;
    private MediaPipelineContext mMediaPipelineContext;

    /**
     * Encrypted content is upscaled only at these security levels.
     */
    private final Set<DrmSecurityLevel> mUpscalerCompatibleDrmSecurityLevels = ImmutableSet.of(
        DrmSecurityLevel.LEVEL_3,
        DrmSecurityLevel.SL_150
    );

    /** Client specified configuration for the {@link MediaCodecRenderer}.*/
    private VideoConfig mVideoConfig;

    /**
     * The {@link ReportingCapableUpscaler} used to upscale the video data to a higher resolution
     * than is provided by the content's video stream. It is obtained in
     * {@link #configureCodecs} and is null when upscaling is not used.
     */
    @Nullable
    private ReportingCapableUpscaler mUpscaler;

    /**
     * The futures returned by {@code mExecutor.submit(...each pipelinetask...)}, grouped by
     * the {@link SampleType} of the task's pipeline.
     */
    private final Map<SampleType, List<Future<Void>>> mPipelineTaskFuturesMap =
        Maps.newEnumMap(SampleType.class);

    /**
     * The interval (ms) each {@link PipelineTask} sleeps between executions.
     */
    private final int mTickIntervalMillis;

    /** The time required to be buffered before playback can start */
    private final TimeSpan mBufferedTimeRequiredToStart;

    /** The time required to be buffered before playback can continue playing */
    private final TimeSpan mBufferedTimeRequiredToContinue;

    /**
     * The amount of time we should prefetch each stream from the MediaSource - if not
     * otherwise limited by {@link MediaSource} specific validation logic, controller
     * requested maximum buffers, or implicit memory constraints.
     */
    private TimeSpan mContentBufferLookAheadSize = TimeSpan.MAX_VALUE;

    /**
     * Timeout value for how long to wait before surface creation times out.
     */
    private TimeSpan mSurfaceCreationTimeout = TimeSpan.fromSeconds(15.0);

    /** Indicates whether renderer should log buffer stats. */
    private final boolean mIsRendererBufferStatsEnabled;

    private final MediaSystemSharedContext mContext;

    /** Indicates if audio stalling optimization is enabled which would relax audio AV sync constraints*/
    private final boolean mIsAudioStallingOptimizationEnabled;

    /** Indicates if asynchronous mode is enable for the MediaCodec decoder. */
    private final boolean mIsAsnycModeEnabled;

    /** Keeps track of the current video region */
    private VideoRegion mVideoRegion;

    /** Indicates the zoom level of the video */
    private PlaybackZoomLevel mCurrentZoomLevel;

    /** Listener that keeps the video surface in sync with the calculated
      * video region for a given {@link #mCurrentZoomLevel}.
      */
    private VideoRegionUpdater mVideoRegionUpdater;

    /**
     *  Indicates if the video surface should be resized.
     */
    private final boolean mIsDynamicVideoSurfaceResizeEnabled;

    /** Indicates whether current playback session is using tunneled-mode playback. */
    private boolean mIsTunneledPlayback;

    /** Whether the video track may be recreated when the video surface changes. */
    private boolean mIsVideoTrackRecreationEnabled;

    /** Responsible for validating whether playback can use tunneled mode as per device capabilities. */
    private final TunneledPlaybackEvaluator mTunneledPlaybackEvaluator;
    
    /** Provides capabilities of underlying MediaCodec codecs. */
    private final MediaCodecDeviceCapabilityDetector mCapabilityDetector;
    
    /** Indicates whether the current content is encrypted. */
    private boolean mIsEncrypted;

    private final UpscalerUtils mUpscalerUtils;
    private final boolean mIsFrameDropSimulationEnabled;
    private final int mNumSimulatedFrameDrops;
    private final boolean mIsVideoSurfaceHotSwapSupported;
    private final boolean mIsBackgroundAudioPlaybackSupported;
    private final boolean mIsDummyVideoSurfaceEnabled;
    private final boolean mUseBackgroundThreadForSurfaceCallbacks;
    private final boolean mIsUpscalerEnabled;
    private final boolean mIsUpscalerEnabledForDSP;
    private final boolean mIsUpscalerEnabledForGPU;
    private final boolean mIsUpscalerEnabledForVOD;
    private final boolean mIsUpscalerEnabledForLive;
    private final boolean mShouldUseAsyncModeWithUpscaler;
    private final float mMaxFrameRateSupportedByUpscaler;
    private final PlaybackPmetMetricReporter mPmetMetricReporter;
    private final AloysiusReportingExtensions mRex;
    private final MediaEventQueue mMediaEventQueue;
    private final boolean mUseRawBufferedDurationInMediaSource;
    private final boolean mFeatureFlagsReporterEnabled;
    private final boolean mHandleMidstreamSurfaceDestroy;
    private final boolean mShouldThrowNonFatalOnCancelSurfaceCreation;

    /**
     * Shared with every SurfaceCreationListener; null whenever no usable surface is held.
     */
    private final AtomicReference<Surface> mSurfaceReference;

    private final ScheduledExecutorService mSurfaceCallbackExecutor;
    private final Runnable mVideoBufferConsumer;
    private final boolean mIsVerboseLoggingEnabled;
    private final boolean mIsSurfaceCreationCancellationEnabled;
    /**
     * Replaced on each CREATE and read by cancelSurfaceCreation from other threads.
     */
    @Nullable
    private CountDownLatch mSurfaceLatch;

    private final RendererCapabilities mRendererCapabilities;

    /** This is set to true if the video pipeline is sidelined after its surface was destroyed. */
    private volatile boolean mIsVideoPipelineInactive;
    /**
     * Kept so dispose can remove the layout listener.
     */
    private ViewGroup mParentViewGroup;
    private final UpscalerDiagnostics mUpscalerDiagnostics = new UpscalerDiagnostics();
    /**
     * Guards lifecycle transitions: configure, resume, pause, flush, dispose and the surface
     * tasks.
     */
    private final Object mMutex = new Object();
    private RendererLifecycleReporter mRendererLifecycleReporter;

    /**
     * Holds reference to the last hard error encountered by video renderer. This would be used to communicate the error to clients.
     */
    private volatile PlaybackException mLastRendererException;


    /**
     * For video buffer consumption during background audio playback, we need to know video's sample duration.
     */
    private Long mVideoSampleDurationMillis;

    /**
     * Null until the first surface loss with background audio, and overwritten on each later loss.
     */
    private ScheduledFuture mVideoBufferConsumerFuture;
    private ScheduledExecutorService mVideoBufferConsumerExecutor;
    private Surface mDummySurface = null;

    /**
     * Whether the output display has been configured at least once.
     */
    private boolean mIsOutputDisplayConfiguredOnce = false;
    
    /**
     * Never reset, so it grows for the renderer's whole life.
     */
    private int mSimulatedDroppedFrameAccumulatedCount = 0;

  /**
   * Accumulates the last media time returned by {@link MediaClock#getCurrentMediaTimeUs()}
   * this is used so that if the renderer pause or stopped, caller can still access last time stamp
   * without accessing media clock directly.
   */
  private long mCachedLastMediaTimeUs = 0L;

    /**
     * Volatile because pipeline task loops and the buffer consumer read it from other threads.
     */
    private volatile boolean mIsRunning = false;

    /** Indicates whether to enable Hdr for MediaCodecs */
    private volatile boolean mIsHdrEnabled = false;

    /** Set when the pending surface creation has been cancelled. */
    private final AtomicBoolean mIsSurfaceCreationCancelled = new AtomicBoolean(false);

    /**
     * Once true, surface tasks and output-surface changes become no-ops.
     */
    private boolean mIsDisposed = false;

    /** Volume gain applied to the audio pipeline. */
    private float mVolumeGain = 1.0f;

    /**
     * @param surfaceCreator {@link AndroidVideoSurface} for video SurfaceView
     * @param mediaClock wrapper around a single {@link com.amazon.avod.media.playback.avsync.TimeSource}
     *                   that is used to sync A/V frames
     * @param executor {@link ScheduledExecutorService} used internally for various internal tasks
     * @param zoomCalculator {@link ZoomCalculator} used for zooming for current content aspect ratio
     * @param drmFramework {@link DrmSession} framework used to handle DRM
     * @param mediaFormatFactory {@link MediaFormatFactory} used for creating {@link MediaFormat}
     *                                                     objects from the input audio and video
     *                                                     track configurations
     * @param bufferFactory {@link BufferingMediaSourceAdapterFactory} used for creating
     *                                               {@link BufferingMediaSourceAdapter} objects
     *                                               for the input audio and video tracks
     * @param pipelineFactory {@link MediaPipelineFactory} used for configuring the
     *                                                      {@link MediaPipeline}s that handle
     *                                                      how the buffered tracks' data is rendered
     * @param requiredBufferToStart the {@link TimeSpan} of buffered media that
     *                                       is required to start playback
     * @param requiredBufferToContinue the {@link TimeSpan} of buffered media that
     *                                          is required to continue playback
     * @param isRendererBufferStatsEnabled whether renderer buffer stats should be reported
     * @param context {@link MediaSystemSharedContext} used to communicate with the host system
     * @param isAudioStallingOptimizationEnabled indicates if audio stalling is enabled which would
     *                                           relax audio AV sync constraints
     * @param mediaDefaultConfiguration {@link MediaDefaultConfiguration} that contains default media configuration
     * @param tunneledPlaybackEvaluator encapsulates logic for evaluating the feasibility of tunneled playback.
     * @param mediaCodecDeviceCapabilityDetector {@link MediaCodecDeviceCapabilityDetector} providing codec capabilities.
     * @param upscalerUtils {@link UpscalerUtils} instance from which to get upscaler instance
     * @param pmetMetricReporter {@link PlaybackPmetMetricReporter} publishes upscaler diagnostic metrics
     * @param isFrameDropSimulationEnabled indicates whether frame drop simulation is enabled
     * @param numSimulatedFrameDrops the number of simulated frame drops added on each call to {@link #getRendererPerformanceData()}
     * @param isVideoSurfaceHotSwapSupported true if hot swapping video surface with the dummy surface is supported, false otherwise.
     * @param isBackgroundAudioPlaybackSupported background audio playback is supported or not.
     * @param isDummyVideoSurfaceEnabled true if dummy surface creation is enabled which is used for background audio playback.
     * @param useBackgroundThreadForSurfaceCallbacks true if it should use the background thread for surface callbacks.
     * @param aloysiusReportingExtensions for invoking rex reporting.
     * @param mediaEventQueue for reporting media events.
     */
    MediaCodecRenderer(
        @Nonnull final AndroidVideoSurface surfaceCreator,
        @Nonnull final MediaClock mediaClock,
        @Nonnull final ScheduledExecutorService executor,
        @Nonnull final ZoomCalculator zoomCalculator,
        @Nonnull final DrmSession drmFramework,
        @Nonnull final MediaFormatFactory mediaFormatFactory,
        @Nonnull final BufferingMediaSourceAdapterFactory bufferFactory,
        @Nonnull final MediaPipelineFactory pipelineFactory,
        @Nonnull final TimeSpan requiredBufferToStart,
        @Nonnull final TimeSpan requiredBufferToContinue,
        final boolean isRendererBufferStatsEnabled,
        @Nonnull final MediaSystemSharedContext context,
        final boolean isAudioStallingOptimizationEnabled,
        @Nonnull final MediaDefaultConfiguration mediaDefaultConfiguration,
        @Nonnull final TunneledPlaybackEvaluator tunneledPlaybackEvaluator,
        @Nonnull final MediaCodecDeviceCapabilityDetector mediaCodecDeviceCapabilityDetector,
        @Nonnull final UpscalerUtils upscalerUtils,
        @Nonnull final PlaybackPmetMetricReporter pmetMetricReporter,
        final boolean isFrameDropSimulationEnabled,
        final int numSimulatedFrameDrops,
        final boolean isVideoSurfaceHotSwapSupported,
        final boolean isBackgroundAudioPlaybackSupported,
        final boolean isDummyVideoSurfaceEnabled,
        final boolean useBackgroundThreadForSurfaceCallbacks,
        final boolean isUpscalerEnabled,
        final boolean isUpscalerEnabledForDsp,
        final boolean isUpscalerEnabledForGpu,
        final boolean isUpscalerEnabledForLive,
        final boolean isUpscalerEnabledForVod,
        final boolean shouldUseAsycnModeWithUpscaler,
        final float maxFrameRateSupportedByUpscaler,
        @Nonnull final AloysiusReportingExtensions aloysiusReportingExtensions,
        final MediaEventQueue mediaEventQueue,
        final boolean useRawBufferedDurationInMediaSource,
        final boolean featureFlagsReporterEnabled,
        final boolean handleMidstreamSurfaceDestroy,
        final boolean shouldThrowNonFatalOnCancelSurfaceCreation,
        final boolean isVerboseLoggingEnabled,
        final boolean isSurfaceCreationCancellationEnabled) {

        // Ids start at 0 and are unique per process.
        mRendererInstanceId = NEXT_ID.getAndIncrement();
        mSurfaceCreator = Preconditions.checkNotNull(surfaceCreator, "surfaceCreator");
        mMediaClock = Preconditions.checkNotNull(mediaClock, "mediaClock");
        mExecutor = Preconditions.checkNotNull(executor, "executor");
        mZoomCalculator = Preconditions.checkNotNull(zoomCalculator, "zoomCalculator");
        mDrmFramework = Preconditions.checkNotNull(drmFramework, "drmFramework");
        mFormatFactory = Preconditions.checkNotNull(mediaFormatFactory, "mediaFormatFactory");
        mBufferFactory = Preconditions.checkNotNull(bufferFactory, "bufferFactory");
        mPipelineFactory = Preconditions.checkNotNull(pipelineFactory, "pipelineFactory");
        mBufferedTimeRequiredToStart = Preconditions.checkNotNull(requiredBufferToStart, "timeRequiredToStart");
        mBufferedTimeRequiredToContinue = Preconditions.checkNotNull(requiredBufferToContinue, "timeRequiredToContinue");
        mIsRendererBufferStatsEnabled = isRendererBufferStatsEnabled;
        mContext = Preconditions.checkNotNull(context, "context");
        mIsAudioStallingOptimizationEnabled = isAudioStallingOptimizationEnabled;
        Preconditions.checkNotNull(mediaDefaultConfiguration, "mediaDefaultConfiguration");
        // Checked before assignment. The interval is passed to Thread.sleep on every task cycle,
        // where a negative value throws and zero would give a busy loop.
        Preconditions.checkState(mediaDefaultConfiguration.getTickIntervalMillis() > 0, "Tick interval cannot be non positive");
        mTickIntervalMillis = mediaDefaultConfiguration.getTickIntervalMillis();
        mIsAsnycModeEnabled = mediaDefaultConfiguration.isAsynchronousModeEnabled();
        // The starting region covers the screen size, before any zoom level is applied.
        mVideoRegion = mZoomCalculator.getVideoRegionForScreenSize();
        mCurrentZoomLevel = PlaybackZoomLevel.NATIVE;
        mIsDynamicVideoSurfaceResizeEnabled = mediaDefaultConfiguration.isDynamicVideoSurfaceResizeEnabled();
        mTunneledPlaybackEvaluator = Preconditions.checkNotNull(tunneledPlaybackEvaluator, "tunneledPlaybackEvaluator");
        mCapabilityDetector = Preconditions.checkNotNull(mediaCodecDeviceCapabilityDetector, "capabilityDetector");
        mUpscalerUtils = Preconditions.checkNotNull(upscalerUtils, "upscalerUtils");
        mPmetMetricReporter = Preconditions.checkNotNull(pmetMetricReporter, "playbackPmetMetricReporter");
        mIsFrameDropSimulationEnabled = isFrameDropSimulationEnabled;
        mNumSimulatedFrameDrops = numSimulatedFrameDrops;
        mIsVideoSurfaceHotSwapSupported = isVideoSurfaceHotSwapSupported;
        mIsBackgroundAudioPlaybackSupported = isBackgroundAudioPlaybackSupported;
        mIsDummyVideoSurfaceEnabled = isDummyVideoSurfaceEnabled;
        mUseBackgroundThreadForSurfaceCallbacks = useBackgroundThreadForSurfaceCallbacks;
        mIsUpscalerEnabled = isUpscalerEnabled;
        mIsUpscalerEnabledForDSP = isUpscalerEnabledForDsp;
        mIsUpscalerEnabledForGPU = isUpscalerEnabledForGpu;
        mIsUpscalerEnabledForVOD = isUpscalerEnabledForVod;
        mIsUpscalerEnabledForLive = isUpscalerEnabledForLive;
        mShouldUseAsyncModeWithUpscaler = shouldUseAsycnModeWithUpscaler;
        mMaxFrameRateSupportedByUpscaler = maxFrameRateSupportedByUpscaler;
        mRendererCapabilities = new RendererCapabilities(true,
            isVideoSurfaceHotSwapSupported,
            isBackgroundAudioPlaybackSupported,
            true);
        mSurfaceReference = new AtomicReference<>(null);
        // One thread, so restart and stop tasks run one at a time in submission order. The thread
        // expires after one idle second.
        mSurfaceCallbackExecutor = ScheduledExecutorBuilder.newBuilderFor(SurfaceCreationListener.class)
                .withProfilerTraceLevel(Profiler.TraceLevel.VERBOSE)
                .withFixedThreadPoolSize(1)
                .allowCoreThreadExpiry(1, TimeUnit.SECONDS)
                .build();
        // Runs every video-sample duration while the video pipeline is sidelined. It advances one
        // video sample per tick so the video source keeps pace with audio during background
        // playback. Once disposed, it shuts down its own executor on the next tick.
        mVideoBufferConsumer = () -> {
            if (mIsDisposed) {
                mVideoBufferConsumerExecutor.shutdown();
                mVideoBufferConsumerExecutor = null;
            } else {
                MediaTrackData videoMediaTrackData = mTracks.get(SampleType.VIDEO_SAMPLE);
                // Samples are discarded only while sidelined, running, and with a sample ready. A
                // paused renderer or an empty buffer leaves the source untouched.
                if (mIsVideoPipelineInactive && mIsRunning && videoMediaTrackData != null && videoMediaTrackData.mBuffer.hasNext()) {
                    videoMediaTrackData.mBuffer.advance();
                }
            }
        };

        mRex = Preconditions.checkNotNull(aloysiusReportingExtensions, "rex");
        mMediaEventQueue = mediaEventQueue;
        mUseRawBufferedDurationInMediaSource = useRawBufferedDurationInMediaSource;
        mFeatureFlagsReporterEnabled = featureFlagsReporterEnabled;
        mHandleMidstreamSurfaceDestroy = handleMidstreamSurfaceDestroy;
        mShouldThrowNonFatalOnCancelSurfaceCreation = shouldThrowNonFatalOnCancelSurfaceCreation;
        mIsVerboseLoggingEnabled = isVerboseLoggingEnabled;
        mIsSurfaceCreationCancellationEnabled = isSurfaceCreationCancellationEnabled;
    }

    /**
     * @param context {@link MediaSystemSharedContext} used to communicate with the host system
     * @param drmFramework {@link DrmFramework} used to handle DRM
     * @param mediaCodecDeviceCapabilityDetector {@link MediaCodecDeviceCapabilityDetector} providing codec capabilities
     */
    public MediaCodecRenderer(@Nonnull final MediaSystemSharedContext context,
            @Nonnull final DrmFramework drmFramework,
            @Nonnull final MediaCodecDeviceCapabilityDetector mediaCodecDeviceCapabilityDetector) {
        // Each synchronous PipelineTask holds a thread for as long as the renderer runs, and there
        // are up to four of them. Six threads leaves room for the onFirstFrameRendered task. With
        // fewer threads than tasks, some pipeline tasks would not start until others returned.
        this(new AndroidVideoSurface(context.getAppContext()),
             new MediaClock(),
             ScheduledExecutorBuilder.newBuilderFor(MediaCodecRenderer.class)
                                     .withFixedThreadPoolSize(6)
                                     .allowCoreThreadExpiry(500L, TimeUnit.MILLISECONDS)
                                     .build(),
             new ZoomCalculator(context.getDeviceConfiguration()),
             CastUtils.castTo(drmFramework, DrmSession.class),
             new MediaFormatFactory(mediaCodecDeviceCapabilityDetector, context.getAppContext()),
             BufferingMediaSourceAdapterFactory.getInstance(),
             MediaPipelineFactory.getInstance(),
             PlaybackConfig.INSTANCE.getRequiredNativeBufferForStartPlayback(),
             PlaybackConfig.INSTANCE.getRequiredNativeBufferForContinuePlayback(),
             PlaybackConfig.INSTANCE.isRendererBufferStatsEnabled(),
             context,
             MediaDefaultConfiguration.getInstance().isAudioStallingOptimizationEnabled(),
             MediaDefaultConfiguration.getInstance(),
             new TunneledPlaybackEvaluator(mediaCodecDeviceCapabilityDetector, DeviceResources.getInstance()),
             mediaCodecDeviceCapabilityDetector,
             UpscalerUtils.getInstance(),
             PlaybackPmetMetricReporter.getInstance(),
             MediaDefaultConfiguration.getInstance().isFrameDropSimulationEnabled(),
             MediaDefaultConfiguration.getInstance().getNumSimulatedFrameDrops(),
             MediaDefaultConfiguration.getInstance().isVideoSurfaceHotSwapSupported(),
             MediaDefaultConfiguration.getInstance().isBackgroundAudioPlaybackSupported(),
             MediaDefaultConfiguration.getInstance().isDummySurfaceEnabled(),
             MediaDefaultConfiguration.getInstance().useBackgroundThreadForSurfaceCallbacks(),
             UpscalerConfig.getInstance().isUpscalerEnabledForDash(),
             UpscalerConfig.getInstance().isUpscalerEnabledForDSP(),
             UpscalerConfig.getInstance().isUpscalerEnabledForGPU(),
             UpscalerConfig.getInstance().isUpscalerEnabledForLive(),
             UpscalerConfig.getInstance().isUpscalerEnabledForVOD(),
             UpscalerConfig.getInstance().shouldUseAsyncModeWithUpscaler(),
             UpscalerConfig.getInstance().getMaxFrameRateSupportedByUpscaler(),
             AloysiusReportingExtensions.getInstance(),
                AloysiusReportingExtensions.getInstance().getMediaEventQueue(),
             MediaDefaultConfiguration.getInstance().shouldUseRawBufferedDurationInMediaSource(),
             AloysiusConfig.getInstance().featureFlagsReporterEnabled(),
             MediaDefaultConfiguration.getInstance().shouldHandleMidstreamSurfaceDestroy(),
             MediaDefaultConfiguration.getInstance().shouldThrowNonFatalOnCancelSurfaceCreation(),
             MediaDefaultConfiguration.getInstance().isVerboseMediaClockLoggingEnabled(),
             MediaDefaultConfiguration.getInstance().isSurfaceCreationCancellationEnabled());
    }

    @Override
    public void addRendererLifecycleReporter(RendererLifecycleReporter reporter) {
        mRendererLifecycleReporter = Preconditions.checkNotNull(reporter, "rendererLifecycleListener");
    }

    /** Returns the log tag decorated with this renderer's instance id. */
    @Nonnull
    private String getDecoratedLogTag() {
        return String.format(Locale.US, "%s:%d", LOG_TAG, mRendererInstanceId);
    }

    /**
     * Clears the last renderer error.
     *
     * @param adaptationMode type of adaptation mode
     * @param codecName name of codec
     * @return 1 indicates the renderer is supported.
     */
    @Override
    public int initialize(final String adaptationMode, final String codecName, final boolean isEncrypted) {
        mLastRendererException = null;
        return 1;
    }

  /**
   * Stores a {@link MediaFormat}, a corresponding {@link MediaSource}, and
   * {@link MediaPipeline} all for a given track.
   *
   */
    private static final class MediaTrackData {

        /**
         * The {@link BufferingMediaSourceAdapter} that is connected to the
         * feeder of the placeholding MediaCodec's {@link ByteBuffer}s contained within
         * {@link MediaPipeline}.
         */
        private final MediaSource mBuffer;

        /**
         * Used for configuring the {@link MediaCodec} (through the encapsulating {@link MediaPipeline})
         * that generates its input buffers.
         */
        private final MediaFormat mFormat;

        /**
         * A logical representation of a single track's elementary stream formatted data that renders
         * video/audio content according to its particular timing specification.
         */
        private final MediaPipeline mPipeline;

        public MediaTrackData(@Nonnull final MediaFormat format,
                              @Nonnull final MediaSource buffer,
                              @Nonnull final MediaPipeline pipeline) {
            mBuffer = buffer;
            mFormat = format;
            mPipeline = pipeline;
        }
    }


    /**
     * Configures the video/audio renderer as specified by the {@link MediaFormatFactory}.
     *
     * @param videoConfig      encapsulates the video configuration parameters
     * @param audioConfig      encapsulates the audio configuration parameters
     * @param isEncrypted      indicates whether the content is encrypted.
     * @param startPosition    the amount of content to buffer ahead of playback
     * @param rendererBufferTracker tracks renderer buffer usage which is shared across media streams
     * @param surfaceCreationTimeout the maximum time to wait when the  surface is not created/recreated within the timeout.
     *
     */
    @Override
    public int configureCodecs(@Nonnull final VideoConfig videoConfig,
                               @Nonnull final AudioConfig audioConfig,
                               final boolean isEncrypted,
                               @Nonnull final TimeSpan startPosition,
                               @Nonnull final RendererBufferTracker rendererBufferTracker,
                               @Nonnull final TimeSpan surfaceCreationTimeout) throws PlaybackException {
        // The startPosition argument is kept as the look-ahead size. It also caps the
        // start-buffering threshold in needsMoreSamplesToStartPlaying.
        mContentBufferLookAheadSize =
                Preconditions.checkNotNull(startPosition, "mContentBufferLookAheadSize");
        mSurfaceCreationTimeout =  Preconditions.checkNotNull(surfaceCreationTimeout, "surfaceCreationTimeout");

        mVideoConfig = Preconditions.checkNotNull(videoConfig, "videoConfig");
        PlayerDLog.logf("%s configureCodecs with VideoConfig: %s", getDecoratedLogTag(), mVideoConfig);
        mIsEncrypted = isEncrypted;
        mIsHdrEnabled = videoConfig.isHdrEnabled();

        final MediaFormat videoMediaFormat = mFormatFactory.newVideoFormat(videoConfig);
        final MediaFormat audioMediaFormat = mFormatFactory.newAudioFormat(audioConfig);

        // This one result decides the audio session id, the stall optimization, the audio header
        // handling and the number of pipeline tasks.
        final boolean isVideoFormatTunneled = mTunneledPlaybackEvaluator.evaluateTunneledPlaybackCapability(videoConfig, videoMediaFormat);
        mIsTunneledPlayback = isVideoFormatTunneled;
        final boolean shouldSkipSendingAudioTrackHeaderAsStandaloneSample =
                mTunneledPlaybackEvaluator.shouldSkipSendingAudioTrackHeaderAsStandaloneSample(isVideoFormatTunneled, audioMediaFormat);

        final MediaSource videoMediaSource = mBufferFactory.newMediaSource(videoMediaFormat,
                                                                           false,
                                                                           new VideoTrackAdapter(videoConfig.getFourCC()),
                                                                           rendererBufferTracker,
                                                                           mContentBufferLookAheadSize);

        // The audio stall optimization is never applied to tunneled playback.
        mMediaPipelineContext = new MediaPipelineContext(!isVideoFormatTunneled && mIsAudioStallingOptimizationEnabled, this);

        // The upscaler is chosen before the pipelines are built because it can switch them to
        // asynchronous mode. Its statistics are reset so they cover this session only.
        mUpscaler = getUpscalerInstance(mIsEncrypted, mVideoConfig);
        if (mUpscaler != null) {
            mUpscaler.getUpscalerStatistics().reset();
        }

        // Posted even when no upscaler is used, carrying false.
        mUpscalerUtils.getUpscalerEventBus().postEvent(new UpscalerEnabledFlagEvent(mUpscaler != null));

        // Asynchronous mode applies if it is enabled globally, or if an upscaler is in use and the
        // upscaler config asks for it.
        final boolean shouldEnableAsyncModeForPipelines = mIsAsnycModeEnabled
                || (mUpscaler != null && mShouldUseAsyncModeWithUpscaler);

        if (Framework.isDebugConfigurationEnabled()) {
            QAUpscalerDataLogger.INSTANCE.onEveryUpscalerInstance(mUpscaler);
        }
        // The id stays null for non-tunneled playback or when generation fails.
        // mIsTunneledPlayback is cleared in the latter case.
        Integer audioSessionId = null;
        if (mIsTunneledPlayback) {
            audioSessionId = generateAudioSessionId();
            mIsTunneledPlayback = audioSessionId != null;
        }

        final MediaPipeline videoPipeline =
            mPipelineFactory.newMediaPipeline(videoMediaSource,
                                              mContext,
                                              mMediaClock,
                                              mMediaPipelineContext,
                                              mSurfaceCreator,
                                              false,
                                              videoConfig,
                                              audioSessionId,
                                              shouldEnableAsyncModeForPipelines,
                                              mCapabilityDetector,
                                              mZoomCalculator);

        mTracks.put(SampleType.VIDEO_SAMPLE,
                    new MediaTrackData(videoMediaFormat, videoMediaSource, videoPipeline));

        final MediaSource audioMediaSource = mBufferFactory.newMediaSource(audioMediaFormat,
                                                                           shouldSkipSendingAudioTrackHeaderAsStandaloneSample,
                                                                           new AudioTrackAdapter(),
                                                                           rendererBufferTracker,
                                                                           mContentBufferLookAheadSize);
         final MediaPipeline audioPipeline =
             mPipelineFactory.newMediaPipeline(audioMediaSource,
                                               mContext,
                                               mMediaClock,
                                               mMediaPipelineContext,
                                               mSurfaceCreator,
                                               true,
                                               videoConfig,
                                               audioSessionId,
                                               shouldEnableAsyncModeForPipelines,
                                               mCapabilityDetector,
                                               mZoomCalculator);

        mTracks.put(SampleType.AUDIO_SAMPLE,
                    new MediaTrackData(audioMediaFormat, audioMediaSource, audioPipeline));

        // Both keys get a fresh empty list, so resume, pause and StopVideoPipelineTask can index
        // by sample type without null checks.
        for (final SampleType sampleType : SampleType.values()) {
            mPipelineTaskFuturesMap.put(sampleType, new ArrayList<Future<Void>>());
        }

        // Pipeline tasks are only needed when both pipelines run synchronously.
        if (arePipelinesSynchronous()) {
            mPipelineTasks = constructMediaPipelineTasks(
                    videoPipeline, audioPipeline, mIsTunneledPlayback);
        }

        mZoomCalculator.initialize(videoConfig.getVideoResolution());

        return 1;
    }

    /**
     * Checks if the upscaler library is installed on the device, and checks its status code. If OK then
     * will return an instance of {@link ReportingCapableUpscaler} for this platform. Otherwise returns null,
     * indicating the upscaler SHOULD NOT be used.
     *
     * @param isEncrypted       Whether this content is encrypted.
     * @param videoConfig       All the currently configured parameters for the video being played back
     * @return Instance of {@link ReportingCapableUpscaler} for this platform
    */
    @Nullable
    private ReportingCapableUpscaler getUpscalerInstance(final boolean isEncrypted, @Nonnull final VideoConfig videoConfig) {
        // Disabling by video config leaves the diagnostic status as it was, unlike the other
        // rejections below.
        if (videoConfig.shouldDisableUpscaler()) {
            PlayerDLog.logf("Fovea upscaler disabled by video config");
            return null;
        }

        // DISABLED_BY_CONFIG is the one status dispose does not report.
        if (!mIsUpscalerEnabled) {
            PlayerDLog.logf("Fovea upscaler disabled by config");
            mUpscalerDiagnostics.setUpscalerStatus(UpscalerStatus.DISABLED_BY_CONFIG);
            return null;
        }

        // Clear content is not limited by DRM level.
        if (isEncrypted && !mUpscalerCompatibleDrmSecurityLevels.contains(mDrmFramework.getDrmSecurityLevel())) {
            PlayerDLog.warnf("Fovea upscaler not supported, incompatible drm security level: %s",
                            mDrmFramework.getDrmSecurityLevel());
            mUpscalerDiagnostics.setUpscalerStatus(UpscalerStatus.UNSUPPORTED_DRM_SECURITY_LEVEL);
            return null;
        }

        if (!mIsUpscalerEnabledForLive && videoConfig.isDynamic()) {
            PlayerDLog.logf("Fovea upscaler not enabled for Live content");
            mUpscalerDiagnostics.setUpscalerStatus(UpscalerStatus.UNSUPPORTED_CONTENT_TYPE);
            return null;
        }

        if (!mIsUpscalerEnabledForVOD && !videoConfig.isDynamic()) {
            PlayerDLog.logf("Fovea upscaler not enabled for VOD content");
            mUpscalerDiagnostics.setUpscalerStatus(UpscalerStatus.UNSUPPORTED_CONTENT_TYPE);
            return null;
        }

        // Strictly greater is rejected; content exactly at the limit may be upscaled.
        if (videoConfig.getMaxFrameRate() > mMaxFrameRateSupportedByUpscaler) {
            PlayerDLog.logf("Fovea upscaler not enabled because content frame rate %s exceeds max supported %s",
                            videoConfig.getMaxFrameRate(), mMaxFrameRateSupportedByUpscaler);
            mUpscalerDiagnostics.setUpscalerStatus(UpscalerStatus.UNSUPPORTED_FRAME_RATE);
            return null;
        }

        ReportingCapableUpscaler upscalerInstance = mUpscalerUtils.getUpscalerInstance(mContext.getAppContext());
        if (upscalerInstance == null) {
            Throwable exception = mUpscalerUtils.getInitializeException();
            PlayerDLog.warnf("Fovea upscaler initialization failed with %s!", exception);
            UpscalerStatus status = UpscalerStatus.fromInitializeException(exception);
            mUpscalerDiagnostics.setUpscalerStatus(status);
            return null;
        }

        // Only the DSP and GPU statuses count as supported. Any other status returned by the
        // instance is recorded as is.
        final UpscalerStatus upscalerStatus = upscalerInstance.getUpscalerStatus();
        if (upscalerStatus != UpscalerStatus.SUPPORTED_DSP && upscalerStatus != UpscalerStatus.SUPPORTED_GPU) {
            PlayerDLog.warnf("Fovea upscaler not supported, returned failed status code: %s", upscalerStatus);
            mUpscalerDiagnostics.setUpscalerStatus(upscalerStatus);
            return null;
        }

        if (upscalerStatus == UpscalerStatus.SUPPORTED_DSP && !mIsUpscalerEnabledForDSP) {
            PlayerDLog.warnf("Fovea upscaler supported %s but DSP path disabled by config", upscalerStatus);
            mUpscalerDiagnostics.setUpscalerStatus(upscalerStatus);
            return null;
        }

        if (upscalerStatus == UpscalerStatus.SUPPORTED_GPU && !mIsUpscalerEnabledForGPU) {
            PlayerDLog.warnf("Fovea upscaler supported %s but GPU path disabled by config", upscalerStatus);
            mUpscalerDiagnostics.setUpscalerStatus(upscalerStatus);
            return null;
        }

        PlayerDLog.logf("Fovea upscaler supported on this platform!");

        // mVideoConfig was assigned in configureCodecs before this call, so it is the same object
        // as videoConfig.
        final QualityLevel[] videoQualityLevels = mVideoConfig.getVideoQualityLevels();
        if (videoQualityLevels == null) {
            PlayerDLog.warnf("Fovea upscaler supported but content video quality levels is null!");
            mUpscalerDiagnostics.setUpscalerStatus(UpscalerStatus.NO_SUPPORTED_RESOLUTION);
            return null;
        }

        final List<Size> supportedResolutions = upscalerInstance.getSupportedResolutions();
        PlayerDLog.logf("Fovea upscaler supported resolutions: %s", supportedResolutions);

        final Set<Size> supportedResolutionSet = new HashSet<>(supportedResolutions);

        // Matches exact width-by-height pairs, and the first quality level that matches wins. For
        // example, 960x540 matches only a listed 960x540, not 960x544.
        for (final QualityLevel qualityLevel : videoQualityLevels) {
            final Size contentResolution = new Size(qualityLevel.getMaxWidth(), qualityLevel.getMaxHeight());
            if (supportedResolutionSet.contains(contentResolution)) {
                PlayerDLog.logf("Fovea upscaler supports content manifest resolution %s", contentResolution);
                // Only now is the upscaler status known to be OK
                mUpscalerDiagnostics.setUpscalerStatus(upscalerStatus);
                return upscalerInstance;
            }
        }

        PlayerDLog.warnf("Fovea upscaler supported but content manifest does not contain any supported resolutions!");
        mUpscalerDiagnostics.setUpscalerStatus(UpscalerStatus.NO_SUPPORTED_RESOLUTION);
        return null;

    }


    @Nullable
    private Integer generateAudioSessionId() {
        final AudioManager audioManager =  (AudioManager) mContext.getAppContext().
                getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            int audioSessionId = audioManager.generateAudioSessionId();
            // AudioManager.ERROR means no id could be generated. Playback then proceeds with a
            // null id.
            if (audioSessionId == AudioManager.ERROR) {
                PlayerDLog.warnf("Configuring renderer for non-tunneled playback, failed to generate audio session id");
                return null;
            }

            PlayerDLog.logf("Configuring renderer for tunneled playback with audioSessionId %d", audioSessionId);
            return audioSessionId;
        }

        PlayerDLog.warnf("Configuring renderer for non-tunneled playback,failed to get audio manager service");

        return null;
    }

    /**
     * Construct the MediaPipeline tasks to run. The audio pipeline has a PipelineTaskType.DRAIN and a
     * PipelineTaskType.FEED task, and the video pipeline has a PipelineTaskType.FEED task. For non-tunneled
     * playback, the video pipeline also has a PipelineTaskType.DRAIN task.
     *
     * @param videoMediaPipeline Instance of video media pipeline
     * @param audioMediaPipeline Instance of audio media pipeline
     * @return Array of PipelineTasks
     */
    ImmutableList<PipelineTask> constructMediaPipelineTasks(@Nonnull final MediaPipeline videoMediaPipeline,
                                                            @Nonnull final MediaPipeline audioMediaPipeline,
                                                            final boolean isTunneledPlayback) {

        // Audio drain, audio feed, video feed, then video drain only when not tunneled: three
        // tasks in tunneled mode, four otherwise.
        final ImmutableList.Builder<PipelineTask> pipelineTaskBuilder = new ImmutableList.Builder<>();
        pipelineTaskBuilder.add(new PipelineTask(audioMediaPipeline, PipelineTaskType.DRAIN));
        pipelineTaskBuilder.add(new PipelineTask(audioMediaPipeline, PipelineTaskType.FEED));
        pipelineTaskBuilder.add(new PipelineTask(videoMediaPipeline, PipelineTaskType.FEED));

        if (isTunneledPlayback) {
            PlayerDLog.logf("TunnelMode has 3 pipelineTasks: audioFeed, audioDrain, videoFeed");
        } else {
            pipelineTaskBuilder.add(new PipelineTask(videoMediaPipeline, PipelineTaskType.DRAIN));
        }

        return pipelineTaskBuilder.build();
    }

    @Override
    public void setHdrStatus(final boolean hdrStatus) {
        final MediaTrackData mediaTrackData = mTracks.get(SampleType.VIDEO_SAMPLE);
        // HDR status is forwarded only when the video config enabled HDR and a video track exists.
        if (mIsHdrEnabled && mediaTrackData != null) {
            mediaTrackData.mPipeline.setHdrStatus(hdrStatus);
        }
    }

    /**
     * Retrives diagnostic info from underlying mediapipelines implementations.
     *
     * @return string representaton of diagnostic info.
     */
    @Override
    @Nonnull
    public String getRendererDiagnosticInfo() {
        final JSONArray jsonArray = new JSONArray();
        // One codec-info entry per configured track, then the mode object and the DRM object.
        for (final MediaTrackData audioMediaTrackData : mTracks.values()) {
            jsonArray.put(audioMediaTrackData.mPipeline.getCodecInfo());
        }
        jsonArray.put(getModeInfo());
        jsonArray.put(getDrmInfo());

        return jsonArray.toString();
    }

    @Override
    @Nonnull
    public String getRendererDebugInfo() {
        // Empty until configureCodecs has created the pipeline context.
        if (mMediaPipelineContext == null) {
            return "";
        }
        return mMediaPipelineContext.getRendererDebugTracker().getRendererDebugInfo();
    }

    /**
     * Sets volume output level for the {@link MediaCodec}
     * renderer instantiated for {@link SampleType#AUDIO_SAMPLE}.
     *
     * @param volumeGain volume gain value to apply to the output of the {@link MediaCodec}
     */
    @Override
    public void setVolume(final float volumeGain) {
        // Zero is allowed and mutes. The gain is stored so resume() applies it again after
        // reconfiguring audio.
        Preconditions.checkArgument(volumeGain >= 0.0f, "volume gain cannot be negative.");
        PlayerDLog.logf("%s setVolume: %s", getDecoratedLogTag(), volumeGain);
        this.mVolumeGain = volumeGain;
        final MediaTrackData trackData = mTracks.get(SampleType.AUDIO_SAMPLE);
        if (trackData != null) {
            trackData.mPipeline.setVolume(volumeGain);
        }
    }

    @Override
    public void setPlaybackSpeed(final float playbackSpeed) {
        Preconditions.checkArgument(playbackSpeed > 0, "Playback speed must be positive.");
        PlayerDLog.logf("%s setPlaybackSpeed: %s", getDecoratedLogTag(), playbackSpeed);

        for (final MediaTrackData trackData : mTracks.values()) {
            trackData.mPipeline.setPlaybackSpeed(playbackSpeed);
        }
    }

    /**
     *
     * @return renderer mode
     */
    @Nonnull
    private JSONObject getModeInfo() {
        final JSONObject info = new JSONObject();
        try {
            // The reported mode reflects the video pipeline only, and this assumes configureCodecs
            // has run.
            final MediaTrackData videoMediaTrackData = mTracks.get(SampleType.VIDEO_SAMPLE);
            info.put("mode", videoMediaTrackData.mPipeline.isAsynchronous() ? "ASYNC" : "SYNC");
        } catch (final JSONException e) {
            PlayerDLog.warnf("Unable to format JSON at MediaCodecRenderer.getModeInfo");
        }
        return info;
    }

    /**
     *
     * @return drm info
     */
    @Nonnull
    private JSONObject getDrmInfo() {
        final JSONObject info = new JSONObject();
        try {
            // The object has one key, the scheme name, whose value is the security level name.
            final String scheme = mDrmFramework.getCurrentDrmScheme().name();
            info.put(scheme, mDrmFramework.getDrmSecurityLevel().name());
        } catch (final JSONException e) {
            PlayerDLog.warnf("Unable to format JSON at MediaCodecRenderer.getDrmInfo");
        }
        return info;
    }

    /**
     * Returns a formatted string for the given byte array.
     * This will encode given key id data into Base64 format.
     *
     * @param keyId Arbitrary key id
     * @return Formatted byte array
     */
    @Nonnull
    private String toBase64(@Nullable final byte[] keyId) {
        // Absent keys are logged as the text "null".
        if (keyId == null) {
            return "null";
        }
        return Base64.encodeToString(keyId, Base64.NO_WRAP);
    }

    /**
     * Configures DRM decryption for this {@link MediaCodecRenderer}
     * consuming encrypted media tracks.
     *
     * @param encryptionInitData initialization data that is required for the
     *                           current {@link DrmSession}
     * @param cachedVideoDrmKey  cached key id for video stream asset
     * @param cachedAudioDrmKey  cached key id for audio stream asset
     * @param offlineDrmKeyId    offline key id for this media
     * @param drmScheme          Scheme of the current ContentProtection
     * @throws PlaybackException exception thrown if error configuring the DRM session
     */
    @Override
    public void configureDecryption(
            final byte[] encryptionInitData,
            @Nullable final byte[] cachedVideoDrmKey,
            @Nullable final byte[] cachedAudioDrmKey,
            @Nullable final String offlineDrmKeyId,
            @Nonnull final DrmScheme drmScheme) throws PlaybackException {
        Preconditions.checkNotNull(encryptionInitData, "encryptionInitData");
        PlayerDLog.logf("%s configureDecryption init: %s, videoKeyId: %s, audioKeyId: %s, offlineKeyId: %s, drmScheme:%s",
              getDecoratedLogTag(), toBase64(encryptionInitData), toBase64(cachedVideoDrmKey), toBase64(cachedAudioDrmKey),
              offlineDrmKeyId, drmScheme);

        // Licensing failures are rethrown as PlaybackException. The session is kept for the
        // pipeline configure calls in resume and surface restarts.
        try {
            mDrmCryptoSession = mDrmFramework.openDrmCryptoSession(
                    encryptionInitData,
                    cachedVideoDrmKey,
                    cachedAudioDrmKey,
                    offlineDrmKeyId,
                    drmScheme);
        } catch (final DrmLicensingException drmException) {
            throw new PlaybackException(drmException);
        }
    }

    @Override
    public void configureOutputDisplay(@Nonnull final VideoRenderingSettings settings)
        throws PlaybackException {
        synchronized (mMutex) {
            PlayerDLog.logf("%s configureOutputDisplay %s", getDecoratedLogTag(), settings);

            // The renderer is paused around the surface change and resumed afterwards. pause and
            // resume also lock mMutex, which is reentrant here. If anything below throws, the
            // renderer stays paused.
            final boolean wasRunning = mIsRunning;
            if(wasRunning) {
                PlayerDLog.logf("%s configureOutputDisplay pausing renderer", getDecoratedLogTag());
                pause();
            }
            // Reported on every call, before settings are validated.
            reportTunnelMode();
            Preconditions.checkNotNull(settings, "settings");
            mIsVideoTrackRecreationEnabled = settings.isVideoTrackRecreationEnabled();
            final SurfaceHandlingMode mode = Preconditions.checkNotNull(settings.getSurfaceHandlingMode(), "mode");
            // Cleanup existing surface if it exists
            final boolean surfaceExists = cleanupExistingSurface(mode);

            switch (mode) {
                case AUDIO_ONLY:
                    PlayerDLog.logf("%s configureOutputDisplay no-op for audio only mode", getDecoratedLogTag());
                    break;
                case CREATE:
                    final boolean isSurfaceCreated = createNewSurfaceAndInitializeUpscaler(settings);
                    // A restart is needed only when a surface was torn down or a display was
                    // configured before. On first creation the surface is bound when resume()
                    // configures the video pipeline.
                    if (surfaceExists || mIsOutputDisplayConfiguredOnce) {
                        // restart video pipeline to bind the new surface to codec as a part
                        // of restarting.
                        PlayerDLog.logf("%s configureOutputDisplay restarting pipeline with new surface %s", getDecoratedLogTag(), mSurfaceReference.get());
                        restartVideoPipelineWithNewSurface(mSurfaceReference.get());
                    }
                    // Stays false when creation was suppressed by render-first-frame-and-halt, so
                    // the next CREATE does not restart a pipeline that never had a surface.
                    mIsOutputDisplayConfiguredOnce = isSurfaceCreated;
                    break;
                case ATTACH:
                    final Surface surface = Preconditions.checkNotNull(settings.getSurface(), "Nonnull surface must be provided in ATTACH mode");
                    // An invalid surface is rejected before it is stored, so mSurfaceReference
                    // keeps null from the cleanup above.
                    if (!surface.isValid()) {
                        throw new PlaybackException(
                            PlaybackException.PlaybackError.RENDERER_INITIALIZE_INVALID_SURFACE, "MediaCodecRenderer: Provided surface is not valid!");
                    }
                    mSurfaceReference.set(surface);
                    if (surfaceExists || mIsOutputDisplayConfiguredOnce) {
                                PlayerDLog.logf("%s configureOutputDisplay restarting pipeline with new surface %s", getDecoratedLogTag(), mSurfaceReference.get());
                        restartVideoPipelineWithNewSurface(mSurfaceReference.get());
                    }
                    mIsOutputDisplayConfiguredOnce = true;
                    break;
                default:
                    throw new PlaybackException(String.format(Locale.US, "Unknown surface handling mode %s", mode));
            }

            if(wasRunning) {
                PlayerDLog.logf("%s configureOutputDisplay resuming renderer", getDecoratedLogTag());
                resume();
            }
        }
    }

    /**
     * After this, with no surface referenced, the next CREATE or ATTACH does not restart the video
     * pipeline.
     */
    void resetOutputDisplayConfigured() {
        mIsOutputDisplayConfiguredOnce = false;
        mSurfaceReference.set(null);
    }

    private void reportTunnelMode() {
        final ImmutableMap<String, String> metrics =
                ImmutableMap.of("tunnelModeEnabled", mIsTunneledPlayback ? "true" : "false");
        // The queue is not null-checked in the constructor, so reporting is skipped without one.
        if (mMediaEventQueue != null) {
            AloysiusCustomMetadataEvent event = new AloysiusCustomMetadataEvent(metrics);
            mMediaEventQueue.add(event);
        }
    }

    private void createDummySurface() {
        // A placeholder is made only once, only without an upscaler, only for non-tunneled
        // playback and only while a real surface is still referenced. When any condition fails,
        // mDummySurface stays null and callers fall back to stopping or flagging the pipeline.
        if (mIsDummyVideoSurfaceEnabled && mDummySurface == null && mUpscaler == null && mSurfaceReference.get() != null && !mIsTunneledPlayback) {
            try {
                Stopwatch stopwatch = Stopwatch.createStarted();
                // A secure placeholder is requested only for encrypted content at LEVEL_1, SL_2000
                // or SL_3000. Other levels get a non-secure one.
                mDummySurface = PlaceholderSurface.newInstanceV17(mContext.getAppContext(), mIsEncrypted
                        && (mDrmFramework.getDrmSecurityLevel() == DrmSecurityLevel.LEVEL_1
                                || mDrmFramework.getDrmSecurityLevel() == DrmSecurityLevel.SL_2000
                                || mDrmFramework.getDrmSecurityLevel() == DrmSecurityLevel.SL_3000));
                PlayerDLog.logf("%s created dummy surface %s took %s ms", getDecoratedLogTag(), mDummySurface, stopwatch.elapsed(TimeUnit.MILLISECONDS));
            } catch (Exception exception) {
                // Failure is only logged. mDummySurface stays null, so callers take their
                // no-placeholder path.
                PlayerDLog.errorf("%s failed to create dummy surface %s", getDecoratedLogTag(), exception);
            }
        }
    }

    private boolean cleanupExistingSurface(@Nonnull final SurfaceHandlingMode mode) {
        synchronized (mMutex) {
            // AUDIO_ONLY always tears down, even when no surface exists. Other modes tear down
            // only an existing surface. The return value tells the caller whether a teardown
            // happened.
            if (mode == SurfaceHandlingMode.AUDIO_ONLY || mSurfaceReference.get() != null) {
                PlayerDLog.logf("%s cleanupExistingSurface stopping video pipeline and set surface to null", getDecoratedLogTag());

                // This must run before mSurfaceReference is cleared. createDummySurface only
                // builds a placeholder while a real surface is still referenced, so clearing first
                // would always force the slower StopVideoPipelineTask path.
                stopVideoPipeline();
                // stop and dispose old surface.
                mSurfaceCreator.unregisterListener();
                // The old creator is discarded and replaced, so later createAsync, setDimensions
                // and setVideoRegion calls go to a fresh instance.
                mSurfaceCreator.destroy();
                mSurfaceReference.set(null);
                // Replace with a fresh surface creator.
                mSurfaceCreator = new AndroidVideoSurface(mContext.getAppContext());
                return true;
            } else {
                PlayerDLog.logf("%s cleanupExistingSurface no-op. mode: %s, existingSurface: %s", getDecoratedLogTag(), mode, mSurfaceReference.get());
                return false;
            }
        }
    }

    private boolean createNewSurfaceAndInitializeUpscaler(@Nonnull final VideoRenderingSettings settings) throws PlaybackException {

        synchronized (mMutex) {
            Preconditions.checkState(
                    settings.getSurfaceHandlingMode() == SurfaceHandlingMode.CREATE,
                    "Only CREATE mode can be be used to create a surface");

            mParentViewGroup = settings.getParentView();

            // The check runs before any listener is added or creation is started.
            if (mParentViewGroup == null) {
                throw new PlaybackException(
                        PlaybackException.PlaybackError.RENDERER_INITIALIZE_PARENT_VIEWGROUP_VISIBILITY_GONE,
                        "MediaCodecRenderer: Nonnull parentView must be provided in CREATE mode!");
            }

            // A new layout listener is added on each CREATE; dispose removes only the latest one.
            if (mIsDynamicVideoSurfaceResizeEnabled) {
                mZoomCalculator.setParentLayoutOverride(mParentViewGroup);
                mVideoRegionUpdater = new VideoRegionUpdater();
                mParentViewGroup.addOnLayoutChangeListener(mVideoRegionUpdater);
            }

            // The cancel flag is reset for each new creation, so a cancelSurfaceCreation call made
            // before this point is discarded. The latch is recreated here, and
            // cancelSurfaceCreation reads it from another thread.
            mIsSurfaceCreationCancelled.set(false);
            mSurfaceLatch = new CountDownLatch(1);
            mSurfaceCreator.createAsync(mParentViewGroup,
                    new SurfaceCreationListener(mSurfaceLatch, mSurfaceReference),
                    settings.isMediaOverlay(),
                    settings.getSystemUIFlags(),
                    mUpscaler != null);

            try {
                // await also returns true when cancelSurfaceCreation counts the latch down or
                // onDestroyed fires before creation. In both cases the surface is still null; a
                // cancellation with the non-fatal flag reports the termination error, otherwise
                // the check below reports RENDERER_INITIALIZE_FAILED.
                if (!mSurfaceLatch.await(mSurfaceCreationTimeout.getTotalMilliseconds(), TimeUnit.MILLISECONDS)) {
                    // Reads mMediaPipelineContext, so a CREATE that times out relies on
                    // configureCodecs having run first. Returning false leaves the renderer
                    // without a surface and leaves mIsOutputDisplayConfiguredOnce false.
                    if (mMediaPipelineContext.isRenderFirstFrameAndHaltEnabled()) {
                        PlayerDLog.warnf("%s suppressing surface creation timeout as renderFirstFrameAndHalt is enabled",
                                getDecoratedLogTag());
                        return false;
                    }

                    if (mShouldThrowNonFatalOnCancelSurfaceCreation && mIsSurfaceCreationCancelled.get()) {
                        PlayerDLog.warnf("MediaCodecRenderer: Playback terminated before video surface creation process finished!");
                        throw new PlaybackException(
                            PlaybackException.PlaybackError.RENDERER_PLAYBACK_TERMINATED_BEFORE_SURFACE_CREATION_COMPLETE,
                            "MediaCodecRenderer: Playback terminated before video surface creation process finished!");
                    }

                    // If this returns without throwing, the null check below still fails unless
                    // the surface arrived in the meantime.
                    mSurfaceCreator.throwOnSurfaceCreationTimeout(mParentViewGroup);
                } else if (mShouldThrowNonFatalOnCancelSurfaceCreation && mIsSurfaceCreationCancelled.get()
                        && mSurfaceReference.get() == null) {
                    PlayerDLog.warnf("MediaCodecRenderer: Playback terminated before video surface creation process finished!");
                    throw new PlaybackException(
                        PlaybackException.PlaybackError.RENDERER_PLAYBACK_TERMINATED_BEFORE_SURFACE_CREATION_COMPLETE,
                        "MediaCodecRenderer: Playback terminated before video surface creation process finished!");
                }

            } catch (final InterruptedException interruptedException) {
                throw new PlaybackException(
                        PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED,
                        "MediaCodecRenderer: Create SurfaceView was interrupted!");
            }

            final Surface surface = mSurfaceReference.get();
            if (surface == null) {
                throw new PlaybackException(
                        PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED,
                            String.format("MediaCodecRenderer: Failed to create surface within %s seconds!", mSurfaceCreationTimeout));

            } else if (!surface.isValid()) {
                throw new PlaybackException(
                        PlaybackException.PlaybackError.RENDERER_INITIALIZE_INVALID_SURFACE,
                        "MediaCodecRenderer: Surface is not valid!");
            }
            // Initialize upscaler if enabled
            if (mUpscaler != null) {
                SurfaceView surfaceView = mSurfaceCreator.getSurfaceView();
                if (surfaceView == null) {
                    throw new PlaybackException(PlaybackException.PlaybackError.UPSCALER_INITIALIZE_NULL_SURFACE,
                            "Playback surface was null when initializing upscaler");
                }

                // The upscaler is initialized only after a valid surface exists, because it needs
                // the SurfaceView.
                mUpscaler.initialize(mVideoConfig.getMaxFrameRate(), surfaceView);
            }

            if (mFeatureFlagsReporterEnabled &&
                mRex.getAloysiusFeatureFlagsReporter() != null) {
                mRex.getAloysiusFeatureFlagsReporter().reportUpscalerStatus(mUpscaler != null);
            }

            // The requested zoom level is applied to the new surface right away.
            mCurrentZoomLevel = settings.getPlaybackZoomLevel();
            final VideoRegion videoRegion = mZoomCalculator.getVideoRegion(mCurrentZoomLevel);
            onVideoRegionChanged(videoRegion);

            PlayerDLog.logf("%s created new surface: %s", getDecoratedLogTag(), surface);
            return true;
        }
    }

    // Tries to restart the video pipeline including reconfiguring the decoder with the new surface.
    // This is called when the new surface received from surface creation/recreation
    public void restartVideoPipelineWithNewSurface(@Nonnull final Surface surface) {
        // A no-op unless video track recreation and hot swap are both enabled.
        if (mIsVideoTrackRecreationEnabled && mIsVideoSurfaceHotSwapSupported) {
		   PlayerDLog.logf("%s restartVideoPipelineWithNewSurface surface: %s", getDecoratedLogTag(), mSurfaceReference.get());
            // With a placeholder surface in place the codec was never torn down. Switching its
            // output surface back is enough, and no pause or seek is needed.
            if (mDummySurface != null) {
                setVideoCodecOutputSurface(surface);
            } else {
                final RestartVideoPipelineTask restartVideoPipelineTask = new RestartVideoPipelineTask(surface);
                // Delegated only when called on the main thread and the flag is on. When
                // delegated, the task waits on mMutex, so it runs after the caller's synchronized
                // block ends. In configureOutputDisplay that is after resume() has already run.
                if (shouldDelegateSurfaceCallbacksToBackgroundThread()) {
                    mSurfaceCallbackExecutor.execute(restartVideoPipelineTask);
                } else {
                    restartVideoPipelineTask.run();
                }
            }
        }
    }

    public void stopVideoPipeline() {
        // The same two flags gate the stop path; without them the codec keeps its surface.
        if (mIsVideoTrackRecreationEnabled && mIsVideoSurfaceHotSwapSupported) {
            createDummySurface();
            // When a placeholder exists the codec keeps decoding into it and the video pipeline
            // stays active. Otherwise the pipeline is sidelined by StopVideoPipelineTask.
            if (mDummySurface != null) {
                setVideoCodecOutputSurface(mDummySurface);
            } else {
                // Stop the video pipeline, on a background thread when called from the main thread.
                final StopVideoPipelineTask stopVideoRendererTask = new StopVideoPipelineTask();
                if (shouldDelegateSurfaceCallbacksToBackgroundThread()) {
                    mSurfaceCallbackExecutor.execute(stopVideoRendererTask);
                } else {
                    stopVideoRendererTask.run();
                }
            }
        }
    }

    private boolean shouldDelegateSurfaceCallbacksToBackgroundThread() {
        // True only on the main thread, and only when the feature is on.
        return mUseBackgroundThreadForSurfaceCallbacks && Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private long getAudioTrackRestartPositionUs() {
        synchronized (mMutex) {
            if (mIsRunning) {
                return mMediaClock.getCurrentMediaTimeUs();
            } else {
                final MediaTrackData audioMediaTrackData = mTracks.get(SampleType.AUDIO_SAMPLE);
                if (audioMediaTrackData != null && !audioMediaTrackData.mPipeline.isUnconfigured()) {
                    return audioMediaTrackData.mPipeline.getNextBufferedPresentationTimeUs();
                }
                // Used before any audio configure, or after flush or release.
                return mCachedLastMediaTimeUs;
            }
        }
    }

    /**
     * Configures and starts the audio and video pipelines and, when both pipelines are
     * synchronous, submits the pipeline tasks.
     */
    @Override
    public void resume() throws PlaybackException {
        synchronized (mMutex) {
            // Resume is idempotent while running, and the lifecycle reporter is not notified
            // again.
            if (mIsRunning) {
                return;
            }
            PlayerDLog.logf("%s resume", getDecoratedLogTag());
            try {
                if (mRendererLifecycleReporter != null) {
                    mRendererLifecycleReporter.onStart();
                }

                final MediaTrackData audioMediaTrackData = mTracks.get(SampleType.AUDIO_SAMPLE);
                if (audioMediaTrackData != null) {
                    // Audio is always configured without an upscaler. The stored volume is applied
                    // again because configure may build a fresh audio output.
                    audioMediaTrackData.mPipeline.configure(audioMediaTrackData.mFormat,
                                                            mSurfaceReference.get(),
                                                            mDrmCryptoSession,
                                                            null);
                    audioMediaTrackData.mPipeline.setVolume(mVolumeGain);
                }

                final MediaTrackData videoMediaTrackData = mTracks.get(SampleType.VIDEO_SAMPLE);
                if (videoMediaTrackData != null) {
                    final Surface surface = mSurfaceReference.get();
                    // Without a valid surface the video pipeline is not configured, but it is
                    // still started below.
                    if (surface != null &&
                            surface.isValid()) {
                        videoMediaTrackData.mPipeline.configure(videoMediaTrackData.mFormat,
                                mSurfaceReference.get(),
                                mDrmCryptoSession,
                                mUpscaler);
                    } else {
                        PlayerDLog.warnf("%s skipping configuring video track as surface: %s, is null or invalid", getDecoratedLogTag(), surface);
                    }
                }

                long startPositionUs = Long.MAX_VALUE;
                if (audioMediaTrackData != null) {
                    final TimeSource timeSource = audioMediaTrackData.mPipeline.getTimeSource();
                    // The audio time source is bound only while the clock is stopped, so pause and
                    // resume keep the running clock. flush() stops the clock, so the next resume
                    // binds it again.
                    if (timeSource != null && !mMediaClock.isStarted()) {
                        mMediaClock.setTimeSource(timeSource);
                    }

                    // The audio pipeline's next buffered time decides the start position whenever
                    // an audio track exists.
                    startPositionUs = audioMediaTrackData.mPipeline.getNextBufferedPresentationTimeUs();
                } else {
                    // Without audio, the earliest track wins. With no tracks at all, the start
                    // position stays Long.MAX_VALUE.
                    for (final MediaTrackData trackData : mTracks.values()) {
                        startPositionUs = Math.min(startPositionUs, trackData.mPipeline.getNextBufferedPresentationTimeUs());
                    }
                }

                // The clock starts only once. A resume after pause continues from the paused media
                // time rather than the buffered position.
                if (!mMediaClock.isStarted()) {
                    mMediaClock.start(startPositionUs);
                }

                if (audioMediaTrackData != null) {
                    audioMediaTrackData.mPipeline.start();
                }
                if (videoMediaTrackData != null) {
                    videoMediaTrackData.mPipeline.start();
                }

                // Set before the tasks are submitted because PipelineTask.call loops only while
                // mIsRunning is true. Tasks submitted earlier would return at once.
                mIsRunning = true;

                if (arePipelinesSynchronous()) {
                    // Safe to clear because the last pause waited for every earlier future to
                    // complete.
                    for (List<Future<Void>> futureList : mPipelineTaskFuturesMap.values()) {
                        futureList.clear();
                    }
                    for (final PipelineTask pipelineTask : mPipelineTasks) {
                        mPipelineTaskFuturesMap.get(pipelineTask.getSampleType()).add(mExecutor.submit(pipelineTask));
                    }
                }
            } catch (final PlaybackException playbackException) {
                // A failure before mIsRunning is set leaves the renderer stopped. The lifecycle
                // reporter is told before the exception propagates.
                if (mRendererLifecycleReporter != null){
                    mRendererLifecycleReporter.onError();
                }
                throw playbackException;
            }
        }
    }

    @Override
    public void setRenderFirstFrameAndHalt(final boolean enable) throws PlaybackException {
        synchronized (mMutex) {
            // Only enabling is refused while running; disabling is always allowed. This requires
            // configureCodecs to have set mMediaPipelineContext.
            if (mIsRunning && enable) {
                throw new PlaybackException("Render first frame and halt mode must be enabled before starting the renderer");
            }
            PlayerDLog.logf("%s: set render first frame and halt mode to: %s", getDecoratedLogTag(), enable);
            mMediaPipelineContext.setRenderFirstFrameAndHalt(enable);
        }
    }

    @Override
    public void pause() {
        synchronized (mMutex) {
            PlayerDLog.logf("%s pause", getDecoratedLogTag());
            // The clock is sampled only while running, so repeated pauses keep the time from the
            // first one.
            if (mIsRunning) {
                // Accumulate last rendered media time stamp.
                mCachedLastMediaTimeUs = mMediaClock.getCurrentMediaTimeUs();
            }
            // Cleared before waiting on the futures so every PipelineTask loop sees it and
            // returns. The get() calls below have no timeout, so a task that never returns from
            // executePipelineTask blocks pause, and everything holding mMutex, indefinitely.
            mIsRunning = false;

            if (arePipelinesSynchronous()) {
                // Wait for all of the pipeline tasks to finish
                try {
                    for (final List<Future<Void>> audioVideoPipeLineFutureList : mPipelineTaskFuturesMap.values()) {
                        for (final Future<Void> pipeLineFuture : audioVideoPipeLineFutureList) {
                            pipeLineFuture.get();
                        }
                    }

                } catch (final InterruptedException | ExecutionException exc) {
                    PlayerDLog.warnf("Unexpected exception waiting for pipeline task to finish: %s", exc);
                }
            }

            // Pipelines are stopped only after the synchronous tasks have returned, so stop never
            // overlaps a running executePipelineTask.
            for (final MediaTrackData trackData : mTracks.values()) {
                trackData.mPipeline.stop();
            }
        }
    }

    /**
     * Queries both of the {@link MediaPipeline}s contained within all {@link MediaTrackData}s and
     * determines whether the audio track has reached its end of stream output and whether the
     * video track has also reached its end of stream output.
     *
     * @return a {@code boolean} indicating whether all tracks have been consumed and subsequently rendered
     */
    @Override
    public boolean haveStreamsReachedEnd() {
        // Expects configureCodecs to have run. Video end of stream is ignored for tunneled
        // playback or while the video pipeline is sidelined.
        final MediaTrackData mediaTrackDataAudio = mTracks.get(SampleType.AUDIO_SAMPLE);
        final boolean audioRenderedEndOfStream = mediaTrackDataAudio.mPipeline.hasRenderedEndOfStream();
        return audioRenderedEndOfStream &&
                (mIsTunneledPlayback
                        || mIsVideoPipelineInactive
                        || mTracks.get(SampleType.VIDEO_SAMPLE).mPipeline.hasRenderedEndOfStream());
    }

    @Override
    public void cancelSurfaceCreation() {
        // With cancellation disabled, even the flag is left untouched.
        if (!mIsSurfaceCreationCancellationEnabled) {
            return;
        }

        mIsSurfaceCreationCancelled.set(true);
        final CountDownLatch surfaceLatch = mSurfaceLatch;

        // Nothing to release when creation has not started or has already finished.
        if (surfaceLatch == null || surfaceLatch.getCount() == 0L) {
            return;
        }

        PlayerDLog.logf("%s cancelSurfaceCreation() counting down on latch", getDecoratedLogTag());
        surfaceLatch.countDown();
    }

    /**
     * Flushes any remnant data held by the pipelines and buffers of this renderer.
     */
    @Override
    public void flush() throws PlaybackException {
        // The renderer stays paused after a flush. Stopping the clock makes the next resume
        // restart it at the buffered position.
        synchronized(mMutex) {
            PlayerDLog.logf("%s flush", getDecoratedLogTag());

            // Temporarily pause the renderer so the media clock stops processing frames
            pause();

            // Reset the state of the media clock without changing the underlying clock
            mMediaClock.stop();

            // Flush any remnant data held by each track's pipeline and buffer
            for (final MediaTrackData mediaTrackData : mTracks.values()) {
                // Each pipeline is flushed before its buffer.
                mediaTrackData.mPipeline.flush();
                mediaTrackData.mBuffer.flush();
            }
        }
  }

  @Override
  public long getLastRenderedTimeStampInNanos() {
    // For example, 1,500,000 us becomes 1,500,000,000 ns. A paused renderer returns the time
    // cached by pause().
    final long stampInUs =
        mIsRunning ? mMediaClock.getCurrentMediaTimeUs() : mCachedLastMediaTimeUs;
    return TimeUnit.MICROSECONDS.toNanos(stampInUs);
  }

  /**
   * Pauses the renderer and releases its pipelines, buffers, DRM session and surfaces,
   * then reports upscaler metrics.
   * @param disposeMediaVal unused.
   */

  @Override
  public void dispose(final boolean disposeMediaVal) {
          synchronized (mMutex) {
              PlayerDLog.logf("%s dispose", getDecoratedLogTag());

              // Pausing first ensures no pipeline task is running while pipelines are released.
              pause();

              for (final MediaTrackData audioMediaTrackData : mTracks.values()) {
                  audioMediaTrackData.mPipeline.release();
                  audioMediaTrackData.mBuffer.dispose();
              }

              // Once cleared, arePipelinesSynchronous returns false, so later pause calls do not
              // wait on futures.
              mTracks.clear();
              if (mDrmCryptoSession != null) {
                  mDrmCryptoSession.release();
              }

              if(mParentViewGroup != null && mVideoRegionUpdater != null) {
                  mParentViewGroup.removeOnLayoutChangeListener(mVideoRegionUpdater);
                  mParentViewGroup = null;
              }

              // Set before the surface creator is destroyed, so any onDestroyed callback that
              // arrives afterwards takes the plain branch in SurfaceCreationListener (clear the
              // reference, count down) instead of the mid-stream handling. It also tells
              // mVideoBufferConsumer to shut down its executor on its next tick.
              mIsDisposed = true;
              // disposing associated surface creator.
              mSurfaceCreator.destroy();

              if (mDummySurface != null) {
                  PlayerDLog.logf("%s release dummy surface %s", getDecoratedLogTag(), mDummySurface);
                  mDummySurface.release();
              }
              // Report upscaler status and stats (if we have any) to PMET
              final UpscalerStatus upscalerStatus = mUpscalerDiagnostics.getUpscalerStatus();
              // Only report upscaler status if it was attempted, eg is not disabled by config
              if (upscalerStatus != UpscalerStatus.DISABLED_BY_CONFIG) {
                  mPmetMetricReporter.reportUpscalerStatusMetric(upscalerStatus);
              }

              // Local copy so the null check and the use below read the same reference.
              final ReportingCapableUpscaler upscaler = mUpscaler;
              if (upscaler != null) {
                  final UpscalerStatistics statistics = upscaler.getUpscalerStatistics();
              // Only report upscaler data to PMET if upscaling was actually performed
                  if (statistics.getRenderedFrameCount() > 0) {
                      reportUpscalerStatistics(statistics);

                      if (Framework.isDebugConfigurationEnabled()) {
                          QAUpscalerDataLogger.INSTANCE.onEveryUpscalerInstance(mUpscaler);
                      }
                  }
              }

              // Only the pipeline executor is shut down here.
              mExecutor.shutdown();
          }
    }

    /**
     * Feeds a {@link SampleHolder} instance into the corresponding input
     * buffer of the {@link MediaCodec} feeder of the input {@link SampleType}.
     *
     * @param sampleHolder {@link SampleHolder} instance corresponding to a
     *                                    single elementary stream sample
     */
    @Override
    public void submitSample(final SampleHolder sampleHolder) throws PlaybackException {

        // Samples for a type with no track are dropped silently.
        final MediaTrackData mediaTrackData = mTracks.get(sampleHolder.getType());
        if (mediaTrackData != null) {
            // Transmit the {@link SampleHolder} instance to the corresponding {@link MediaPipeline}
            mediaTrackData.mBuffer.submitSample(sampleHolder);
            // Only the first video sample's duration is kept. Nanoseconds are truncated to
            // milliseconds, so 41,708,333 ns becomes 41 ms.
            if (sampleHolder.getType() == SampleType.VIDEO_SAMPLE && mVideoSampleDurationMillis == null) {
                mVideoSampleDurationMillis = TimeUnit.NANOSECONDS.toMillis(sampleHolder.getDuration());
            }
        }
    }

    @Override
    public long getLastTimeStampPassedToRendererInNanos(final SampleType sampleType) {
        final MediaTrackData mediaTrackData = mTracks.get(sampleType);
        if (mediaTrackData == null) {
            return 0;
        }
        // Negative timestamps and missing tracks both report 0.
        return Math.max(mediaTrackData.mBuffer.getLastSubmittedTimeInNanos(), 0);
    }

    @Nullable
    @Override
    public SampleType getRequiredNextSampleType() {
        final boolean spaceForAudioSamples = hasSpaceForMoreSamples(SampleType.AUDIO_SAMPLE);
        final boolean spaceForVideoSamples = hasSpaceForMoreSamples(SampleType.VIDEO_SAMPLE);

        // Null means neither track can take more samples; a track without space is never
        // requested.
        if (!spaceForAudioSamples && !spaceForVideoSamples) {
            return null;
        }

        if (!spaceForAudioSamples) {
            return SampleType.VIDEO_SAMPLE;
        }

        if (!spaceForVideoSamples) {
            return SampleType.AUDIO_SAMPLE;
        }

        // Both have space, so the track that is further behind is requested and ties go to audio.
        // For example, 10 s of audio and 12 s of video buffered asks for audio.
        if (mUseRawBufferedDurationInMediaSource) {
            long remainingAudioDurationInMicroSeconds = getBufferedTimeUs(SampleType.AUDIO_SAMPLE);
            long remainingVideoDurationInMicroSeconds = getBufferedTimeUs(SampleType.VIDEO_SAMPLE);

            if (remainingAudioDurationInMicroSeconds <= remainingVideoDurationInMicroSeconds) {
                return SampleType.AUDIO_SAMPLE;
            } else {
                return SampleType.VIDEO_SAMPLE;
            }

        } else {
            final long lastAudioSubmittedTimeInNanos = getLastTimeStampPassedToRendererInNanos(SampleType.AUDIO_SAMPLE);
            final long lastVideoSubmittedTimeInNanos =
                    getLastTimeStampPassedToRendererInNanos(SampleType.VIDEO_SAMPLE);

            // Compares last submitted timestamps instead of buffered duration; an equal time again
            // picks audio.
            if (lastAudioSubmittedTimeInNanos <= lastVideoSubmittedTimeInNanos) {
                return SampleType.AUDIO_SAMPLE;
            } else {
                return SampleType.VIDEO_SAMPLE;
            }
        }
    }

    private long getBufferedTimeUs(@Nonnull final SampleType sampleType) {

        final MediaTrackData mediaTrackData = mTracks.get(sampleType);
        if (mediaTrackData == null) {
            return 0;
        }
        return mediaTrackData.mBuffer.getBufferedTimeUs();
    }

    /**
     * @return whether the renderer needs more raw {@link SampleHolder} instances for initial
     *         buffering
     */
    @Override
    public boolean needsMoreSamplesToStartPlaying() {
        // The smaller of the two wins. For example, a 5 s requirement with a 2 s look-ahead starts
        // after 2 s.
        final long bufferedTimeToStartNanos =
            Math.min(mBufferedTimeRequiredToStart.getTotalNanoSeconds(),
                     mContentBufferLookAheadSize.getTotalNanoSeconds());
        return hasLessThanNeeded(bufferedTimeToStartNanos);
    }

  /**
   * @return whether the renderer needs more raw {@link SampleHolder} instances for playing (or
   *         re-buffering)
   */
  @Override
  public boolean needsMoreSamplesToContinuePlaying() {
    return hasLessThanNeeded(mBufferedTimeRequiredToContinue.getTotalNanoSeconds());
  }

    /**
     * Either track below the threshold is enough. A track at end of stream or full never counts as
     * needing more.
     */
    private boolean hasLessThanNeeded(final long thresholdInNanos) {
      return hasSpaceForMoreAndLessThanNeededSamples(SampleType.AUDIO_SAMPLE, thresholdInNanos) ||
             hasSpaceForMoreAndLessThanNeededSamples(SampleType.VIDEO_SAMPLE, thresholdInNanos);
    }

    private boolean hasSpaceForMoreAndLessThanNeededSamples(
            final SampleType sampleType,
            final long thresholdInNanoseconds
    ) {
        // The capacity check comes first, so the track is known to exist before its buffer is
        // read. The threshold is truncated to microseconds.
        return hasSpaceForMoreSamples(sampleType) &&
            mTracks.get(sampleType).mBuffer.getBufferedTimeUs() < TimeUnit.NANOSECONDS.toMicros(thresholdInNanoseconds);
    }

    /**
     * Checks whether the track of the given type has not read its end of stream and
     * its {@link MediaSource} has capacity for more samples.
     *
     * @param sampleType {@link SampleType} of {@link SampleHolder} being consumed
     * @return true or false depending on whether this renderer (and the track for which this instance
     * controls playback) is hungry for samples
     */
    @Override
    public boolean hasSpaceForMoreSamples(final SampleType sampleType) {
        final MediaTrackData trackData = mTracks.get(sampleType);
        if (trackData == null) {
            return false;
        }

        final MediaSource mediaSource = trackData.mBuffer;

        return !mediaSource.hasReadEndOfStream() && mediaSource.hasCapacityForMoreSamples();
    }

    @Override
    public int getBitrate(final SampleType sampleType) {
        final MediaTrackData trackData = mTracks.get(sampleType);
        // A sidelined video pipeline reports bitrate 0.
        if (trackData != null && (trackData.mPipeline.isAudioPipeline() || !mIsVideoPipelineInactive)) {
            return trackData.mPipeline.getLastDecodedSampleBitrate();
        }

        return 0;
    }

    /**
     * Sets the view zoom and zoom level. This in essence calibrates the existing video region to a
     * smaller portion of the video surface.
     * @param playbackZoomLevel the {@link PlaybackZoomLevel} at which to set zoom
     * @param animate should the transformation of the video surface be animated
     */
    @Override
    public void setZoomLevel(final PlaybackZoomLevel playbackZoomLevel, final boolean animate) throws PlaybackException {
        PlayerDLog.logf("%s setZoomLevel to %s with ratio %s", getDecoratedLogTag(), playbackZoomLevel.getZoomLevel(), playbackZoomLevel.getZoomRatio());

        // The region is computed and applied before the new level is stored.
        final VideoRegion videoRegion = mZoomCalculator.getVideoRegion(playbackZoomLevel);
        onVideoRegionChanged(videoRegion);
        mCurrentZoomLevel = playbackZoomLevel;
    }

    /**
     * Method to listen on video region change and update video surface size accordingly
     *
     * @param videoRegion {@link VideoRegion} of the SurfaceView
     */
    @Override
    public void onVideoRegionChanged(@Nonnull final VideoRegion videoRegion) {
        final int width = videoRegion.getWidth();
        final int height = videoRegion.getHeight();
        // -1 marks a zero height, and the ratio is used only in the log line.
        final double aspectRatio = (height == 0 ? -1.0 : ((double)width / (double)height));

        mSurfaceCreator.setDimensions(width, height);

        mVideoRegion = videoRegion;
        PlayerDLog.logf("%s VideoRegion changed width=%d height=%d ratio=%.2f", getDecoratedLogTag(), width, height, aspectRatio);
    }

    /**
     * Returns the performance data of the video pipeline.
     * @return the {@link RendererPerformanceData}, or EMPTY_PERF_DATA if unavailable
     */
    @Nonnull
    @Override
    public RendererPerformanceData getRendererPerformanceData() {
        try {
            final MediaTrackData videoMediaTrackData = mTracks.get(SampleType.VIDEO_SAMPLE);

            if (videoMediaTrackData == null) {
                return RendererPerformanceData.EMPTY_PERF_DATA;
            }

            final MediaPipeline videoMediaPipeline = videoMediaTrackData.mPipeline;

            // Empty data is returned before configuration and while the video pipeline is
            // sidelined.
            if (videoMediaPipeline.isUnconfigured() || mIsVideoPipelineInactive) {
                return RendererPerformanceData.EMPTY_PERF_DATA;
            }

            // Simulated drops accumulate on every call and are never reset. For example, 2 per
            // call adds 6 by the third call.
            if (mIsFrameDropSimulationEnabled) {
                mSimulatedDroppedFrameAccumulatedCount += mNumSimulatedFrameDrops;
            }

            // Update upscaler diagnostics (accumulate upscaler statistics)
            if (mUpscaler != null) {
                final UpscalerStatistics statistics = mUpscaler.getUpscalerStatistics();
                mUpscalerDiagnostics.setUpscalerStatistics(statistics);
            }

            return new RendererPerformanceData(
                    videoMediaPipeline.getLastFpsSample(),
                    videoMediaPipeline.getTotalDroppedFrames() + mSimulatedDroppedFrameAccumulatedCount,
                    videoMediaPipeline.getTotalSkippedFrames(),
                    videoMediaPipeline.getLastDecodedSampleBitrate(),
                    getRendererBufferStats(),
                    mUpscalerDiagnostics);
        } catch (final Exception e) {
            // Any exception yields empty data instead of propagating.
            PlayerDLog.warnf("Failed to read renderer performance data: %s", e);
            return RendererPerformanceData.EMPTY_PERF_DATA;
        }
    }

    /**
     * Returns A/V renderer {@link Buffer}.
     * @return A/V renderer {@link Buffer}
     */
    @Nonnull
    private List<Buffer> getRendererBufferStats() {

        if (mIsRendererBufferStatsEnabled) {

            final Buffer.Builder videoBufferBuilder = new Buffer.Builder();
            videoBufferBuilder.type(Buffer.Type.Video);
            final MediaSource videoMediaSource = mTracks.get(SampleType.VIDEO_SAMPLE).mBuffer;
            // Negative values are clamped to 0, and microseconds are truncated to milliseconds.
            videoBufferBuilder.timeAvailable(
                    TimeUnit.MICROSECONDS.toMillis(Math.max(videoMediaSource.getBufferedTimeUs(), 0)));
            videoBufferBuilder.timeCapacity(
                    TimeUnit.MICROSECONDS.toMillis(Math.max(videoMediaSource.getCapacityUs(), 0)));
            videoBufferBuilder.bytesAvailable(Math.max(videoMediaSource.getBufferedBytes(), 0));
            videoBufferBuilder.bytesCapacity(Math.max(videoMediaSource.getCapacityBytes(), 0));

            final Buffer.Builder audioBufferBuilder = new Buffer.Builder();
            audioBufferBuilder.type(Buffer.Type.Audio);
            final MediaSource audioMediaSource = mTracks.get(SampleType.AUDIO_SAMPLE).mBuffer;
            audioBufferBuilder.timeAvailable(
                    TimeUnit.MICROSECONDS.toMillis(Math.max(audioMediaSource.getBufferedTimeUs(), 0)));
            audioBufferBuilder.timeCapacity(
                    TimeUnit.MICROSECONDS.toMillis(Math.max(audioMediaSource.getCapacityUs(), 0)));
            audioBufferBuilder.bytesAvailable(Math.max(audioMediaSource.getBufferedBytes(), 0));
            audioBufferBuilder.bytesCapacity(Math.max(audioMediaSource.getCapacityBytes(), 0));

            // Video comes first, then audio.
            return ImmutableList.of(videoBufferBuilder.build(), audioBufferBuilder.build());
        }
        return ImmutableList.of();
    }

    private boolean arePipelinesSynchronous() {
        // False when no tracks exist, before configuration and after dispose.
        return !mTracks.isEmpty()
          && !mTracks.get(SampleType.AUDIO_SAMPLE).mPipeline.isAsynchronous()
          && !mTracks.get(SampleType.VIDEO_SAMPLE).mPipeline.isAsynchronous();
    }

    /**
     * {@inheritDoc}.
     * 
     * @param reset unused.
     * @throws MediaException media framework related exception.
     */
    @Override
    public void checkRendererError(final boolean reset) throws MediaException {
        // Asynchronous pipelines keep their own errors and are checked here. Synchronous tasks
        // stash theirs in mLastRendererException. Neither is cleared by this call.
        if (!arePipelinesSynchronous()) {
            mTracks.get(SampleType.AUDIO_SAMPLE).mPipeline.checkPipelineError();
            mTracks.get(SampleType.VIDEO_SAMPLE).mPipeline.checkPipelineError();
        }

        if (mLastRendererException != null) {
            throw mLastRendererException;
        }
    }

    @Override
    public boolean isOutOfSamples() {
        // Either track below the continue threshold counts as out of samples.
        return mTracks.get(SampleType.AUDIO_SAMPLE).mBuffer.getBufferedTimeUs() <
                mBufferedTimeRequiredToContinue.getTotalMicroseconds() ||
                mTracks.get(SampleType.VIDEO_SAMPLE).mBuffer.getBufferedTimeUs() <
                mBufferedTimeRequiredToContinue.getTotalMicroseconds();
    }

    /**
     * {@inheritDoc}.
     * 
     * @throws PlaybackException if audio track recreation fails.
     */
    @Override
    public void recreateAudioTrack() throws PlaybackException {
        // The stale error is cleared before recreating, so a failure from recreateRenderer stands
        // on its own.
        mLastRendererException = null;
        mTracks.get(SampleType.AUDIO_SAMPLE).mPipeline.recreateRenderer();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void recreateVideoTrack() {
       PlayerDLog.logf("%s recreateVideoTrack() reactivating video pipeline.", getDecoratedLogTag());
       // Only the stashed error is cleared here.
       mLastRendererException = null;
    }

    @Override
    public void setLoopingMode(@Nonnull final RendererLoopingMode loopingMode) {
        synchronized(mMutex) {
            PlayerDLog.logf("%s setLoopingMode %s", getDecoratedLogTag(), loopingMode);
            if (mMediaPipelineContext != null) {
                mMediaPipelineContext.setLoopingMode(loopingMode);
            }
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void clearStashedRendererError() {
        // Pipeline-level errors exist only in asynchronous mode.
        if (!arePipelinesSynchronous()) {
            final MediaTrackData audioMediaTrackData = mTracks.get(SampleType.AUDIO_SAMPLE);
            if (audioMediaTrackData != null) {
                audioMediaTrackData.mPipeline.clearStashedPipelineError();
            }
            final MediaTrackData videoMediaTrackData = mTracks.get(SampleType.VIDEO_SAMPLE);
            if (videoMediaTrackData != null) {
                videoMediaTrackData.mPipeline.clearStashedPipelineError();
            }
        }
        mLastRendererException = null;
    }

    @Override
    @Nonnull
    public VideoRegion getVideoRegion() {
        return mVideoRegion;
    }

    /**
     * Sets the target region of the output surface to the specified {@link VideoRegion}.
     *
     * @param videoRegion {@link VideoRegion} to use for setting target display area
     */
    @Override
    public void setVideoRegion(@Nonnull final VideoRegion videoRegion) {
        // Only the surface's video region is changed; dimensions are set in onVideoRegionChanged.
        mSurfaceCreator.setVideoRegion(videoRegion);
        mVideoRegion = videoRegion;
    }

    /**
     * {@inheritDoc}.
     */
    @Nonnull
    @Override
    public RendererCapabilities getRendererCapabilities() {
        return mRendererCapabilities;
    }

    @Override
    public void addListener(final RendererPerformanceEventListener listener) {
        // No-op.
    }

    /**
     * If aspect ratio changes mid-stream, this handles properly changing the scale
     * of the incoming video stream.
     * @param pictureAspectRatio new picture aspect ratio
     */
    @Override
    public void changePictureAspectRatio(final double pictureAspectRatio) {
        PlayerDLog.logf("%s changing picture aspect ratio to %f", getDecoratedLogTag(), pictureAspectRatio);

        mZoomCalculator.changePictureAspectRatio(pictureAspectRatio);

        // The current zoom level is applied again to the new aspect ratio.
        final VideoRegion videoRegion = mZoomCalculator.getVideoRegion(mCurrentZoomLevel);
        onVideoRegionChanged(videoRegion);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onFirstFrameRendered() {
        if (mRendererLifecycleReporter != null) {
            mRendererLifecycleReporter.onEnd(new TimeSpan(getLastRenderedTimeStampInNanos()));
        }

        // pause() is handed to mExecutor rather than called inline. If this callback came from a
        // pipeline task, an inline pause() would wait on that task's own future and never return.
        // The halt check runs under mMutex so it is ordered with resume and pause.
        mExecutor.submit(() -> {
            synchronized (mMutex) {
                if (mMediaPipelineContext.isRenderFirstFrameAndHaltEnabled()) {
                    PlayerDLog.logf("%s pausing in onFirstFrameRendered().", getDecoratedLogTag());
                    pause();
                }
            }
        });
    }

    /**
     * Listener to notify when surface creation is complete, and to handle the surface being
     * recreated or destroyed mid-stream.
     */
    private class SurfaceCreationListener implements AndroidVideoSurface.CreationListener {

        private final CountDownLatch mSurfaceLatch;
        private final AtomicReference<Surface> mSurfaceReference;

        private SurfaceCreationListener(@Nonnull final CountDownLatch surfaceLatch,
                                       @Nonnull final AtomicReference<Surface> surfaceReference) {
            mSurfaceLatch = Preconditions.checkNotNull(surfaceLatch, "surfaceLatch");
            mSurfaceReference = Preconditions.checkNotNull(surfaceReference, "surfaceReference");
        }

        @Override
        public void onCreated(@Nonnull final SurfaceHolder holder) {
            // A zero count means the first creation already completed, so this is a surface
            // recreated mid-stream. After dispose, the event takes the plain branch instead.
            if (mSurfaceLatch.getCount() == 0L && !mIsDisposed) {
                PlayerDLog.logf("%s SurfaceCreationListener video surface recreated mid-stream %s", getDecoratedLogTag(), holder);
                // Mid-stream surface transitions are not handled for tunneled playback
                if (!mIsTunneledPlayback) {
                    if (mIsVideoTrackRecreationEnabled && mIsVideoSurfaceHotSwapSupported) {
                        restartVideoPipelineWithNewSurface(holder.getSurface());
                    } else if (mHandleMidstreamSurfaceDestroy) {
                        if (mDummySurface != null) {
                            setVideoCodecOutputSurface(holder.getSurface());
                        } else {
                            // Without hot swap or a placeholder, the error is stashed with the
                            // last cached media time so the client restarts playback from there.
                            mLastRendererException =
                                new PlaybackException(
                                    PlaybackException.PlaybackError.RENDERER_SURFACE_DESTROYED_MIDSTREAM,
                                    "Video surface recreated mid flight, hot swap disabled, restarting!", mCachedLastMediaTimeUs);
                        }
                    }
                }
            } else {
                // Result is being set for first time or a subsequent request if surface recreation was done.
                PlayerDLog.logf("%s SurfaceCreationListener video surface created %s", getDecoratedLogTag(), holder);
                // This is the same AtomicReference as the renderer's mSurfaceReference, passed in
                // by createNewSurfaceAndInitializeUpscaler. Setting it here is what the waiting
                // thread reads after the latch opens.
                mSurfaceReference.set(holder.getSurface());
                mSurfaceLatch.countDown();
            }
        }

        @Override
        public void onDestroyed(@Nonnull final SurfaceHolder holder) {
            // The same zero-count test separates a mid-stream destroy from one that happens before
            // creation completes.
            if (mSurfaceLatch.getCount() == 0L && !mIsDisposed) {
                // this is mid stream video surface destruction.
                PlayerDLog.logf("%s SurfaceCreationListener video surface destroyed mid-stream %s", getDecoratedLogTag(), holder);
                if (!mIsTunneledPlayback) {
                    if (mIsVideoTrackRecreationEnabled && mIsVideoSurfaceHotSwapSupported){
                        stopVideoPipeline();
                    } else if (mHandleMidstreamSurfaceDestroy) {
                        // Tries for a placeholder while the real surface is still referenced. If
                        // none can be made, the codec keeps its destroyed surface and nothing else
                        // is done here.
                        createDummySurface();

                        if (mDummySurface != null) {
                            setVideoCodecOutputSurface(mDummySurface);
                        }
                    }
                }
            } else {
                PlayerDLog.logf("%s SurfaceCreationListener video surface destroyed %s", getDecoratedLogTag(), holder);
                // Destroyed before creation completed: the reference is cleared and the waiter
                // released, so createNewSurfaceAndInitializeUpscaler fails on the null surface.
                mSurfaceReference.set(null);
                mSurfaceLatch.countDown();
            }
        }
    }

    /**
     * Reconfigures the video codec on a recreated surface, then asks the client to seek to the
     * audio position.
     */
    private final class RestartVideoPipelineTask implements Runnable {

        private final Surface mSurface;

        private RestartVideoPipelineTask(@Nonnull final Surface surface) {
            mSurface = Preconditions.checkNotNull(surface, "surface");
        }

        @Override
        public void run() {
            synchronized (mMutex) {
                // Disposed renderers and invalid surfaces make the restart a no-op.
                if (!mIsDisposed && mSurface.isValid()) {
                    // Pausing waits for all synchronous pipeline tasks before the codec is given
                    // the new surface. The renderer is left paused; the error set below is what
                    // prompts the client to seek and carry on.
                    pause();
                    final MediaTrackData videoMediaTrackData = mTracks.get(SampleType.VIDEO_SAMPLE);
                    try {
                        videoMediaTrackData.mPipeline.notifySurfaceRecreated(
                                videoMediaTrackData.mFormat,
                                mSurface,
                                mDrmCryptoSession,
                                mUpscaler);

                        // RestartVideoPipelineTask has already called pause(), so mIsRunning is
                        // false here. This value is always the audio pipeline's next buffered time
                        // or the time cached by the last pause, never the live clock.
                        final long startPositionUs = getAudioTrackRestartPositionUs();
                        // Set player out of sync exception, since video track is configured with new surface,
                        // so that playback seeks to the current audio track position.
                        mLastRendererException
                            = new PlaybackException(
                            PlaybackException.PlaybackError.RENDERER_VIDEO_SURFACE_RECREATED,
                            String.format(
                                Locale.US,
                                "Video track recreated, seeking to the current audio track position %s Us",
                                startPositionUs),
                            startPositionUs);
                        // Reactivated only when notifySurfaceRecreated succeeded. On failure the
                        // video pipeline stays sidelined and the thrown error replaces the seek
                        // request.
                        mIsVideoPipelineInactive = false;
                    } catch (PlaybackException e) {
                        mLastRendererException = e;
                    }
                    // Stop the background video buffer consumer.
                    if (mVideoBufferConsumerFuture != null) {
                        // Cancelled whether or not the restart succeeded, so samples stop being
                        // discarded once a surface is back.
                        mVideoBufferConsumerFuture.cancel(true);
                    }
                } else {
                    PlayerDLog.warnf("%s restartVideoPipelineTask no-op. disposed: %s, surface valid: %s", getDecoratedLogTag(), mIsDisposed, mSurface.isValid());
                }
            }
        }
    }

        /**
         * Sidelines the video pipeline after its surface is lost while audio keeps playing.
         */
        private final class StopVideoPipelineTask implements Runnable {

            @Override
            public void run() {
                synchronized (mMutex) {
                   if (!mIsDisposed) {

                       // mark the video pipeline as sidelined
                       mIsVideoPipelineInactive = true;

                        if (arePipelinesSynchronous()) {
                            // Wait for the video pipeline tasks to finish
                            try {
                                // Waits only on video futures; audio tasks keep running. The list
                                // was filled by the last resume.
                                for (final Future<Void> pipeLineFuture : mPipelineTaskFuturesMap.get(SampleType.VIDEO_SAMPLE)) {
                                    pipeLineFuture.get();
                                }
                            } catch (final InterruptedException | ExecutionException exc) {
                                PlayerDLog.warnf("Unexpected exception in onDestroyed() waiting for pipeline task to finish: %s", exc);
                            }
                        }

                       final MediaTrackData videoMediaTrackData = mTracks.get(SampleType.VIDEO_SAMPLE);
                       // Called only after the video tasks have returned, so the pipeline is not
                       // executing while it is told the surface is gone.
                       videoMediaTrackData.mPipeline.notifySurfaceDestroyed();

                       final Long videoSampleDurationInMillis = mVideoSampleDurationMillis;
                       // Background discarding needs both the feature and a known sample duration.
                       // The duration is unknown until the first video sample has been submitted.
                       if (mIsBackgroundAudioPlaybackSupported && videoSampleDurationInMillis  != null) {
                           // Created lazily and reused across surface losses. mVideoBufferConsumer
                           // nulls it again after dispose.
                           if (mVideoBufferConsumerExecutor == null) {
                               mVideoBufferConsumerExecutor = ScheduledExecutorBuilder.newBuilderFor("VideoBufferConsumer")
                                       .withProfilerTraceLevel(Profiler.TraceLevel.VERBOSE)
                                       .withFixedThreadPoolSize(1)
                                       .allowCoreThreadExpiry(1, TimeUnit.SECONDS)
                                       .build();
                           }

                           // Zero initial delay; the period is the first video sample's duration.
                           // For example, a 41 ms sample discards about 24 samples per second.
                           mVideoBufferConsumerFuture = mVideoBufferConsumerExecutor.scheduleWithFixedDelay(
                                   mVideoBufferConsumer,
                                   0,
                                   videoSampleDurationInMillis,
                                   TimeUnit.MILLISECONDS);
                       }
                   }

                }
            }
       }

    /**
     * Sets the output surface of the MediaCodec instance used
     * for rendering video content on the screen.
     *
     * @param surface {@link Surface} instance to use as output surface in {@link MediaCodec}
     */
    private void setVideoCodecOutputSurface(@Nonnull final Surface surface) {
        Preconditions.checkNotNull(surface, "surface");
        // Disposed renderers and invalid surfaces make this a no-op.
        if (!mIsDisposed && surface.isValid()) {
            try {
                final MediaTrackData videoMediaTrackData = mTracks.get(SampleType.VIDEO_SAMPLE);
                final MediaPipeline mediaPipeline = videoMediaTrackData.mPipeline;
                mediaPipeline.setOutputSurface(surface);
                // After the output surface is switched, a pipeline that can be configured is
                // reconfigured fully with the same surface.
                if(mediaPipeline.canConfigure()) {
                    mediaPipeline.notifySurfaceRecreated(videoMediaTrackData.mFormat, surface, mDrmCryptoSession, mUpscaler);
                }
            } catch (final PlaybackException e) {
                // Failure is stashed for checkRendererError instead of thrown.
                mLastRendererException = e;
            }
        } else {
            PlayerDLog.warnf("Set video codec output surface no-op: renderer disposed: %s, surface valid: %s", mIsDisposed, surface.isValid());
        }
    }

    private void reportUpscalerStatistics(@Nonnull final UpscalerStatistics statistics) {
        Preconditions.checkNotNull(statistics, "statistics");

        final float percentageUpscaled = statistics.getPercentUpscaled();
        final long timePerFrameMs = statistics.getUpscaleTimePerFrameMillis();
        final double averageUpscaleFactor = statistics.getAverageUpscaleFactor();
        final String deviceType = statistics.getLastRenderedDeviceType();

        final Map<String, Object> metricsMap = new HashMap<>();
        metricsMap.put("upscaled", statistics.getUpscaledAndRenderedFrameCount());
        metricsMap.put("rendered", statistics.getRenderedFrameCount());
        metricsMap.put("percentUpscaled", percentageUpscaled);
        metricsMap.put("upscaleTimePerFrameMillis", timePerFrameMs);
        metricsMap.put("averageUpscaleFactor", averageUpscaleFactor);
        metricsMap.put("deviceType", deviceType);
        JSONObject metricsMapJson = new JSONObject(metricsMap);

        PlayerDLog.logf("Upscaler statistics: %s", metricsMapJson);

        mPmetMetricReporter.reportUpscaledPercentTimerMetric(percentageUpscaled);
        mPmetMetricReporter.reportUpscaleTimePerFrameMetric(timePerFrameMs);
        // The cast truncates, so an average factor of 2.7 is reported as 2.
        mPmetMetricReporter.reportAverageUpscaleFactorMetric((long) averageUpscaleFactor);

        // Only report the device type when one is known
        if (deviceType != null) {
            final UpscalerDeviceType upscalerDeviceType = UpscalerDeviceType.fromString(deviceType);
            mPmetMetricReporter.reportUpscalerDeviceTypeMetric(upscalerDeviceType);
        }

        // The same metrics are logged and reported as JSON.
        mRex.report(AloysiusReportingExtensions.REXType.UPSCALER_ENABLED, metricsMapJson.toString());
    }

    /**
     * A Callable class containing information about an individual pipeline task to be
     * repeatedly executed over a constant duration of time.
     *
     */
    final class PipelineTask implements Callable<Void> {

        /**
         * Specifies whether the task's {@link MediaPipeline} is run as a DRAIN or FEED task.
         */
        private final PipelineTaskType mPipelineTaskType;

        /**
         * The {@link MediaPipeline} required to carry out the task's execution logic.
         */
        private final MediaPipeline mMediaPipeline;

        /**
         * Class constructor.
         *
         * @param mediaPipeline {@link MediaPipeline} class encapsulating the task's
         *                                                     execution logic
         * @param pipelineTaskType {@link PipelineTaskType} describing whether it is a DRAIN or FEED task
         */
        PipelineTask(@Nonnull final MediaPipeline mediaPipeline,
                     @Nonnull final PipelineTaskType pipelineTaskType) {
            mMediaPipeline = Preconditions.checkNotNull(mediaPipeline, "mediaPipeline");
            mPipelineTaskType = Preconditions.checkNotNull(pipelineTaskType, "pipelineTaskType");
        }

        /**
         * Names the current thread after the task and repeatedly executes the pipeline task
         * while the renderer is running.
         */
        @Override
        public Void call() {
            // The pool thread keeps this name after the task returns. The name reads, for example,
            // "MCR:A:DRAIN".
            final Thread thread = Thread.currentThread();
            thread.setName(getTaskName());

            // Every pipeline task, video included, runs at audio thread priority.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            // Video tasks also stop when the video pipeline is sidelined; audio tasks run until
            // the renderer stops.
            while (mIsRunning && (mMediaPipeline.isAudioPipeline() || !mIsVideoPipelineInactive)) {
                try {
                    if (mIsVerboseLoggingEnabled) {
                    PlayerDLog.warnf("PipelineTask: %s starting to execute", getTaskName());
                    }
                    mMediaPipeline.executePipelineTask(mPipelineTaskType);
                    if (mIsVerboseLoggingEnabled) {
                    PlayerDLog.warnf("PipelineTask: %s sleeping for: %s ms", getTaskName(), mTickIntervalMillis);
                    }
                    // The sleep follows each execution, so each cycle takes the tick interval plus
                    // the execution time.
                    Thread.sleep(mTickIntervalMillis);
                } catch (PlaybackException playbackException) {
                    // The error is stashed for checkRendererError, and only this task ends; other
                    // pipeline tasks keep running.
                    mLastRendererException = playbackException;
                    break;
                } catch (InterruptedException interruptedException) {
                    // Interruption is logged and the loop continues. Only the running and
                    // sidelined flags end the task.
                    PlayerDLog.warnf("PipelineTask: %s interrupted: %s", getTaskName(), interruptedException);
                }
            }
            return null;
        }

        @Nonnull
        String getTaskName() {
            return String.format("MCR:%s:%s",
                                 mMediaPipeline.isAudioPipeline() ? "A" : "V",
                                 mPipelineTaskType.toString());
        }

        /**
         * @return sample-type supported by this pipeline (audio/video)
         */
        @Nonnull
        public SampleType getSampleType() {
            // Used as the key into mPipelineTaskFuturesMap, so it must agree with the pipeline's
            // audio or video role.
            return mMediaPipeline.isAudioPipeline() ? SampleType.AUDIO_SAMPLE : SampleType.VIDEO_SAMPLE;
        }
    }

    /**
     * Recalculates the video region for the current zoom level when the parent layout changes.
     */
    private class VideoRegionUpdater extends LayoutUpdater {
        /**
         * Keeps the current zoom level when the parent layout size changes.
         */
        @Override
        protected void update() {
            final VideoRegion videoRegion = mZoomCalculator.getVideoRegion(mCurrentZoomLevel);
            onVideoRegionChanged(videoRegion);
        }
    }

}
