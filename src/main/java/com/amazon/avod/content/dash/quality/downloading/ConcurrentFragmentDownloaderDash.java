/*
 * Downloads DASH fragments for one stream on behalf of a heuristics engine. The engine calls back
 * into this object to start or cancel downloads, find missing fragments and query buffer and
 * fragment details, and it receives progress reports in return. In-flight requests are kept in two
 * URI-keyed maps, one for init fragments and one for media fragments, both guarded by the media
 * map's lock, so a fragment already downloaded or in flight is not requested again. Success and
 * failure callbacks clear the map entry, update the buffer, the URL selector and the midstream
 * switching controller, then report to heuristics, mostly on an executor obtained in start() and
 * shut down in stop(). The call order is initialize, start, stop, dispose, and callbacks that
 * arrive after stop are dropped.
 */
package com.amazon.avod.content.dash.quality.downloading;

import com.amazon.avod.connectivity.ConnectionChangeListener;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.downloading.downloadsynchronizer.DownloadSynchronizer;
import com.amazon.avod.content.dash.quality.heuristic.DownloadStatus;
import com.amazon.avod.content.dash.quality.heuristic.FragmentType;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsCallbacks;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsStreamType;
import com.amazon.avod.content.dash.quality.heuristic.MidStreamOptimizationConfig;
import com.amazon.avod.content.dash.quality.heuristic.MidstreamSwitchingController;
import com.amazon.avod.content.dash.quality.heuristic.StreamBehavior;
import com.amazon.avod.content.downloading.DownloadEventsListener;
import com.amazon.avod.content.event.ClusterLabelEvent;
import com.amazon.avod.content.event.ContentBufferDurationEvent;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.GenerateContentBufferDurationEvent;
import com.amazon.avod.content.event.GenerateNetworkClusterLabelEvent;
import com.amazon.avod.content.event.PublishSonarEventBusEvent;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.downloading.ConcurrentFragmentDownloader;
import com.amazon.avod.content.smoothstream.downloading.DownloadServiceDownloadTracker;
import com.amazon.avod.content.smoothstream.downloading.DownloadTrackerFactory;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.quality.FragmentDownloadParameters;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionComponentSet;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionState;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelector;
import com.amazon.avod.content.smoothstream.streamstate.StreamDownloaderState;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.content.urlvending.DownloadType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.downloadservice.internal.DownloadServiceConfig;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter.AloysiusMicroTraceStepResult;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter.AloysiusMicroTraceStepState;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter.AloysiusMicroTraceType;
import com.amazon.avod.media.events.AloysiusMicroTraceReporter.MicroTraceDispatchEvent;
import com.amazon.avod.media.framework.event.SingleThreadedEventDispatcher;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticEvent;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.capability.DeviceResources;
import com.amazon.avod.pmet.ConnectivityChangeMetrics;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.qos.reporter.AloysiusDiagnosticsState;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Supplier;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An implementation of ConcurrentFragmentDownloader which knows how to coordinate multiple
 * downloads of the same stream. This object delegates the fragment downloading to its contained
 * {@code DownloadServiceDownloadTrackers}.
 *
 * <p>When starting downloads, the following is performed: Determine if the chunk is already
 * downloaded or downloading then, if not, cache the request.
 *
 * <p>Fragment requests are placed into a map until they complete or are cancelled, removing the risk of
 * concurrent downloads of the same fragment.
 *
 * <p>Threading: callbacks are offloaded to a scheduled executor service obtained from the supplied executor supplier.
 */
public class ConcurrentFragmentDownloaderDash extends ConnectionChangeListener implements ConcurrentFragmentDownloader, HeuristicsCallbacks {

	/**
	 * This holds 100 nano-seconds converted to nano seconds.
	 */
	private static final long HUNDRED_NANOS_TO_NANOSECONDS = 100;

	/**
	 * The default available buffer size (100 MB).
	 */
	private static final long DEFAULT_AVAILABLE_BUFFER_SIZE = (long) DataUnit.MEGABYTES.toBytes(100.0f);

	/**
	 * A SupplierInstance of ScheduledExecutorService.
	 */
	private static final Supplier<ScheduledExecutorService> SCHEDULED_EXECUTOR_SUPPLIER =
			new Supplier<ScheduledExecutorService>() {
				@Override
				public ScheduledExecutorService get() {
					// Each call builds a new four-thread pool whose core threads expire after the
					// download service's keep-alive time. start() calls the supplier every time,
					// so a downloader restarted after stop() gets a fresh pool rather than the one
					// stop() shut down.
					return ScheduledExecutorBuilder
							.newBuilderFor(ConcurrentFragmentDownloaderDash.class.getName(), "CallbackScheduler")
							.withFixedThreadPoolSize(4)
							.withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
							.allowCoreThreadExpiry(DownloadServiceConfig.INSTANCE.getDownloadServiceThreadPoolCoreThreadKeepAliveTime().getTotalSeconds(), TimeUnit.SECONDS)
							.build();
				}
			};

	/**
	 * SupplierInstance of ScheduledExecutorService for the midstream switching thread,
	 * backed by a fixed pool of 2 threads.
	 */
	private static final Supplier<ScheduledExecutorService> MIDSTREAM_SWITCHING_EXECUTOR =
			new Supplier<ScheduledExecutorService>() {
				@Override
				public ScheduledExecutorService get() {
					// Builds a two-thread pool without the core-thread keep-alive expiry that the
					// callback pool uses.
					return ScheduledExecutorBuilder
							.newBuilderFor(ConcurrentFragmentDownloaderDash.class.getName(),
									"MidstreamSwitchingScheduler")
							.withFixedThreadPoolSize(2)
							.withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
							.build();
				}
			};

	/**
	 * Holds the nanoseconds in a second.
	 */
	private static final long SECOND_IN_NANOSECOND = TimeUnit.SECONDS.toNanos(1);

	/**
	 * Reports the seconds elapsed since the last fragment downloaded logging statements.
	 */
	private final Stopwatch mLogTimer = Stopwatch.createUnstarted(Tickers.androidTicker());

	/**
	 * Context used by this stream, provides access to various player and stream details.
	 */
	private ContentSessionContext mContext;

	/**
	 * Stream index for stream associated with this Downloader.
	 */
	private StreamIndex mStreamIndex;

	/**
	 * Tracks which fragments are downloaded, the next request and the buffered duration.
	 * initialize registers this downloader as its observer, and dispose disposes it.
	 */
	private StreamDownloaderState mStreamState;

	/**
	 * The factory for creating new DownloadServiceDownloadTrackers.
	 */
	private DownloadTrackerFactory mHandlerFactory;

	/**
	 * Maps the handler for the fragment download to the URI used to make the request.
	 * This allows us to track started requests and their callbacks while also giving the
	 * ability to cancel the downloads at will.
	 */
	private final Map<SmoothStreamingURI, DownloadServiceDownloadTracker> mInitFragmentRequestMap = Maps.newHashMap();
	/**
	 * Holds in-flight media (non-init) requests. Its monitor also guards mInitFragmentRequestMap,
	 * so reads and writes of either map happen inside synchronized (mUriRequestMap). Heuristics
	 * calls are made only outside that lock, as the lock-state checks in the notify methods
	 * enforce.
	 */
	private final Map<SmoothStreamingURI, DownloadServiceDownloadTracker> mUriRequestMap = Maps.newHashMap();

	/**
	 * Indicating whether MediaDownloader is running and fetching data.
	 */
	private final AtomicBoolean mIsRunning = new AtomicBoolean(false);

	/**
	 * Set by getAndSet, so the startup micro-trace Start event is posted at most once per
	 * instance. start() never resets it, so a restarted downloader does not post it again.
	 */
	private final AtomicBoolean mIsMicroTraceStarted = new AtomicBoolean(false);

	/**
	 * One-shot flag for the matching Stop event, posted the first time the buffered duration
	 * reaches the required start duration.
	 */
	private final AtomicBoolean mIsMicroTraceStopped = new AtomicBoolean(false);

	/**
	 * MSO bandwidth
	 */
	private final AtomicInteger mLastBandwidthSampleBitsPerSecond = new AtomicInteger(0);

	/**
	 * Content Url selector.
	 */
	private final ContentUrlSelector mContentUrlSelector;
	
	/**
	 * Counts the number of fragments downloaded in the current logging interval.
	 * This will get reset after the logging interval has expired.
	 */
	private int mCompletedDownloadsInLogInterval = 0;

	/** Number of fragments that were actually downloaded. */
	private long mFragmentsDownloadCompleted = 0;

	/**
	 * Number of fragments asked for download but we had a download error.
	 */
	private long mFragmentsDownloadError = 0;

	/**
	 * True when Heuristics is in paused state because of a network change when there's no connectivity.
	 */
	private boolean mHeuristicsPaused;

	/** Event dispatcher. */
	private DownloadEventsListener mEventsListener;

	/** Maintains quality state to determine the timeline selection quality. */
	private final StreamingBitrateSelectionState mStreamingBitrateSelectionState;
	
	/** A set of bitrate selectors. */
	private final StreamingBitrateSelectionComponentSet mBitrateSelectionComponentSet;
	
	/**
	 * Source of the timeouts and switches captured in the constructor. It is also queried on every
	 * call for the re-buffer simulation, the handling of unavailable fragments, buffer sizing and
	 * buffer-duration events.
	 */
	private final SmoothStreamingPlaybackConfig mConfig;
	
	/**
	 * Provides stream-specific behavioral discrimination.
	 */
	private final StreamBehavior mStreamBehavior;
	
	/**
	 * Consulted before each media download (shouldDownload), and told about seeks and completed
	 * fragments.
	 */
	private final DownloadSynchronizer mDownloadSynchronizer;

	/**
	 * Minimum request timeout, in nanoseconds, for CONTENT_CACHE, DOWNLOAD and
	 * PROGRESSIVE_PLAYBACK sessions.
	 */
	private final long mFixedBitrateDownloadTimeoutInNanos;

	/**
	 * Upper bound that stop() waits for the callback executor to terminate.
	 */
	private final long mShutDownTimeoutMillis;

	/**
	 * When true, start() resumes heuristics for this stream index and stop() pauses it.
	 */
	private final boolean mShouldNotifyHeuristicsOnDownloaderStateChange;

	/**
	 * A fragment-count log line is written once the elapsed whole seconds exceed this span.
	 */
	private final TimeSpan mLogFragmentInfoAfterTime;

	/**
	 * Supplies the native heap figures that availableBufferSize uses.
	 */
	private final DeviceResources mDeviceResources;

	/**
	 * Bytes held back from the available heap figure, converted once from the configured
	 * megabytes.
	 */
	private final long mReservedMemoryInBytes;

	/**
	 * Registered in initialize and unregistered in dispose, so onConnectionChange fires only in
	 * between.
	 */
	private final NetworkConnectionManager mNetworkConnectionManager;

	private final ContentManagementEventBus mContentEventDispatcher;

	/**
	 * Null when built through the shorter public constructor. It is started and shut down only for
	 * video streams, but it receives download samples for every audio or video URI whenever it is
	 * non-null.
	 */
	private final MidstreamSwitchingController mMidstreamSwitchingController;

	/**
	 * Invoked once per start() to obtain the executor that the trackers and queued callbacks run
	 * on.
	 */
	private final Supplier<ScheduledExecutorService> mScheduledExecutorSupplier;

	/**
	 * Heuristics instance
	 */
	private Heuristics mHeuristics;

	/**
	 * Sonar player event bus to decouple data from control planes.
	 */
	private SingleThreadedEventDispatcher mSonarPlayerEventBus;

	/**
	 * MediaDownloader scheduled executors to offload work to these threads from the event handler.
	 */
    private ScheduledExecutorService mScheduledExecutor;

    /**
	 * When true, download failures with LIVE_EVENT_ENDED on live streams are not reported to heuristics.
	 */
	private final boolean mShouldPauseHeuristicsAfterLiveEventEnd;

	/**
	 * True if we should use bandwidth stats for Midstream switching
	 * and False if we should use the bandwidth of the current download.
	 */
	private final boolean mShouldUseBandwidthStatsForMidstreamSwitch;

	/**
	 * When true, a seek cancels every in-flight media request and reports each one as Cancelled.
	 */
	private final boolean mShouldCancelActiveRequestsOnSeek;

	/**
	 *  Config that controls enable/disable FatalError on bad CDNs
	 */
	private final boolean mIsFatalErrorOnBadCDNsEnabled;

	/**
	 * Maps a fragment URI to the names of the CDNs that have failed it. Entries are added only
	 * when fatal bad-CDN errors are enabled and the stream is not live, and a URI's entry is
	 * removed when that fragment succeeds.
	 */
	private Map<SmoothStreamingURI, Set<String>> indexMap = new HashMap<>();

	/**
	 * Full constructor. The config values read here are captured once and stay fixed for the
	 * instance, while the collaborators are stored for use from initialize onward.
	 */
	ConcurrentFragmentDownloaderDash(final DownloadTrackerFactory downloadTrackerFactory,
									 final ContentUrlSelector contentUrlSelector,
									 final SmoothStreamingPlaybackConfig config,
									 final StreamingBitrateSelectionComponentSet bitrateSelectionComponentSet,
									 final StreamingBitrateSelectionState streamingBitrateSelectionState,
									 final ContentManagementEventBus contentEventDispatcher,
									 final StreamBehavior streamBehavior,
									 final DownloadSynchronizer downloadSynchronizer,
									 final DeviceResources deviceResources,
									 @Nonnull final NetworkConnectionManager networkConnectionManager,
									 @Nullable final MidstreamSwitchingController midstreamSwitchingController,
									 @Nonnull final Supplier<ScheduledExecutorService> scheduledExecutorSupplier,
									 @Nonnull final MidStreamOptimizationConfig midStreamOptimizationConfig,
									 final boolean isFatalErrorOnBadCDNsEnabled) {
		mHandlerFactory = downloadTrackerFactory;
		mContentUrlSelector = contentUrlSelector;
		mBitrateSelectionComponentSet = bitrateSelectionComponentSet;
		mStreamingBitrateSelectionState = streamingBitrateSelectionState;

		mConfig = config;
		mStreamBehavior = streamBehavior;
		mDownloadSynchronizer = downloadSynchronizer;
		

		// Kept in nanoseconds so startDownload can compare it directly with the requested timeout.
		mFixedBitrateDownloadTimeoutInNanos = mConfig.getDashFixedBitrateDownloadTimeout().getTotalNanoSeconds();
		mShutDownTimeoutMillis = mConfig.getStopDashDownloaderTimeout().getTotalMilliseconds();
		mShouldNotifyHeuristicsOnDownloaderStateChange = mConfig.shouldNotifyHeuristicsOnDownloaderStateChange();
		mLogFragmentInfoAfterTime = mConfig.getLogFragmentInfoAfterTime();

		mDeviceResources = deviceResources;

		mReservedMemoryInBytes = DataUnit.MEGABYTES.toBytes(mConfig.getMemstoreReservedMemoryInMegaBytes());
		// A missing network manager or event bus fails here rather than at the first callback.
		mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "networkConnectionManager");
		mContentEventDispatcher = Preconditions.checkNotNull(contentEventDispatcher, "contentEventDispatcher");
		mMidstreamSwitchingController = midstreamSwitchingController;
		mScheduledExecutorSupplier = scheduledExecutorSupplier;

		mShouldPauseHeuristicsAfterLiveEventEnd = mConfig.shouldPauseHeuristicsAfterLiveEventEnd();
		// Only the bandwidth-stats choice is kept from the optimization config, and it decides
		// which bandwidth figure feeds midstream switching.
		mShouldUseBandwidthStatsForMidstreamSwitch = Preconditions
				.checkNotNull(midStreamOptimizationConfig, "midStreamOptimizationConfig")
				.shouldUseBandwidthStats();

		mShouldCancelActiveRequestsOnSeek = mConfig.shouldCancelActiveRequestsOnSeek();

		mIsFatalErrorOnBadCDNsEnabled = isFatalErrorOnBadCDNsEnabled;
	}
	
	/**
	 * Uses a fresh selection state, the device, network and optimization singletons, no midstream
	 * switching controller and the shared four-thread executor supplier.
	 */
	public ConcurrentFragmentDownloaderDash(final DownloadTrackerFactory downloadTrackerFactory,
									 final ContentUrlSelector contentUrlSelector,
									 final SmoothStreamingPlaybackConfig config,
									 final StreamingBitrateSelectionComponentSet bitrateSelectionComponentSet,
									 final ContentManagementEventBus contentEventDispatcher,
									 final StreamBehavior streamBehavior,
									 final DownloadSynchronizer downloadSynchronizer) {
		this(downloadTrackerFactory,
				contentUrlSelector,
				config,
				bitrateSelectionComponentSet,
				new StreamingBitrateSelectionState(),
				contentEventDispatcher,
				streamBehavior,
				downloadSynchronizer,
				DeviceResources.getInstance(),
				NetworkConnectionManager.getInstance(),
				null,
				SCHEDULED_EXECUTOR_SUPPLIER,
				MidStreamOptimizationConfig.getInstance(),
				SmoothStreamingPlaybackConfig.INSTANCE.isFatalErrorOnBadCDNsEnabled());
	}

	/**
	 * Same defaults as the constructor above, but with the given midstream switching controller,
	 * which may be null.
	 */
	public ConcurrentFragmentDownloaderDash(final DownloadTrackerFactory downloadTrackerFactory,
									 final ContentUrlSelector contentUrlSelector,
									 final SmoothStreamingPlaybackConfig config,
									 final StreamingBitrateSelectionComponentSet bitrateSelectionComponentSet,
									 final ContentManagementEventBus contentEventDispatcher,
									 final StreamBehavior streamBehavior,
									 final DownloadSynchronizer downloadSynchronizer,
									 @Nullable final MidstreamSwitchingController midstreamSwitchingController) {
		this(downloadTrackerFactory,
				contentUrlSelector,
				config,
				bitrateSelectionComponentSet,
				new StreamingBitrateSelectionState(),
				contentEventDispatcher,
				streamBehavior,
				downloadSynchronizer,
				DeviceResources.getInstance(),
				NetworkConnectionManager.getInstance(),
				midstreamSwitchingController,
				SCHEDULED_EXECUTOR_SUPPLIER,
				MidStreamOptimizationConfig.getInstance(),
				SmoothStreamingPlaybackConfig.INSTANCE.isFatalErrorOnBadCDNsEnabled());
	}

	@Override
	public void initialize(final ContentSessionContext context,
                           final StreamIndex streamIndex,
                           final StreamDownloaderState streamState,
                           final StreamingBitrateSelector streamingBitrateSelector,
                           final DownloadEventsListener eventsListener,
						   final Heuristics heuristics) {
		mContext = context;
		mStreamIndex = streamIndex;
		mStreamState = streamState;
		mStreamState.registerObserver(this);
		mEventsListener = eventsListener;
		mHeuristics = heuristics;

		// Bitrate selection components receive the session context before any quality selection in
		// startDownload.
		mBitrateSelectionComponentSet.initialize(context);

		mHeuristicsPaused = false;
		mNetworkConnectionManager.registerListener(this);
		mContentEventDispatcher.registerEventBusHandler(this);
	}

	@Override
	public void start() {
		// Restarts the fragment logging interval from zero.
		mLogTimer.reset().start();
		// A new executor is taken on every start because stop() shuts the previous one down, and
		// the trackers and callbacks created from now on use this one.
		mScheduledExecutor = mScheduledExecutorSupplier.get();
		// The result is checked only at the end of the method, so a repeated call still runs the
		// steps below, including taking a new executor, before it throws.
		final boolean succeeded = mIsRunning.compareAndSet(false, true);

		PlayerDLog.logf("Start fragment downloader, succeeded: %s streamIndex: %s streamType: %s", succeeded, mStreamIndex.getIndex(), mStreamIndex.getType());
        // Clears the bandwidth sample, so getBandwidthBps reports 0 until the next startDownload
        // records one.
        mLastBandwidthSampleBitsPerSecond.set(0);
		// Startup branch: the estimated position argument is not used there, so -1 is passed.
		reportMicroTraceDownloadEvent(true,-1);

		//  Notify heuristics about stream's downloading state
		try {
			if (mShouldNotifyHeuristicsOnDownloaderStateChange) {
				mHeuristics.resume(mStreamIndex.getIndex());
			}
			// Always signalled, even when resume is not configured, so heuristics re-evaluate the
			// buffer once the downloader runs.
			mHeuristics.bufferStateChanged();
		} catch (final ContentException e) {
			PlayerDLog.exceptionf(e, "Failed to notify the engine about the state change");
		}

		// MidstreamSwitchingController only should run for video
		if (mMidstreamSwitchingController != null && mStreamIndex.isVideo()) {
			mMidstreamSwitchingController.start();
		}

		Preconditions.checkState(succeeded, "Can't call start() twice in a row!");
	}

	@Override
	public void stop() {
		// Unlike start(), the state is checked right away, so a second stop throws before any
		// cleanup is repeated.
		final boolean succeeded = mIsRunning.compareAndSet(true, false);
		PlayerDLog.logf("Stop fragment downloader, succeeded: %s streamIndex: %s streamType: %s", succeeded, mStreamIndex.getIndex(), mStreamIndex.getType());
		Preconditions.checkState(succeeded, "Can't call stop() twice in a row!");

		// Notify heuristics engine to pause
		if (mShouldNotifyHeuristicsOnDownloaderStateChange) {
			try {
				mHeuristics.pause(mStreamIndex.getIndex());
			} catch (final ContentException e) {
				PlayerDLog.warnf("Unable to pause Heuristics! %s", e.getMessage());
			}
		}
		// A null cutoff cancels every media request and reports each to heuristics as Cancelled.
		// Init requests are handled separately below.
		cancelRequestsAfter(null);


		// Init trackers are collected and the map cleared under the lock, then cancelled outside
		// it. Unlike media requests, they are not reported to heuristics.
		final List<DownloadServiceDownloadTracker> requestsToCancel = Lists.newArrayListWithCapacity(mInitFragmentRequestMap.size());
		synchronized (mUriRequestMap) {
			requestsToCancel.addAll(mInitFragmentRequestMap.values());
			mInitFragmentRequestMap.clear();
		}
		for (final DownloadServiceDownloadTracker requestTracker : requestsToCancel) {
			requestTracker.cancel();
		}

	    // Drain current tasks
		mScheduledExecutor.shutdownNow();
		try {
			// Waits at most the configured stop timeout and only logs if the tasks are still
			// running.
			if (!mScheduledExecutor.awaitTermination(mShutDownTimeoutMillis, TimeUnit.MILLISECONDS)) {
				PlayerDLog.warnf("Couldn't shutdown stream %s in %s milliseconds", mStreamIndex, mShutDownTimeoutMillis);
			}
		} catch (final InterruptedException e) {
			// Restores the interrupt flag that awaitTermination cleared, so the caller still sees
			// the interruption.
			Thread.currentThread().interrupt();
			PlayerDLog.warnf("Downloader shutting down is interrupted! %s", e);
		}
	}
	
	/**
	 * Unregisters from the network manager and both event buses, and disposes the tracker factory.
	 * The factory is nulled so a second call only logs a warning, but the stream state is disposed
	 * on every call.
	 */
	@Override
	public void dispose() {
		// Stop the MidstreamSwitchingController only for Video(Main) stream. Expectation is MidstreamSwitchingController
		// should run only for Main stream.
		if ((mMidstreamSwitchingController != null) && mStreamIndex.isVideo()) {
			mMidstreamSwitchingController.shutdown();
		}

		mNetworkConnectionManager.unregisterListener(this);

		mContentEventDispatcher.unregisterEventBusHandler(this);
		// This registration exists only if handlePublishSonarEventBusEvent has run.
		if (mSonarPlayerEventBus != null) {
			mSonarPlayerEventBus.unregisterEventBusHandler(this);
		}
		if (mHandlerFactory != null) {
			mHandlerFactory.dispose();
			mHandlerFactory = null;
		} else {
			PlayerDLog.warnf("dispose() is called more than once!");
		}

		mStreamState.dispose();
	}

	@Override
	public int getBandwidthBps() {
		// Holds the last bandwidth, in bits per second, that heuristics passed to startDownload,
		// or 0 after start().
		return mLastBandwidthSampleBitsPerSecond.get();
	}

	@Override
	public boolean hasUpdatesForContentView() {
		// True once at least one success, new or already existing, has been counted.
		return 0 < mFragmentsDownloadCompleted;
	}
	
	@Override
	public boolean hasDownloadErrors() {
		return 0 < mFragmentsDownloadError;
	}

	@Override
	public void onStreamStateChanged() {
		// Forwards stream-state changes to heuristics. The lock check throws if the caller is
		// inside a block synchronized on the request map.
		Preconditions.checkState(!Thread.holdsLock(mUriRequestMap),
				"Don't call while holding locks - will cause deadlock!");
		try {
			mHeuristics.bufferStateChanged();
		} catch (final ContentException e) {
			PlayerDLog.exceptionf(e, "Failed to notify the engine about the state change");
		}
	}

	@Override
	public void onStreamPositionChanged() {
		// Reports a zero estimated completion with the back buffer kept at the play position, then
		// optionally cancels in-flight requests, and finally gives the synchronizer the new play
		// position.
		updateBufferSize(0, true);

		if (mShouldCancelActiveRequestsOnSeek) {
			// Cancel all active non-init fragment requests.
			cancelRequestsAfter(null);
		}

		mDownloadSynchronizer.onSeeked(mContext.getState().getPlayPositionInNanos());
	}

	/**
	 * Cancels media requests whose chunk index is greater than the cutoff. A null or init URI
	 * gives a cutoff of Integer.MIN_VALUE, which matches every entry; with a cutoff of chunk 10
	 * and in-flight chunks 9 to 12, only 11 and 12 are cancelled. Only the media map is searched,
	 * so init requests are never affected.
	 */
	private void cancelRequestsAfter(final SmoothStreamingURI requestToSkip) {
		int cutoffChunk;

		if (requestToSkip == null || requestToSkip.isInitFragment()) {
			cutoffChunk = Integer.MIN_VALUE;
		} else {
			cutoffChunk = requestToSkip.getChunkIndex();
		}

		// Matching entries are removed under the lock but cancelled and reported after it is
		// released, because notifyDownloadFailure throws if the lock is held.
		final List<Entry<SmoothStreamingURI, DownloadServiceDownloadTracker>> requestsToCancel = Lists.newArrayListWithCapacity(mUriRequestMap.size());
		synchronized (mUriRequestMap) {
			final Iterator<Entry<SmoothStreamingURI, DownloadServiceDownloadTracker>> requestsItr = mUriRequestMap.entrySet().iterator();
			while (requestsItr.hasNext()) {
				final Entry<SmoothStreamingURI, DownloadServiceDownloadTracker> requestEntry = requestsItr.next();
				if (requestEntry.getKey().getChunkIndex() > cutoffChunk) {
					requestsToCancel.add(requestEntry);
					requestsItr.remove();
				}
			}
		}

		for (final Entry<SmoothStreamingURI, DownloadServiceDownloadTracker> requestEntry : requestsToCancel) {
			requestEntry.getValue().cancel();
			notifyDownloadFailure(requestEntry.getKey().getChunkIndex(), requestEntry.getValue().getDownloadHandle(), DownloadStatus.Cancelled);
		}
	}

	/**
	 * @param ssUri The URI of the fragment being queried
	 * @return true if the fragment is being downloaded
	 */
	private boolean isCurrentlyDownloading(final SmoothStreamingURI ssUri) {
		// Chooses the map by the URI's init flag. The lock is reentrant, so this also works when
		// startDownload already holds it.
		synchronized (mUriRequestMap) {
			if (ssUri.isInitFragment()) {
				return mInitFragmentRequestMap.containsKey(ssUri);
			} else {
				return mUriRequestMap.containsKey(ssUri);
			}
		}
	}

	/**
	 * Notifies heuristics of the buffer state change and reports the new buffer size to the events listener.
	 *
	 * @param estimatedCompletionToPosition the point to buffer until in nanoseconds.
	 * @param shouldMaintainBack indicates if end of backward buffering should be maintained at the
	 *        current play position.
	 */
	private void updateBufferSize(final long estimatedCompletionToPosition, final boolean shouldMaintainBack) {
		// Heuristics are notified first, then the listener receives the new buffer figure, and
		// both calls run without the map lock.
		Preconditions.checkState(!Thread.holdsLock(mUriRequestMap),
				"Don't call while holding locks - will cause deadlock!");

		try {
			mHeuristics.bufferStateChanged();
		} catch (final ContentException e) {
			PlayerDLog.exceptionf(e, "Failed to notify the engine about the state change");
		}

		mEventsListener.onBufferSizeChange(estimatedCompletionToPosition, mStreamIndex, shouldMaintainBack);
	}

	/**
	 * Logs the number of fragments downloaded once per configured logging interval.
	 * @param uri the fragment downloaded
	 */
	private void logFragmentsDownloaded(final SmoothStreamingURI uri) {
		// Synchronized on the timer because success callbacks can arrive from several threads.
		// elapsed() truncates to whole seconds, so with a 30 s interval the line is written on the
		// first success at 31 s or later, and both the timer and the count then restart.
		synchronized (mLogTimer) {
			++mCompletedDownloadsInLogInterval;
			final long elapsedSeconds = mLogTimer.elapsed(TimeUnit.SECONDS);
			// Log a message once the configured interval has passed
			if (elapsedSeconds > mLogFragmentInfoAfterTime.getTotalSeconds()) {
				PlayerDLog.logf("Downloaded %s (%d fragments downloaded in last %d seconds)",
						uri,
						mCompletedDownloadsInLogInterval,
						elapsedSeconds);
				mLogTimer.reset().start();
				// Reset for next logging interval
				mCompletedDownloadsInLogInterval = 0;
			}
		}
	}

	@Override
	public FragmentDownloadParameters getDownloadParameters(final SmoothStreamingURI uri, final int qualityIndex, final long timeoutInNanos) {
		// Parameters are built and returned at once, while the listener is told of the request on
		// the executor. If the executor is already shut down, only that notification is lost.
		final FragmentDownloadParameters parameters = new FragmentDownloadParameters(uri, timeoutInNanos);
        try {
            // notify FragmentDownloadRequested after constructing FragmentDownloadParameters
            mScheduledExecutor.execute(() -> {
                mEventsListener.onFragmentDownloadRequested(uri);
            });
        } catch (final RejectedExecutionException e) {
            PlayerDLog.logf("Executor was terminated but we are still trying call onFragmentDownloadRequested. Callback will not be called.");
        }
		return parameters;
	}

	@Override
	public ContentUrl getManifestUrl() {
		// Returns the URL selector's current content URL.
		return mContentUrlSelector.getCurrentContentUrl();
	}

	@Override
	public void onSuccess(final SmoothStreamingURI uri,
			final long timeoutInNanos,
			final ContentUrl contentUrl,
			final int tryNumber,
			final long downloadSize,
			final DownloadStatistics downloadStatistics) {
		
		// The executor is shut down once the downloader is stopped, so don't notify after stop.
		if (!mIsRunning.get()) {
			PlayerDLog.logf("This downloader was already stopped. Not notifying a DownloadSuccess.");
			return;
		}

		// Buffer, URL selector and heuristics bookkeeping is done before the listener callback is
		// queued, so that callback runs after the success task queued by this call.
		notifyDownloadSuccess(uri, timeoutInNanos, downloadStatistics, DownloadStatus.Success);
		try {
			mScheduledExecutor.execute(() -> mEventsListener.onFragmentDownloadFinished(contentUrl, uri, downloadStatistics, tryNumber));
		} catch (final RejectedExecutionException e) {
			PlayerDLog.logf("Executor was terminated but we are still trying call onFragmentDownloadFinished. Callback will not be called.");
		}
	}

	@Override
	public void onDownloadProgress(final SmoothStreamingURI uri,
								   final long timeoutInNanos,
								   final int qualityIndex,
								   final DownloadStatistics downloadStatistics,
								   final long contentLengthInBytes) {
		// Lock check as in onStreamStateChanged. The logged ratio divides bytes processed by the
		// content length, and latency is passed in 100 ns units; for example, 5,000,000 ns becomes
		// 50,000.
		Preconditions.checkState(!Thread.holdsLock(mUriRequestMap), "Don't call while holding locks - will cause deadlock!");

		try {
			PlayerDLog.devf("%s: fragment# %d BytesProcessed %d Size %d ratioCompleted %f",
					uri.isAudio() ? "Audio": "Video",
					uri.getChunkIndex(),
					downloadStatistics.getBytesProcessed(),
					contentLengthInBytes,
					(float) downloadStatistics.getBytesProcessed() / contentLengthInBytes);
			// Partial progress carries the content length, while the final success and failure
			// reports pass -1 instead.
			mHeuristics.reportDownloadProgress(mStreamIndex.getIndex(),
					uri.getChunkIndex(),
					timeoutInNanos,
					(downloadStatistics.getLatencyInNanos() / HUNDRED_NANOS_TO_NANOSECONDS),
					(int) downloadStatistics.getBytesProcessed(),
					DownloadStatus.PartSuccess, contentLengthInBytes);

		} catch (final ContentException e) {
			PlayerDLog.exceptionf(e, "Reporting download progress to the heuristics engine failed");
		}
	}

	@Override
	public void notifyDownloadSuccess(final SmoothStreamingURI uri,
			final long timeoutInNanos) {

		// For fragments that are already present: they are reported as Existing with empty
		// statistics. Streams that need init fragments then request the matching init fragment,
		// which returns a negative code if it is already downloaded or in flight.
		if (!mIsRunning.get()) {
			PlayerDLog.logf("This downloader was already stopped. Not notifying a DownloadSuccess.");
			return;
		}

		notifyDownloadSuccess(uri, timeoutInNanos, DownloadStatistics.newBuilder().build(), DownloadStatus.Existing);

		if (mStreamIndex.requiresInitFragments()) {
			startDownload(uri.getInitFragmentUri(), Long.MAX_VALUE);
		}
	}

	void notifyDownloadSuccess(final SmoothStreamingURI uri,
							   final long timeoutInNanos,
							   final DownloadStatistics downloadStatistics,
							   final DownloadStatus status) {
		// Duration buffered ahead of the play position, in nanoseconds. It drives both the buffer
		// update and the micro-trace stop check.
		final long estimatedCompletionToPosition = mStreamState.getDurationAfterPositionInNanos(
			mContext.getState().getPlayPositionInNanos());
		updateBufferSize(estimatedCompletionToPosition, false);

		// Subtitle and other URIs are not reported to the URL selector.
		if (uri.isAudio() || uri.isVideo()) {
			// Report the successful download to the URL selector.
			mContentUrlSelector.notifyDownloadSuccess(downloadStatistics, getDownloadType(uri));
		}

		logFragmentsDownloaded(uri);

		// A success clears the record of CDNs that had failed this URI.
		cleanUpFailedIndices(uri);

		++mFragmentsDownloadCompleted;
		// May post the one-time Stop event if the buffer now covers the required start duration.
		reportMicroTraceDownloadEvent(false, estimatedCompletionToPosition);

		if (mMidstreamSwitchingController != null) {
			if (uri.isVideo() || uri.isAudio()) {
	            synchronized (mMidstreamSwitchingController) {
	                // Uses either the session's average bandwidth, converted from bytes to bits,
	                // or this download's own throughput. Reports are synchronized on the
	                // controller because success callbacks come from several threads.
	                final long bandwidthInBps = mShouldUseBandwidthStatsForMidstreamSwitch ?
	                        DataUnit.BYTES.toBits(mContext.getBandwidthStats().getAvgBandwidthBps()) :
	                        downloadStatistics.getThroughput();
	                mMidstreamSwitchingController.reportDownload(bandwidthInBps, downloadStatistics.getLatencyInNanos());
	            }
			}
		}

		try {
			// Final bookkeeping runs on the executor. The stream state marks the URI as downloaded
			// before its map entry is removed, so between the two steps a concurrent startDownload
			// sees it as downloaded (-3) or in flight (-4), never as neither.
			mScheduledExecutor.execute(() -> {
				mStreamState.onSuccessfulDownload(uri);
				synchronized (mUriRequestMap) {
					if(uri.isInitFragment()) {
						mInitFragmentRequestMap.remove(uri);
					}
					mUriRequestMap.remove(uri);
				}

				// Download has completed for this uri so notify about it here.
				mDownloadSynchronizer.onFragmentDownloaded(uri);
				Preconditions.checkState(!Thread.holdsLock(mUriRequestMap), "Don't call while holding locks - will cause deadlock!");

				try {
					mHeuristics.reportDownloadProgress(mStreamIndex.getIndex(),
							uri.getChunkIndex(),
							timeoutInNanos,
							(downloadStatistics.getLatencyInNanos() / HUNDRED_NANOS_TO_NANOSECONDS),
							(int) downloadStatistics.getBytesProcessed(),
							status,
							-1);
				} catch (final ContentException e) {
					PlayerDLog.exceptionf(e, "Reporting download progress to the heuristics engine failed");
				}
			});
		} catch (final RejectedExecutionException e) {
			PlayerDLog.logf("Executor was terminated but we are still trying call onSuccessfulDownload. Callback will not be called.");
		}
	}

	/**
	 * Posts startup micro-trace events only for video or audio streams in STREAMING or
	 * STREAMING_CONTINUOUS sessions. With a required start duration of 2 s, a success that leaves
	 * 1.5 s buffered posts nothing, and a later one leaving 2.5 s posts Stop once.
	 */
	private void reportMicroTraceDownloadEvent(final boolean isStartup, final long estimatedCompletionToPosition) {
		final AloysiusMicroTraceStepStateName microTraceStepStateName;
		if (mStreamIndex.getType() == StreamType.VIDEO) {
			microTraceStepStateName = AloysiusMicroTraceStepStateName.DownloadVideo;
		} else if (mStreamIndex.getType() == StreamType.AUDIO) {
			microTraceStepStateName = AloysiusMicroTraceStepStateName.DownloadAudio;
		} else {
			microTraceStepStateName = null;
		}

		// Local copy of the dispatcher used for the null checks below.
		final ContentManagementEventBus contentEventDispatcher = mContentEventDispatcher;
		if (isStartup) {
			if (contentEventDispatcher != null && microTraceStepStateName != null &&
					(mContext.getSessionType() == ContentSessionType.STREAMING || mContext.getSessionType() == ContentSessionType.STREAMING_CONTINUOUS)) {
				if (!mIsMicroTraceStarted.getAndSet(true)) {
					mContentEventDispatcher.postEvent(new MicroTraceDispatchEvent(
							AloysiusMicroTraceType.PlaybackStartup,
							microTraceStepStateName,
							AloysiusMicroTraceStepState.Start,
							AloysiusMicroTraceStepStateName.BufferFill,
							null,
							null));
				}
			}
		} else {
			if (contentEventDispatcher != null && microTraceStepStateName != null &&
					estimatedCompletionToPosition >= mContext.getRequiredDurationForStart().getTotalNanoSeconds() &&
					(mContext.getSessionType() == ContentSessionType.STREAMING || mContext.getSessionType() == ContentSessionType.STREAMING_CONTINUOUS)) {
				if (!mIsMicroTraceStopped.getAndSet(true)) {
					mContentEventDispatcher.postEvent(new MicroTraceDispatchEvent(
							AloysiusMicroTraceType.PlaybackStartup,
							microTraceStepStateName,
							AloysiusMicroTraceStepState.Stop,
							AloysiusMicroTraceStepStateName.BufferFill,
							AloysiusMicroTraceStepResult.Success,
							null));
				}
			}
		}
	}

	@Override
	public void onFailure(final SmoothStreamingURI uri,
			final long timeoutInNanos,
			final ContentUrl contentUrl,
			final ContentException contentException,
			final int tryNumber,
			@Nonnull final DownloadStatistics downloadStatistics) {
		// The executor is shut down once the downloader is stopped, so don't notify after stop.
		if (!mIsRunning.get()) {
			PlayerDLog.logf("This downloader was already stopped. Not notifying a DownloadFailure.");
			return;
		}

		// The null check comes after the running check, so a stopped downloader drops the callback
		// even when the statistics are null.
		Preconditions.checkNotNull(downloadStatistics, "downloadStatistics");

		// Runs before the URL selector and the listener see the exception, so its
		// exhausted-all-CDNs flag is already set when they do.
		trackFailedIndices(uri, contentException);

		++mFragmentsDownloadError;

		final long estimatedCompletionToPosition = mStreamState.getDurationAfterPositionInNanos(
			mContext.getState().getPlayPositionInNanos());

		updateBufferSize(estimatedCompletionToPosition, false);

		if (uri.isAudio() || uri.isVideo()) {

			// Report the failed download to the URL selector.
			mContentUrlSelector.notifyDownloadFailure(
					contentException,
					contentUrl,
					tryNumber,
					uri.getPresentationTimeInNanos(),
					uri.isInitFragment(),
					null,
					downloadStatistics,
					getDownloadType(uri));

		}

		// A live 404 CDN error means the fragment was requested ahead of availability, so the
		// dynamic front margin is widened.
		if (mContext.getSpecification().isLiveStream() &&
				contentException.getErrorCode() == ContentError.CDN_ERROR && contentException.getStatusCode() == 404) {
			// Increase the live front margin after a missing fragment
			mContext.getState().getLiveDynamicFrontMargin().onFragmentNotFound();
			PlayerDLog.warnf("Increase live front margin: %s ns", mContext.getState().getLiveDynamicFrontMargin().getCurrentFrontMarginNanos());
		}
		PlayerDLog.warnf("Download for %s failed with error %s (try number %d)", uri, contentException, tryNumber);


		// Notify listeners that the fragment download has failed.
		mEventsListener.onDownloadError(contentUrl, uri, contentException, tryNumber, downloadStatistics.getUnformattedHeaders());

		// The entry is removed under the lock and its tracker cancelled outside it.
		DownloadServiceDownloadTracker downloadTracker = null;
		synchronized (mUriRequestMap) {
			if (uri.isInitFragment()) {
				downloadTracker = mInitFragmentRequestMap.remove(uri);
			} else {
				downloadTracker = mUriRequestMap.remove(uri);
			}
		}
		
		if (downloadTracker != null) {
			downloadTracker.cancel();
		}

		// When configured, failures caused by the end of a live event are not reported to heuristics.
		if (mShouldPauseHeuristicsAfterLiveEventEnd &&
				mContext.getSpecification().isLiveStream() &&
				contentException.getErrorCode() == ContentError.LIVE_EVENT_ENDED) {
			// no-op
		} else {
			// Reports Failed with zero latency and zero bytes. This is skipped for
			// LIVE_EVENT_ENDED on live streams when pausing after the live event end is
			// configured.
			notifyDownloadFailure(uri.getChunkIndex(), timeoutInNanos, DownloadStatus.Failed);
		}
	}

	/**
	 * Records the selector's current CDN name for the failed URI. The set counts each CDN once, so
	 * with three content URLs, failures on A, B, A and then C reach size 3 only on C, and that
	 * exception is marked as exhausting all CDNs.
	 */
	private void trackFailedIndices(final SmoothStreamingURI uri, final ContentException contentException) {
		if (mIsFatalErrorOnBadCDNsEnabled && !mContext.getSpecification().isLiveStream()) {
			Set<String> failedCdns = indexMap.get(uri);
			if (failedCdns == null) {
				failedCdns = new HashSet<>();
				indexMap.put(uri, failedCdns);
			}
			failedCdns.add(mContentUrlSelector.getCurrentContentUrl().getCdnName()); //CDN that just failed
			if (failedCdns.size() == mContentUrlSelector.getContentUrls().size()) { //if all CDNs have failed for a given index
				contentException.setExhaustedAllCDNs(true);
			}
		}
	}

	/**
	 * Uses the same enable and non-live condition as trackFailedIndices, so entries recorded there
	 * are always removable here.
	 */
	private void cleanUpFailedIndices(final SmoothStreamingURI uri) {
		if (mIsFatalErrorOnBadCDNsEnabled && !mContext.getSpecification().isLiveStream()) {
			indexMap.remove(uri);
		}
	}
	
	/**
	 * Forwards a token exchange attempt to the events listener.
	 * @param eventTypeOfTokenExchange indicates the event of the token request
	 * @param strPlaybackDebug the debug details
	 */
	@Override
	public void onTokenExchangeAttempt(@Nonnull final String eventTypeOfTokenExchange, @Nonnull final String strPlaybackDebug) {
		// Passed straight to the events listener with no state change.
		mEventsListener.onTokenExchangeAttempt(eventTypeOfTokenExchange, strPlaybackDebug);
	}
	
	
	/**
	 * Notify heuristics of download failure
	 * @param chunkIndex SmoothStreamingURI's chunk index
	 * @param timeoutInNanos download timeout parameter used
	 * @param status status of the download 
	 */
	private void notifyDownloadFailure(final int chunkIndex, final long timeoutInNanos, final DownloadStatus status) {
		// Every failure or cancellation report carries zero latency, zero bytes and a content
		// length of -1.
		Preconditions.checkState(!Thread.holdsLock(mUriRequestMap), "Don't call while holding locks - will cause deadlock!");

		try {
			mHeuristics.reportDownloadProgress(mStreamIndex.getIndex(),
					chunkIndex,
					timeoutInNanos,
					0, 0, status, -1);
		} catch (final ContentException e) {
			PlayerDLog.exceptionf(e, "Reporting download progress to the heuristics engine failed");
		}
	}

	/**
	 * Searches only the media map for a tracker with the given handle, then removes it under the
	 * lock. Returns true when no request matches or when the cancellation task is queued, and
	 * false only if the executor rejects the task.
	 */
	@Override
	public boolean cancelDownload(final int streamIndex, final int qualityBitrate, final long downloadHandle) {
		//Find the map key, based on the handle value
		SmoothStreamingURI uri = null;
		DownloadServiceDownloadTracker tracker = null;
		synchronized (mUriRequestMap) {
			for (final Entry<SmoothStreamingURI, DownloadServiceDownloadTracker> handlerEntry : mUriRequestMap.entrySet()) {
				if (downloadHandle == handlerEntry.getValue().getDownloadHandle()) {
					uri = handlerEntry.getKey();
					tracker = handlerEntry.getValue();
					break;
				}
			}
			if (null != uri) {
				mUriRequestMap.remove(uri);
			}
		}
		
		if (null != tracker) {
			try {
				// Effectively final copies for use inside the lambda.
				final DownloadServiceDownloadTracker fragTracker = tracker;
				final SmoothStreamingURI uriEff = uri;

				mScheduledExecutor.execute(() -> {
					//Cancel the data stream's callback, so no further reporting is done
					fragTracker.cancel();

					// The fragment URL is resolved against the current manifest URL. If it is
					// malformed, the exception carries a null URL.
					final ContentUrl currentManifestUrl = mContentUrlSelector.getCurrentContentUrl();

					URL fragmentUrl = null;
					if (uriEff != null) {
						final String urlStr = uriEff.getAbsoluteUrl(currentManifestUrl.getUrl());
						try {
							fragmentUrl = new URL(urlStr);
						} catch (final MalformedURLException e) {
							PlayerDLog.warnf("Failed to construct fragment URL from %s", urlStr);
						}
					}
					//Call onDownloadError() with an exception indicating that downloading was cancelled
					final ContentException contentException = new ContentException(ContentError.HEURISTICS_CANCELLATION,
							String.format(Locale.US, "Heuristics cancelled fragment download, buffered duration: %d millis, SSU: %s",
									TimeUnit.NANOSECONDS.toMillis(bufferedDuration(streamIndex) * HUNDRED_NANOS_TO_NANOSECONDS), uriEff), null, fragmentUrl);

					// bufferedDuration returns 100 ns units, so the message multiplies by 100
					// before converting to milliseconds; 45,000,000 units give 4,500 ms. The
					// selector receives try number 0 and null statistics.
					mContentUrlSelector.notifyDownloadFailure(
							contentException,
							currentManifestUrl,
							0,
							uriEff == null ? 0 : uriEff.getPresentationTimeInNanos(),
							uriEff != null && uriEff.isInitFragment(),
							null,
							null,
							uriEff == null ? DownloadType.FRAGMENT : getDownloadType(uriEff));

					// The listener receives the same cancellation exception, with try number 0 and
					// no headers.
					mEventsListener.onDownloadError(currentManifestUrl, uriEff, contentException, 0, null);
				});
			} catch (final RejectedExecutionException e) {
				PlayerDLog.warnf("Cannot cancel download request for uri %s because mScheduledExecutor rejected", uri);
				return false;
			}
		}
		return true;
	}

	/**
	 * Entry point for heuristics. Returns the media request's download handle or a negative code:
	 * -5 when stopped or suspended, -2 for an internal error or a synchronizer veto, -3 when
	 * already downloaded and -4 when already in flight.
	 */
	@Override
	public long startDownload(final int streamIndex,
							  final int fragmentIndex, final int qualityIndex,
							  final long timeoutInHundredsOfNanos,
							  final long observedBandwidthBytesPerSecond,
							  final FragmentType fragmentType) {
		PlayerDLog.devf("Attempting to startDownload streamIndex %d fragmentIndex %d qualityIndex %d timeoutInHundredsOfNanos %d observedBandwidthBytesPerSecond %d FragmentType %s", streamIndex, fragmentIndex, qualityIndex, timeoutInHundredsOfNanos, observedBandwidthBytesPerSecond, fragmentType);
		if (mConfig.suspendFragmentDownloadsToSimulateReBuffer()) {
			PlayerDLog.logf("Suspending fragment downloads to simulate unexpected re-buffering");
			// While the re-buffer simulation is enabled, every request returns -5 and nothing is
			// downloaded.
			return -5L; // callback stopped
		}

		if (!mIsRunning.get()) {
			PlayerDLog.devf("stopping startDownload due to DOWNLOAD_HANDLE_VALUE_CALLBACK_STOPPED");
			return -5L;
		}

		final QualityLevel qualityLevelBeforeHeuristics;
		final QualityLevel qualityLevelAfterHeuristics;

		// The shared selection state is set and read under its own lock, because
		// filteredFragmentBitrates uses the same object.
		synchronized(mStreamingBitrateSelectionState) {
			mStreamingBitrateSelectionState.set(mStreamIndex, fragmentIndex, fragmentType);

			// The quality heuristics asked for is only a starting point, and the component set may
			// return a different level.
			qualityLevelBeforeHeuristics = mStreamIndex.getQualityLevel(fragmentIndex, qualityIndex);

			qualityLevelAfterHeuristics = mBitrateSelectionComponentSet.selectQuality(
					mStreamingBitrateSelectionState, qualityLevelBeforeHeuristics);
		}

		final SmoothStreamingURI uri;
		try {
			// A URI that cannot be built is rethrown unless the config allows unavailable
			// fragments, in which case -2 is returned.
			uri = new SmoothStreamingURI(mStreamIndex, qualityLevelAfterHeuristics, fragmentIndex, false, fragmentType);
		} catch (IndexOutOfBoundsException | IllegalArgumentException | IllegalStateException e) {
			if (!mConfig.shouldHandleFatalWhileLookingForUnavailableFragments()) {
				throw e;
			}
			PlayerDLog.devf("stopping startDownload due to DOWNLOAD_HANDLE_VALUE_INTERNAL_ERROR");
			return -2L; // internal error
		}

        // Converts bytes per second to bits and casts to int; for example, 1,000,000 B/s is stored
        // as 8,000,000.
        mLastBandwidthSampleBitsPerSecond.set((int) DataUnit.BYTES.toBits(observedBandwidthBytesPerSecond));

		if (!mDownloadSynchronizer.shouldDownload(uri)) {
			PlayerDLog.devf("stopping startDownload due to DOWNLOAD_HANDLE_VALUE_INTERNAL_ERROR");
			return -2L;
		}

		long requestId = 0;
		// The init fragment is requested first with no effective timeout. Its result is
		// overwritten below, so the handle returned is always the media request's.
		if (mStreamIndex.requiresInitFragments()) {
			requestId = startDownload(uri.getInitFragmentUri(), Long.MAX_VALUE);
		}

		// Converts the 100 ns timeout to nanoseconds; 20,000,000 units become 2,000,000,000 ns, or
		// 2 s.
		requestId = startDownload(uri, HUNDRED_NANOS_TO_NANOSECONDS * timeoutInHundredsOfNanos);

		return requestId;
	}

	/**
	 * Helper for all download requests, including init fragments.
	 * @param uri smooth streaming URI specifying the resource you'd like to download.
	 * @param timeoutInNanos The desired timeout of this request
	 * @return request's download handle, or a negative value if no request was started
	 */
	private long startDownload(final SmoothStreamingURI uri, final long timeoutInNanos) {
		PlayerDLog.devf("Attempting to start download of uri %s", uri);

		if (!mStreamState.shouldDownloadUri(uri)) {
			PlayerDLog.devf("stopping startDownload due to DOWNLOAD_HANDLE_VALUE_INTERNAL_ERROR");
			return -2L; // internal error
		}
		synchronized (mUriRequestMap) {
			// The running flag is re-checked under the lock, so a request is either rejected here
			// or already in the map when stop()'s cancellation takes the lock.
			if (!mIsRunning.get()) {
				PlayerDLog.devf("stopping startDownload due to DOWNLOAD_HANDLE_VALUE_CALLBACK_STOPPED");
				return -5L; // callback stopped
			}
			else if (mStreamState.isUriDownloaded(uri) && uri.getFragmentType() != FragmentType.UPGRADE) {
				PlayerDLog.devf("stopping startDownload due to DOWNLOAD_HANDLE_VALUE_FRAGMENT_DOWNLOADED");
				return -3L; // fragment already downloaded
			}

			if (isCurrentlyDownloading(uri)) {
				PlayerDLog.devf("stopping startDownload due to DOWNLOAD_HANDLE_VALUE_FRAGMENT_DOWNLOADING");
				return -4L; // fragment being downloaded
			}
			else {
				final long timeout;
				// For example, a configured minimum of 30 s with a requested 10 s gives 30 s,
				// while a requested Long.MAX_VALUE stays unchanged.
				if (mContext.getSessionType() == ContentSessionType.CONTENT_CACHE ||
						mContext.getSessionType() == ContentSessionType.DOWNLOAD ||
						mContext.getSessionType() == ContentSessionType.PROGRESSIVE_PLAYBACK) {
					// Fixed bitrate sessions use at least the configured download timeout
					timeout = Math.max(mFixedBitrateDownloadTimeoutInNanos, timeoutInNanos);
				} else {
					timeout = timeoutInNanos;
				}
				// Each tracker reports back to this object and runs its callbacks on this start's
				// executor.
				final DownloadServiceDownloadTracker downloader = mHandlerFactory.newDownloadTracker(mContext,
						this, mScheduledExecutor, timeout);
				
				if (uri.isInitFragment()) {
					mInitFragmentRequestMap.put(uri, downloader);
				} else {
					mUriRequestMap.put(uri, downloader);
				}

				PlayerDLog.devf("Requesting uri %s", uri);
				// The request map stays locked until the download has begun, so the request
				// cannot be duplicated or cancelled before it is tracked.
				downloader.download(uri,
						ContentSessionType.needsImmediateDownloading(mContext.getEffectiveSessionType()));

				
				return downloader.getDownloadHandle();
			}
		}
	}

	@Override
	public long bufferedDuration(final int streamIndex) {
		// Returns the buffered duration in 100 ns units; 4 s buffered (4,000,000,000 ns) gives
		// 40,000,000.
		final long playPositionInNanos = mContext.getState().getPlayPositionInNanos();
		final long nanos = mStreamState.getDurationAfterPositionInNanos(playPositionInNanos);
		return nanos / HUNDRED_NANOS_TO_NANOSECONDS;
	}

	@Override
	public long maxAvailableBufferDuration(final int streamIndex) {
		// Unlike the other duration callbacks, this returns milliseconds. Live streams use the
		// dynamic or the fixed future-buffer seconds, so 30 s gives 30,000, and 0 is returned
		// before initialize.
		Preconditions.checkArgument(streamIndex >= 0, "streamIndex");
		if (mContext != null) {
			if (mContext.getSpecification().isLiveStream()) {
				if (mHeuristics != null && mHeuristics.getHeuristicsPlaybackConfig() != null
						&& mHeuristics.getHeuristicsPlaybackConfig().shouldUseDynamicFrontBufferInHeuristics()) {
					return TimeUnit.SECONDS.toMillis(mContext.getState().getLiveDynamicFutureBufferSeconds());
				} else {
					return TimeUnit.SECONDS.toMillis(mContext.getState().getLiveStreamingFutureBufferSeconds());
				}
			} else {
				final TimeSpan maxAvailableBuffer = TimeSpan.fromSeconds(mConfig.getStreamingFutureBufferSizeSeconds(mHeuristics));
				PlayerDLog.devf("maxAvailableBufferDuration as %d", maxAvailableBuffer.getTotalMilliseconds());
				return maxAvailableBuffer.getTotalMilliseconds();
			}
		} else {
			// not initialized yet
			return 0;
		}
	}

	@Override
	public long availableBufferSize(final int streamIndex) {
		// Return available heap size if possible else a default value.
		if (mDeviceResources.getNativeHeapMaxSizeInBytes() > 0) {
			// The reserved memory is subtracted and the result floored at 0. For example, 300 MB
			// available with 50 MB reserved gives 250 MB, and 40 MB available gives 0. When the
			// heap maximum is unknown (0 or below), the 100 MB default is returned.
			long availableMemoryInBytes = mDeviceResources.getNativeHeapAvailableSizeInBytes();
			// Keep the configured amount of memory reserved.
			return Math.max(availableMemoryInBytes - mReservedMemoryInBytes, 0);
		}
		return DEFAULT_AVAILABLE_BUFFER_SIZE;
	}

	@Override
	public int missingFragment(final int streamIndex, final int missingIndex) {
		// Returns the chunk index of the missingIndex-th not-yet-downloaded fragment after the
		// next request, or -1 if there is none. A missingIndex of 0 returns the next request
		// itself.
		Preconditions.checkArgument(streamIndex >= 0, "streamIndex");
		Preconditions.checkArgument(missingIndex >= 0, "missingIndex");

		//Check the latest existing uri
		final SmoothStreamingURI latestUri = mStreamState.getLatestExistingUri();
		if (latestUri != null &&  mContext.getSpecification().isLiveStream() &&
				mStreamIndex.isLastDownloadableChunk(latestUri.getChunkIndex())) {
			// On a live stream whose latest existing fragment is already the last downloadable
			// chunk, nothing more can be requested.
			return -1;
		}

		// look for the next chunk to request
		SmoothStreamingURI nextUri = mStreamState.getNextRequest();

		if (nextUri == null) {
			if (!mContext.getSpecification().isLiveStream()) {
				// nothing left to download
				mEventsListener.onBufferFilled();
			}
			// Returns -1 for live streams too, but only video-on-demand signals that the buffer is
			// filled.
			return -1;
		} else {
			// walk the linked list of URIs until missingIndex missing fragments have been skipped
			int missingIndexRemaining = missingIndex;
			// For example, with next request 5, chunk 6 downloaded and chunks 7 and 8 missing,
			// missingIndex 2 skips 6, counts 7 and then 8, and returns 8. Reaching the last chunk,
			// the end of the list or a vetoed URI returns -1.
			while (missingIndexRemaining > 0) {
				if (mStreamIndex.isLastDownloadableChunk(nextUri.getChunkIndex())) {
					return -1;
				} else {
					nextUri = nextUri.getNextURI();
					// in case we run out of the list
					if (nextUri == null || !mStreamState.shouldDownloadUri(nextUri)) {
						return -1;
					}
					else if (!mStreamState.isUriDownloaded(nextUri)) {
						--missingIndexRemaining;
					}
				}
			}
		}
		// Filter out live subtitle fragments outside the manifest's window
		if (mContext.getSpecification().isLiveStream() && mStreamIndex.getType() == StreamType.SUBTITLES
				&& mStreamIndex.isOutOfWindow(nextUri.getChunkIndex())) {
			return -1;
		}
		return nextUri.getChunkIndex();

	}

	@Override
	public int highestQualityObtained(final int streamIndex, final int chunkIndex) {
		// Builds a URI from the chunk index alone to look up the best bitrate obtained for that
		// chunk.
		final SmoothStreamingURI uri = new SmoothStreamingURI(mStreamIndex, chunkIndex);

		return mStreamState.getHighestObtainedQualityBitrate(uri);
	}

	@Override
	public int consumptionHead(final int streamIndex) {
		return mContext.getState().getConsumptionHead(streamIndex);
	}

	@Override
	public int streamBehavior(final int streamIndex) {
		return mStreamBehavior.getValue();
	}

	@Override
	public long fragmentStartTime(final int streamIndex, final int chunkIndex) {
		// Converts nanoseconds to 100 ns units; 2,002,000,000 ns gives 20,020,000.
		final long startTimeInHundredsOfNanos = mStreamIndex.getChunkTimeInNanos(chunkIndex) /
				HUNDRED_NANOS_TO_NANOSECONDS;
		return startTimeInHundredsOfNanos;

	}

	@Override
	public long fragmentDurationTime(final int streamIndex, final int chunkIndex) {
		return mStreamIndex.getChunkDurationInNanos(chunkIndex) / HUNDRED_NANOS_TO_NANOSECONDS;
	}

	@Override
	public int fragmentQualityCount(final int streamIndex, final int chunkIndex) {
		// Number of quality levels offered for this chunk.
		return mStreamIndex.getSortedQualityLevels(chunkIndex).length;
	}

	@Override
	public int fragmentBitrate(final int streamIndex, final int chunkIndex, final int qualityIndex) {
		return mStreamIndex.getQualityLevel(chunkIndex, qualityIndex).getBitrate();
	}

	@Override
	public List<Integer> filteredFragmentBitrates(final int streamIndex, final int chunkIndex) {
		// Runs the selector starting from the last sorted level as the highest. It returns every
		// bitrate up to the selected one and relies on ascending order. With 500k, 1M, 2M and 4M
		// capped at 2M, the result is 500k, 1M and 2M; if even the first level is above the
		// selection, only the selected bitrate is returned.
		final QualityLevel[] sortedQualityLevels = mStreamIndex.getSortedQualityLevels(chunkIndex);
		final QualityLevel selectedQualityLevel;
		synchronized(mStreamingBitrateSelectionState) {
			mStreamingBitrateSelectionState.set(mStreamIndex, chunkIndex, FragmentType.DEFAULT);
			selectedQualityLevel = mBitrateSelectionComponentSet.selectQuality(
					mStreamingBitrateSelectionState,
					sortedQualityLevels[sortedQualityLevels.length - 1]);
		}

		final List<Integer> filteredFragmentBitrates = new ArrayList<>();
		for (QualityLevel qualityLevel : sortedQualityLevels) {
			if (qualityLevel.getBitrate() > selectedQualityLevel.getBitrate()) {
				break;
			}
			filteredFragmentBitrates.add(qualityLevel.getBitrate());
		}
		if (filteredFragmentBitrates.isEmpty()) { // if we've gone too low, override with single quality
			filteredFragmentBitrates.add(selectedQualityLevel.getBitrate());
		}
		return filteredFragmentBitrates;
	}

	@Override
	public long fragmentSize(final int streamIndex, final int chunkIndex, final int qualityIndex) {
		// Converts the bitrate from bits to bytes, multiplies by the chunk's duration in
		// nanoseconds and divides by one second. Multiplying first keeps precision: 2,000,000 bps
		// (250,000 B/s) over 2 s gives 500,000 bytes.
		final long bitrate = mStreamIndex.getQualityLevel(chunkIndex, qualityIndex).getBitrate();
		final long bytesPerSecond = DataUnit.BITS.toBytes(bitrate);
		return (bytesPerSecond * mStreamIndex.getChunkDurationInNanos(chunkIndex) / SECOND_IN_NANOSECOND);
	}

	@Override
	public int fragmentCount(final int streamIndex) {
		return mStreamIndex.getNumChunks();
	}

	@Override
	public int averageBandwidthBps() {
		return mContext.getBandwidthStats().getAvgBandwidthBps();
	}

	@Override
	public int streamType(final int streamIndex) {
		// Converts the manifest stream type to the numeric value that heuristics use.
		return HeuristicsStreamType.fromStreamType(mStreamIndex.getType()).getValue();
	}

	@Override
	 public void overridePlaybackConfigsCallback(@Nonnull final Map<String, String> configOverrideMap) {
		// Without a heuristics playback config the overrides are ignored. Otherwise they are
		// applied, and the context re-caches its configs so the new values take effect.
		final HeuristicsPlaybackConfig playbackConfig = mHeuristics.getHeuristicsPlaybackConfig();
		if (playbackConfig == null) {
			return;
		}
		playbackConfig.applyHeuristicsEngineOverrides(configOverrideMap);
		mContext.recacheConfigs();
	}

	/**
	 * @see ConnectionChangeListener#onConnectionChange(DetailedNetworkInfo, DetailedNetworkInfo)
	 */
	@Override
	public void onConnectionChange(final DetailedNetworkInfo oldNetworkInfo, final DetailedNetworkInfo newNetworkInfo) {
		// Heuristics are paused only on the change from access to no access and resumed only on
		// the reverse, while a metric is reported on every change. The flag is updated before the
		// pause or resume call, so it keeps its new value even if that call throws.
		try {
			PlayerDLog.logf("dataconn. onConnectionChange %s to %s", oldNetworkInfo, newNetworkInfo);
			boolean newNetworkHasAccess = newNetworkInfo.hasFullNetworkAccess();
			boolean heuristicsPaused = mHeuristicsPaused;

			if (newNetworkHasAccess) {
				if (heuristicsPaused) {
					PlayerDLog.logf("dataconn. resume heuristics");
					mHeuristicsPaused = false;
					mHeuristics.resume(mStreamIndex.getIndex());
				}
				reportMetrics(ConnectivityChangeMetrics.CONNECTED_TO_NETWORK, "HasFullNetworkAccess");
			} else {
				if (!heuristicsPaused) {
					PlayerDLog.logf("dataconn. pause heuristics");
					mHeuristicsPaused = true;
					mHeuristics.pause(mStreamIndex.getIndex());
				}
				reportMetrics(ConnectivityChangeMetrics.DISCONNECTED_FROM_NETWORK, "HasNoNetworkAccess");
			}
		} catch (final ContentException e) {
			PlayerDLog.errorf("heuristics operations resulted in content exception %s", e.getMessage());
		}
	}

	/**
	 * Helper method to report data connectivity change events related metrics
	 *
	 * @param metrics metrics for various data connectivity events as per {@link ConnectivityChangeMetrics}
	 * @param eventSubType detailed subtype in string format
	 */
	private void reportMetrics(@Nonnull final ConnectivityChangeMetrics metrics, @Nonnull final String eventSubType) {
		// Each connectivity change is reported both as a QOS information metric and as a discrete
		// diagnostic event.
		Preconditions.checkNotNull(eventSubType, "eventSubType");
		mContext.getPlaybackEventReporter().reportMetric(QOSEventName.Information.name(),
				eventSubType,
				null,
				metrics.toReportableString(),
				null);
		mContentEventDispatcher.postEvent(
				new AloysiusDiagnosticEvent(
						eventSubType,
						metrics.toReportableString(),
						AloysiusDiagnosticsState.Discrete));
	}

	@Subscribe
	private void handlePublishSonarEventBusEvent(final PublishSonarEventBusEvent publishSonarEventBusEvent) {
		// Stores the bus, registers this object on it and hands it to the bitrate selection
		// components. Buffer-duration and cluster-label events are posted to this bus.
		mSonarPlayerEventBus = publishSonarEventBusEvent.getSonarPlayerEventBus();
		mSonarPlayerEventBus.registerEventBusHandler(this);
		mBitrateSelectionComponentSet.initializeEventBus(mSonarPlayerEventBus);
	}

	@Subscribe
	private void handleGenerateContentBufferDurationEvent(final GenerateContentBufferDurationEvent generateContentBufferDurationEvent) {
		// Reports buffered and maximum buffer durations in milliseconds for audio and video only,
		// and only when enabled and a bus has been published. Streams that are neither audio nor
		// video are classed as subtitles and skipped.
		if (mConfig.isGeneratingContentBufferDurationEventEnabled()) {
			final StreamType streamType;
			if (mStreamIndex.isAudio()) {
				streamType = StreamType.AUDIO;
			} else if (mStreamIndex.isVideo()) {
				streamType = StreamType.VIDEO;
			} else {
				streamType = StreamType.SUBTITLES;
			}
			// Only report this event for video and audio streams.
			if (streamType == StreamType.VIDEO || streamType == StreamType.AUDIO) {
				final long contentBufferDurationMs = TimeUnit.NANOSECONDS.toMillis(bufferedDuration(mStreamIndex.getIndex())
						* HUNDRED_NANOS_TO_NANOSECONDS);
				final long contentMaxBufferDescriptionMs = maxAvailableBufferDuration(mStreamIndex.getIndex());
				final ContentBufferDurationEvent contentBufferDurationEvent = new ContentBufferDurationEvent(mContext.getContent(),
						mContext.getSessionType(),
						TimeSpan.fromMilliseconds(System.currentTimeMillis()),
						contentBufferDurationMs,
						contentMaxBufferDescriptionMs,
						streamType);
				if (mSonarPlayerEventBus != null) {
					mSonarPlayerEventBus.postEvent(contentBufferDurationEvent);
				}
			}
		}
	}

	@Subscribe
	public void handleNetworkClusterLabelEvent(final GenerateNetworkClusterLabelEvent networkClusterLabelEvent) {
		// Posts only when a midstream switching controller exists and has produced a cluster
		// label.
		if (mMidstreamSwitchingController != null) {
			final String clusterLabel = mMidstreamSwitchingController.getClusterLabel();
			if (clusterLabel != null) {
				mSonarPlayerEventBus.postEvent(new ClusterLabelEvent(TimeSpan.fromMilliseconds(
						System.currentTimeMillis()),
						clusterLabel));
			}
		}
	}

}
