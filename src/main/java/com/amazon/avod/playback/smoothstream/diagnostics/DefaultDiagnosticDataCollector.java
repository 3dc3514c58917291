/*
 * Collects playback diagnostics by subscribing to two event buses: the playback transport,
 * registered in the constructor, and the content event bus, registered in initialize. Fragment
 * downloads, failed downloads, buffering starts, CDN switches, manifest refreshes and QoE readings
 * become time-keyed points in bounded sorted sets, alongside scalar stats such as playhead, frame
 * drops, bitrates and frame rates. Almost every update posts a fresh Runnable to the UI handler,
 * which calls every registered DiagnosticUpdateListener with this collector. Fragment downloads
 * are only recorded between initialize and shutdown, because the handler checks isStarted and
 * reads the session context. A seek clears most sets and opens a one-shot timestamp window that
 * the next downloaded fragment must fall inside to be graphed.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import android.os.Handler;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.event.CdnSwitchedEvent;
import com.amazon.avod.content.event.ContentEventFragmentConsumed;
import com.amazon.avod.content.event.ContentEventFragmentDownloaded;
import com.amazon.avod.content.event.ContentFpsEvent;
import com.amazon.avod.content.event.FragmentInformationHolder;
import com.amazon.avod.content.event.ManifestRefreshEvent;
import com.amazon.avod.content.event.RetriableContentEventError;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.urlvending.QoeDiagnosticInfo;
import com.amazon.avod.core.Framework;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.media.framework.platform.Handlers;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.amazon.avod.media.playback.util.LiveLookbackMetadata;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.playback.capability.DeviceResources;
import com.amazon.avod.playback.event.AudioQualityChangeEvent;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.amazon.avod.playback.event.VideoQualityChangeEvent;
import com.amazon.avod.playback.event.playback.BufferStartEvent;
import com.amazon.avod.playback.event.playback.PlaybackStartEvent;
import com.amazon.avod.playback.event.playback.SeekStartEvent;
import com.amazon.avod.playback.event.playback.StatusEvent;
import com.amazon.avod.qahooks.PlaybackStreamingQualityLogger;
import com.amazon.avod.upscaler.UpscalerDiagnostics;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Collects diagnostic data during media playback and stores it locally.  Other classes can register themselves as listeners to be notified
 * whenever we receive new data.
 */
public class DefaultDiagnosticDataCollector implements DiagnosticDataCollector {
    /**
     * Used squared as the mega divisor, 1024 * 1024 = 1,048,576 bits, so 1,048,576 bytes over 8
     * seconds gives 8,388,608 bits / (8 * 1,048,576) = 1.0 Mbps.
     */
    private static final int NUM_BITS_IN_A_KILO_BIT = 1024;
    private static final int NUM_BITS_IN_A_BYTE = 8;

    /**
     * The amount of time, in nanoseconds, to subtract from the seek time to create a range.  Fragments that are just a bit before
     * the seek time are treated as valid.
     */
    private static final long SEEK_MARGIN_IN_NANOSECONDS = TimeUnit.MILLISECONDS.toNanos(5000);
    /**
     * Upper bound on entries kept in each data-point set; addDataPoint evicts from the low end of
     * the set's sort order once a set exceeds it.
     */
    private static final int DATA_CAPACITY = 500;

    /**
     * The listeners notified on the UI thread whenever new diagnostic data arrives.
     */
    private final Set<DiagnosticUpdateListener> mDiagnosticUpdateListeners = new HashSet<DiagnosticUpdateListener>();

    /**
     * Guards the listener set, the isStarted checks, the whole fragment-download handler and
     * shutdown, so shutdown cannot interleave with a fragment being recorded or with a listener
     * pass on the UI thread.
     */
    private final Object mListenersLock = new Object();

    /**
     * Each set is locked on itself by addDataPoint and clearDataPoints, and the getters hand out
     * these same live instances. clearDataPoints empties five of these sets; the quality score and
     * manifest refresh sets are left as they are.
     */
    private final TreeSet<DiagnosticDataPoint> mDataPoints = new TreeSet<DiagnosticDataPoint>();
    private final TreeSet<ErrorDataPoint> mErrorDataPoints = new TreeSet<ErrorDataPoint>();
    private final TreeSet<BufferingDataPoint> mBufferingDataPoints = new TreeSet<BufferingDataPoint>();
    private final TreeSet<CdnSwitchedDataPoint> mCdnSwitchedDataPoints = new TreeSet<CdnSwitchedDataPoint>();
    private final TreeSet<ManifestRefreshDataPoint> mManifestRefreshDataPoints = new TreeSet<ManifestRefreshDataPoint>();
    private final TreeSet<AggregatedDataPoint> mAggregatedDataPoints = new TreeSet<AggregatedDataPoint>();
    private final TreeSet<QualityScoreDataPoint> mQualityScoreDataPoints = new TreeSet<QualityScoreDataPoint>();
    /**
     * Restart events queued in arrival order for consumers to drain one at a time through
     * getQueuedPlaybackEvent; also emptied by clearDataPoints.
     */
    private final ConcurrentLinkedQueue<PlaybackEvent> mPlaybackEvents = new ConcurrentLinkedQueue<PlaybackEvent>();
    /**
     * Counts only buffer starts that arrive while no live restart is pending; it is never reset by
     * a seek or by shutdown.
     */
    private final AtomicInteger mBufferingCount = new AtomicInteger(0);
    private final AtomicInteger mDecoderFrameDropCount = new AtomicInteger(0);
    private final AtomicInteger mRendererFrameDropCount = new AtomicInteger(0);
    /**
     * Stays null until the first StatusEvent; getRendererFPS maps null to 0.0.
     */
    private final AtomicReference<Double> mRendererFPS = new AtomicReference<Double>(null);
    private final AtomicReference<UpscalerDiagnostics> mUpscalerDiagnostics = new AtomicReference<UpscalerDiagnostics>(null);
    private final AtomicReference<LiveLookbackMetadata> mLiveLookbackMetadata = new AtomicReference<LiveLookbackMetadata>(null);
    /**
     * Set by live key rotation or live origin failover restarts and cleared by the next
     * PlaybackStartEvent; while set, buffer starts are neither graphed nor counted.
     */
    private volatile boolean mIsLiveRestartPending = false;
    private final VideoFragmentQualityCounter mVideoFragmentQualityCounter = new VideoFragmentQualityCounter();

    /**
     * Reference to the {@link android.os.Handler} responsible for the UI thread.
     */
    private final Handler mHandler;
    private final PlaybackEventTransport mPlaybackEventTransport;
    /**
     * Holds every notification Runnable that has been posted and has not run yet; each Runnable
     * removes itself when it runs, and shutdown uses the rest to cancel them on the handler. The
     * default constructor supplies a CopyOnWriteArrayList, so adds from event threads, removes on
     * the UI thread and iteration in shutdown can overlap.
     */
    private final List<Runnable> mUIListenersReferenceList;
    // Event bus that content smooth streaming fires its events from so that they may be handled by the diagnostic info.
    private EventDispatcher mContentEventBus = null;
    private ContentSessionContext mContext;
    /** The current playheadTime.   We set it to zero so that the time would be unknown. */
    private long mPlayHeadInNanoseconds = 0;
    private int mVideoQualityCount = 0;
    private int mAudioQualityCount = 0;
    /**
     * Zero means the last submitted video position is unknown; the download handler then leaves
     * both buffer distances at zero.
     */
    private long mLastSubmittedVideoToNativeInNanoseconds = 0;
    private int mLastVideoBitrate;
    private int mLastAudioBitrate;
    /**
     * Presentation time of the last non-init fragment downloaded, including fragments the seek
     * window rejected; a seek reads it to bound that window.
     */
    private long mLastDownloadedInNanoseconds = 0;
    /**
     * With the defaults 0 and Long.MAX_VALUE every timestamp passes; handleSeekEvents narrows the
     * pair and the next non-init download resets it.
     */
    private long mMinTimeStampInNanoseconds = 0;
    private long mMaxTimeStampInNanoseconds = Long.MAX_VALUE;
    private double mFramesPerSecond = 0.0f;
    @Nullable private String mRendererScheme;
    @Nullable private String mDrmScheme;
    @Nullable private String mRendererDiagnosticInfo;
    @Nullable private String mPeriodId;
    private final MediaQualityConfig mConfig;
    private final DeviceResources mDeviceResources;

    /**
     * Set at the end of initialize and cleared under mListenersLock in shutdown; the
     * fragment-download handler drops events while it is false.
     */
    private boolean isStarted = false;
    /**
     * Running byte and whole-second totals for the average-bitrate helpers; neither seeks nor
     * clearDataPoints reset them, so averages span the whole session.
     */
    private float mAccumulatedVideoBytes;
    private float mAccumulatedVideoDurationSeconds;
    private float mAccumulatedAudioBytes;
    private float mAccumulatedAudioDurationSeconds;

    /**
     * Registers with the playback transport immediately, so playback events such as seeks and
     * status updates are handled from construction on, while content events arrive only after
     * initialize.
     */
    DefaultDiagnosticDataCollector(@Nonnull final PlaybackEventTransport playbackEventTransport, @Nonnull final Handler uiHandler,
                                   @Nonnull final List<Runnable> uiListenersList, @Nonnull final MediaQualityConfig mediaQualityConfig,
                                   @Nonnull final DeviceResources deviceResources) {
        mHandler = Preconditions.checkNotNull(uiHandler, "uiHandler");
        mPlaybackEventTransport = Preconditions.checkNotNull(playbackEventTransport, "playbackEventTransport");
        mPlaybackEventTransport.registerEventBusHandler(this);

        mUIListenersReferenceList = Preconditions.checkNotNull(uiListenersList, "uiListenersReferenceList");
        mConfig = Preconditions.checkNotNull(mediaQualityConfig, "mediaQualityConfig");
        mDeviceResources = Preconditions.checkNotNull(deviceResources, "deviceResources");
    }

    /**
     * Convenience constructor that uses the UI-thread handler, a CopyOnWriteArrayList for pending
     * Runnables and the shared config and device-resource instances.
     */
    DefaultDiagnosticDataCollector(final PlaybackEventTransport playbackEventTransport) {
        this(playbackEventTransport, Handlers.getUIHandler(), new CopyOnWriteArrayList<Runnable>(), MediaQualityConfig.INSTANCE,
                DeviceResources.getInstance());
    }

    /**
     * Must run before fragment downloads are recorded: it stores the content bus and session
     * context, records how many quality levels the selected streams have and sets isStarted.
     */
    @Override
    public void initialize(@Nonnull final EventDispatcher contentEventBus, @Nonnull final ContentSessionContext contentSessionContext) {
        mContentEventBus = contentEventBus;
        mContext = contentSessionContext;
        // Registration happens before isStarted is set, so a download delivered in between is
        // dropped by the isStarted check rather than recorded half-initialised.
        mContentEventBus.registerEventBusHandler(this);

        // Length of the sorted quality-level array at the stream's current consumption head; both
        // counts are snapshots taken once and not refreshed later.
        mAudioQualityCount =
                contentSessionContext
                        .getStreamSelections()
                        .getAudioStream()
                        .getSortedQualityLevels(
                                contentSessionContext.getState().getConsumptionHead(
                                        contentSessionContext.getStreamSelections().getAudioStream().getIndex())).length;
        mVideoQualityCount =
                contentSessionContext
                        .getStreamSelections()
                        .getVideoStream()
                        .getSortedQualityLevels(
                                contentSessionContext.getState().getConsumptionHead(
                                        contentSessionContext.getStreamSelections().getVideoStream().getIndex())).length;
        clearDataPoints();

        isStarted = true;
    }

    /**
     * Unregisters from both buses, empties the data, cancels pending UI notifications and forgets
     * all listeners; a later initialize is needed before downloads are recorded again.
     */
    @Override
    public void shutdown() {
        // Holding the lock makes shutdown wait for an in-flight download handler or a running
        // listener pass to finish before clearing.
        synchronized (mListenersLock) {
            isStarted = false;
            if (mContentEventBus != null) {
                mContentEventBus.unregisterEventBusHandler(this);
            }
            mPlaybackEventTransport.unregisterEventBusHandler(this);
            clearDataPoints();

            // Remove stale callbacks from both the Handler and the reference list so that if we receive new ones in the future, we don't
            // notify an outdated set of listeners.
            for (final Runnable runnable : mUIListenersReferenceList) {
                // removeCallbacks drops queued posts of this exact Runnable, so listeners are not
                // called after shutdown returns.
                mHandler.removeCallbacks(runnable);
            }
            mUIListenersReferenceList.clear();
            mDiagnosticUpdateListeners.clear();
        }
    }

    @Override
    public ContentSessionContext getContext() {
        return mContext;
    }

    /**
     * Starts a new graph after a seek: clears most data sets and the restart queue, zeroes the
     * playhead, and prepares a window to vet the first fragment downloaded after the seek.
     */
    @Subscribe
    public void handleSeekEvents(final SeekStartEvent event) {
        clearDataPoints();

        // Reset the playhead time and other relevant fields.
        mPlayHeadInNanoseconds = 0;
        // With this at zero the next recorded fragment shows zero buffer distances until a
        // StatusEvent supplies a new value.
        mLastSubmittedVideoToNativeInNanoseconds = 0;

        // Example: target 60 s gives a minimum of 55 s; if the last download was at 80 s the
        // maximum is 80 s, if it was at 30 s the maximum is Long.MAX_VALUE. A target of 3 s clamps
        // the minimum to 0.
        long targetTime = event.getTargetTime().getTotalNanoSeconds();
        long downloadFragmentInNs = mLastDownloadedInNanoseconds;

        // Only the next downloaded fragment is checked against this range: it starts a margin before the seek target and ends at the
        // last downloaded fragment when that one lies after the target.
        mMinTimeStampInNanoseconds = Math.max(0L, targetTime - SEEK_MARGIN_IN_NANOSECONDS);
        mMaxTimeStampInNanoseconds = mLastDownloadedInNanoseconds < targetTime ? Long.MAX_VALUE : downloadFragmentInNs;
        notifyListener();
    }

    /**
     * Keeps only the latest lookback metadata for getLiveLookbackMetadata and notifies listeners.
     */
    @Subscribe
    public void handleLiveLookbackMetadata(@Nonnull final LiveLookbackMetadata liveLookbackMetadata) {
        mLiveLookbackMetadata.set(liveLookbackMetadata);
        notifyListener();
    }

    /**
     * Refreshes the playhead, period id, last submitted video position and renderer performance
     * figures from each status update; these feed the buffer distances computed for later
     * downloads.
     */
    @Subscribe
    public void handleStatusEvent(final StatusEvent event) {
        // Update the current playhead time for easy access.
        mPlayHeadInNanoseconds = event.getEventTimeStamp().getTotalNanoSeconds();
        mPeriodId = event.getLastPeriodId();

        mLastSubmittedVideoToNativeInNanoseconds = event.getLastSubmittedVideoToNativeInNanos();
        // Both drop counts are renderer totals, so they are overwritten rather than added to.
        mDecoderFrameDropCount.set(event.getRendererPerformanceData().getTotalCodecDropNum());
        mRendererFrameDropCount.set(event.getRendererPerformanceData().getTotalRenderDropNum());
        mRendererFPS.set(event.getRendererPerformanceData().getAverageFramesPerSecond());
        mUpscalerDiagnostics.set(event.getRendererPerformanceData().getUpscalerDiagnostics());

        notifyListener();
    }

    /**
     * Stores the content frame rate and, in debug configurations, also passes it to the streaming
     * quality logger.
     */
    @Subscribe
    public void handleFpsStatusEvent(final ContentFpsEvent event) {
        mFramesPerSecond = event.getFramesPerSecond();
        if (Framework.isDebugConfigurationEnabled()) {
            PlaybackStreamingQualityLogger.getInstance().setFrameRate(mFramesPerSecond);
        }
        notifyListener();
    }

    /**
     * Turns one downloaded media fragment into graph points: always a bitrate point, and for video
     * also a QoE point when QoE evaluation has started and a quality-score point. Init fragments
     * and a fragment failing the seek window add nothing.
     */
    @Subscribe
    public void handleFragmentDownloadedEvent(final ContentEventFragmentDownloaded event) {
        synchronized (mListenersLock) {
            if (!isStarted) {
                PlayerDLog.logf("This event handler was/is being terminated. Skipping handleFragmentDownloadedEvent.");
                return;
            }
            final FragmentInformationHolder fragmentInformationHolder = event.getFragmentInformationHolder();

            // Init fragments return before touching mLastDownloadedInNanoseconds or the seek
            // window, so the window stays armed for the first real media fragment.
            if (fragmentInformationHolder.isInitFragment()) {
                return;
            }

            final long downloadFragmentInNs = fragmentInformationHolder.getPresentationTimeInNanos();
            // Recorded before the window check, so even a rejected fragment moves the bound that a
            // following seek will use.
            mLastDownloadedInNanoseconds = downloadFragmentInNs;

            boolean shouldSkip = false;
            if (downloadFragmentInNs < mMinTimeStampInNanoseconds || downloadFragmentInNs > mMaxTimeStampInNanoseconds) {
                shouldSkip = true;
            }
            // The window is one-shot: it is reset whether or not this fragment passed, so only the
            // first fragment after a seek is vetted.
            mMinTimeStampInNanoseconds = 0;
            mMaxTimeStampInNanoseconds = Long.MAX_VALUE;
            /*
             * Fragments outside the expected range are not graphed.
             */
            if (shouldSkip) {
                PlayerDLog.logf("Skipping uri: %s, time: %s nanoseconds", fragmentInformationHolder, downloadFragmentInNs);
                return;
            }

            // Example: playhead 10 s and last submitted video 14 s give 4 s buffered; a fragment
            // at 18 s gives a distance of 4 s from the last submitted frame. Math.abs keeps both
            // non-negative whichever side is ahead.
            final long currentTimeNs = mPlayHeadInNanoseconds;
            final long lastDecodedTimeNs = mLastSubmittedVideoToNativeInNanoseconds;
            long timeFromBufferInNs = 0;
            long timeToBufferInNs = 0;

            if (lastDecodedTimeNs != 0) {
                /*
                 * Current time minus the time of the last decoded video frame is how much video we have buffered ahead of what is shown on the
                 * screen.
                 */
                timeFromBufferInNs = Math.abs(currentTimeNs - lastDecodedTimeNs);

                /*
                 * Distance between the presentation time of this fragment and the last video frame submitted to the decoder.
                 */
                timeToBufferInNs = Math.abs(downloadFragmentInNs - lastDecodedTimeNs);
            }

            final Optional<String> bitrateQualityInfo;
            final Optional<Integer> streamingBitrateCap;

            // Video fragments get a streaming bitrate cap from config for the current media
            // quality, maximum resolution and FourCC, and a label such as band-quality built with
            // the US locale.
            if (fragmentInformationHolder.isVideo()) {
                final MediaQuality mediaQuality = mContext.getState().getMediaQuality();
                VideoResolution maxResolution = mContext.getMaxResolution();
                String fourCC = mContext.getStreamSelections().getVideoStream().getFourCC();

                streamingBitrateCap = Optional.of(mConfig.getVideoStreamingBitrateCap(mediaQuality, maxResolution, fourCC));
                bitrateQualityInfo = Optional.of(String.format(Locale.US, "%s-%s", maxResolution.getResolutionBand().toString(), mediaQuality));

                mAccumulatedVideoBytes +=
                        fragmentInformationHolder.getDownloadChunkSize();
                // toSeconds truncates, so a 2.5 s fragment adds 2 s and a sub-second fragment adds
                // nothing while its bytes still count.
                mAccumulatedVideoDurationSeconds +=
                        TimeUnit.NANOSECONDS.toSeconds(fragmentInformationHolder.getDurationInNanos());

            } else if (fragmentInformationHolder.isAudio()) {
                StreamIndex audioStreamIndex = mContext.getStreamSelections().getAudioStream();
                // Finds the highest audio quality level whose bitrate does not exceed this
                // fragment's bitrate at the current consumption head; its audio format becomes the
                // label, and audio has no bitrate cap.
                final AudioQualityLevel audioQualityLevel =
                        (AudioQualityLevel) audioStreamIndex.getQualityLevelLessThanEqual(
                                mContext.getState().getConsumptionHead(audioStreamIndex.getIndex()),
                                fragmentInformationHolder.getBitrate());
                bitrateQualityInfo = Optional.of(audioQualityLevel.getAudioFormat().toString());
                streamingBitrateCap = Optional.absent();

                mAccumulatedAudioBytes +=
                        fragmentInformationHolder.getDownloadChunkSize();
                mAccumulatedAudioDurationSeconds +=
                        TimeUnit.NANOSECONDS.toSeconds(fragmentInformationHolder.getDurationInNanos());
            } else {
                // Fragments that are neither video nor audio carry no label and no cap.
                bitrateQualityInfo = Optional.absent();
                streamingBitrateCap = Optional.absent();
            }

            final DiagnosticDataPoint dataPoint =
                    new DiagnosticDataPoint(new TimeSpan(downloadFragmentInNs), fragmentInformationHolder.getBitrate(), streamingBitrateCap,
                            bitrateQualityInfo, event.getBandwidthBitsPerSecond(), event.getAveragedBandwidthBitsPerSecond(),
                            timeFromBufferInNs, timeToBufferInNs, fragmentInformationHolder.getFragmentType(), fragmentInformationHolder
                                    .getStreamType(), event.getTimeToTheFirstByteInNanos());

            // Goes through addDataPoint, which skips a point equal to one already present and then
            // notifies listeners.
            addDataPoint(mDataPoints, dataPoint);

            if (fragmentInformationHolder.isVideo()) {
                // An aggregated point is added only once the QoE evaluator reports that it has
                // started, and it uses the evaluator's current bandwidth, latency and QoE value.
                final QoeDiagnosticInfo qoeDiagnosticInfo = mContext.getQoeEvaluator().getQoeDiagnosticInfo();
                if (qoeDiagnosticInfo.isStarted()) {
                    final AggregatedDataPoint aggregatedDataPoint =
                            new AggregatedDataPoint(new TimeSpan(downloadFragmentInNs), qoeDiagnosticInfo.getBandwidthBps(),
                                    qoeDiagnosticInfo.getLatencyMillis(), qoeDiagnosticInfo.getQoeValue());
                    addDataPoint(mAggregatedDataPoints, aggregatedDataPoint);
                }
            }

            // Pairs the fragment's quality score with the sum of the session-average video and
            // audio bitrates; while an accumulated duration is still zero that float division
            // gives Infinity, or NaN when its bytes are also zero.
            if (fragmentInformationHolder.isVideo()) {
                final QualityScoreDataPoint dataPointForQualityScore =
                        new QualityScoreDataPoint(new TimeSpan(downloadFragmentInNs), fragmentInformationHolder.getQualityScore(),
                                getAvgVideoBitrateMbps() + getAvgAudioBitrateMbps());

                addDataPoint(mQualityScoreDataPoints, dataPointForQualityScore);
            }
        }
    }

    /**
     * Calculate the average video bitrate so far.
     *
     * @return Video Bitrate in Mbps
     */
    private float getAvgVideoBitrateMbps() {
        // data is accumulated in bytes but we need to report it in Mbps
        return (mAccumulatedVideoBytes * NUM_BITS_IN_A_BYTE) /
                (mAccumulatedVideoDurationSeconds * NUM_BITS_IN_A_KILO_BIT * NUM_BITS_IN_A_KILO_BIT);
    }

    /**
     * Calculate the average audio bitrate so far.
     *
     * @return Audio Bitrate in Mbps
     */
    private float getAvgAudioBitrateMbps() {
        // data is accumulated in bytes but we need to report it in Mbps
        return (mAccumulatedAudioBytes * NUM_BITS_IN_A_BYTE) /
                (mAccumulatedAudioDurationSeconds * NUM_BITS_IN_A_KILO_BIT * NUM_BITS_IN_A_KILO_BIT);
    }

    /**
     * Failed downloads without a URI are ignored; addErrorDataPoint further keeps only non-init
     * video fragments that have a quality level.
     */
    @Subscribe
    public void handleFragmentDownloadFailed(final RetriableContentEventError event) {
        final SmoothStreamingURI uri = event.getSmoothStreamingUri();
        if (uri == null) {
            return;
        }

        addErrorDataPoint(uri);
    }

    /**
     * Buffering during a pending live restart is neither graphed nor counted.
     */
    @Subscribe
    public void handleBufferStartEvent(final BufferStartEvent event) {
        if (!mIsLiveRestartPending) {
            addBufferingDataPoint(event.getEventTimeStamp());
            mBufferingCount.addAndGet(1);
        }
    }

    /**
     * Captures renderer and DRM details for display and ends any pending live restart, so
     * buffering is counted again.
     */
    @Subscribe
    public void handleStartPlaybackEvent(final PlaybackStartEvent playbackStartEvent) {
        mRendererScheme = playbackStartEvent.getRendererScheme();
        mDrmScheme = playbackStartEvent.getDrmScheme();
        mRendererDiagnosticInfo = playbackStartEvent.getRendererDiagnosticInfo();

        mIsLiveRestartPending = false;
    }

    /**
     * Every restart is queued for consumers, but only the two live restart types suspend buffering
     * counting until playback starts again.
     */
    @Subscribe
    public void handleRestartPlaybackEvent(final PlaybackRestartEvent event) {
        final PlaybackRestartEvent.PlaybackRestartType type = event.getType();
        if (type == PlaybackRestartEvent.PlaybackRestartType.LIVE_KEY_ROTATION
                || type == PlaybackRestartEvent.PlaybackRestartType.LIVE_ORIGIN_FAILOVER) {
            mIsLiveRestartPending = true;
        }
        mPlaybackEvents.add(event);
        notifyListener();
    }

    /**
     * Records the old and new CDN names with the event time and failover rule id; addDataPoint
     * already notifies, so this handler notifies twice per switch.
     */
    @Subscribe
    public void handleCdnSwitchedEvent(final CdnSwitchedEvent event) {
        addCdnSwitchedDataPoint(event.getOldContentUrl().getCdnName(), event.getNewContentUrl().getCdnName(), event.getEventTimeStamp(),
                event.getFailoverRuleId());
        notifyListener();
    }

    /**
     * Stores the latest video bitrate; listeners are notified before the debug-only quality logger
     * is polled.
     */
    @Subscribe
    public void handleVideoQualityChange(final VideoQualityChangeEvent video) {
        mLastVideoBitrate = video.getBitrate();
        notifyListener();

        if (Framework.isDebugConfigurationEnabled()) {
            PlaybackStreamingQualityLogger.getInstance().pollVideoQuality(video);
        }
    }

    @Subscribe
    public void handleAudioQualityChange(final AudioQualityChangeEvent audio) {
        mLastAudioBitrate = audio.getBitrate();
        notifyListener();

        if (Framework.isDebugConfigurationEnabled()) {
            PlaybackStreamingQualityLogger.getInstance().pollAudioQuality(audio);
        }
    }

    /**
     * Feeds the bitrate of each consumed video fragment into the quality counter; it does not
     * notify listeners.
     */
    @Subscribe
    public void handleFragmentConsumed(final ContentEventFragmentConsumed event) {
        final SmoothStreamingURI uri = event.getURI();
        if (uri.isVideo()) {
            mVideoFragmentQualityCounter.addSample(uri.getQualityLevel().getBitrate());
        }
    }

    /**
     * Adds a manifest refresh point at the event time; these points are not removed by
     * clearDataPoints.
     */
    @Subscribe
    public void handleManifestRefreshEvent(@Nonnull final ManifestRefreshEvent event) {
        Preconditions.checkNotNull(event, "manifestRefreshEvent");
        addManifestRefreshDataPoint(event.getEventTimeStamp());
    }

    /**
     * Each set is locked and cleared on its own, so a reader may briefly see some sets cleared and
     * others not. Counters, accumulators and the quality score and manifest refresh sets are left
     * untouched.
     */
    private void clearDataPoints() {
        synchronized (mDataPoints) {
            mDataPoints.clear();
        }
        synchronized (mErrorDataPoints) {
            mErrorDataPoints.clear();
        }
        synchronized (mBufferingDataPoints) {
            mBufferingDataPoints.clear();
        }
        synchronized (mCdnSwitchedDataPoints) {
            mCdnSwitchedDataPoints.clear();
        }
        synchronized (mAggregatedDataPoints) {
            mAggregatedDataPoints.clear();
        }
        mPlaybackEvents.clear();
    }

    @Override
    public int getVideoQualityCount() {
        return mVideoQualityCount;
    }

    @Override
    public int getAudioQualityCount() {
        return mAudioQualityCount;
    }

    @Override
    public int getLastVideoBitrate() {
        return mLastVideoBitrate;
    }

    @Override
    public int getLastAudioBitrate() {
        return mLastAudioBitrate;
    }

    private void addErrorDataPoint(final SmoothStreamingURI uri) {
        if (uri.isVideo() && !uri.isInitFragment()) {
            final QualityLevel level = uri.getQualityLevel();
            if (level != null) {
                final TimeSpan timeSpan = new TimeSpan(uri.getPresentationTimeInNanos());
                final ErrorDataPoint errorDataPoint = new ErrorDataPoint(timeSpan, level.getBitrate());
                addDataPoint(mErrorDataPoints, errorDataPoint);
            }
        }
    }

    private void addBufferingDataPoint(final TimeSpan bufferEventTimeSpan) {
        final BufferingDataPoint bufferingDataPoint = new BufferingDataPoint(bufferEventTimeSpan);
        addDataPoint(mBufferingDataPoints, bufferingDataPoint);
    }

    private void addCdnSwitchedDataPoint(final String oldCdn, final String newCdn, final TimeSpan timeSpan, final String failoverRuleId) {
        final CdnSwitchedDataPoint cdnSwitchedDataPoint = new CdnSwitchedDataPoint(timeSpan, oldCdn, newCdn, failoverRuleId);
        addDataPoint(mCdnSwitchedDataPoints, cdnSwitchedDataPoint);
    }

    private void addManifestRefreshDataPoint(@Nonnull final TimeSpan timeSpan) {
        Preconditions.checkNotNull(timeSpan, "timeSpan");
        final ManifestRefreshDataPoint manifestRefreshDataPoint = new ManifestRefreshDataPoint(timeSpan);
        addDataPoint(mManifestRefreshDataPoints, manifestRefreshDataPoint);
    }

    /**
     * TreeSet membership uses the points' ordering, so an incoming point that compares equal to a
     * stored one is dropped without notifying. Example: adding a 501st distinct point evicts the
     * first element in sort order, leaving 500.
     */
    private <T extends DataPoint> void addDataPoint(final TreeSet<T> set, final T dataPoint) {
        // To prevent the set from growing without bounds, the earliest entries beyond DATA_CAPACITY are pruned.
        synchronized (set) {
            if (set.contains(dataPoint)) {
                return;
            }
            set.add(dataPoint);
            while (set.size() > DATA_CAPACITY) {
                set.pollFirst();
            }
        }
        notifyListener();
    }

    /**
     * Each call posts its own Runnable, so n updates lead to n listener passes on the UI thread,
     * each handing listeners this collector.
     */
    private void notifyListener() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The Runnable removes itself first so that only still-pending Runnables remain in
                // the list for shutdown to cancel.
                mUIListenersReferenceList.remove(this);
                // Listeners run while holding the lock, so shutdown and registration changes wait
                // until the pass finishes.
                synchronized (mListenersLock) {
                    for (final DiagnosticUpdateListener diagnosticUpdateListener : mDiagnosticUpdateListeners) {
                        diagnosticUpdateListener.diagnosticDataUpdated(DefaultDiagnosticDataCollector.this);
                    }
                }
            }
        };

        // Keep a reference to every Runnable posted here so that shutdown() can remove the pending callbacks from the UI thread handler.
        mUIListenersReferenceList.add(runnable);

        // Make sure that all callbacks occur on the main UI thread.
        mHandler.post(runnable);
    }

    @Override
    public long getPlayHeadInNanos() {
        return mPlayHeadInNanoseconds;
    }

    @Override
    public double getFramesPerSecond() {
        return mFramesPerSecond;
    }

    @Override
    public int getBufferingCount() {
        return mBufferingCount.get();
    }

    @Nullable
    @Override
    public String getRendererScheme() {
        return mRendererScheme;
    }

    @Nullable
    @Override
    public String getDrmScheme() {
        return mDrmScheme;
    }

    @Nullable
    @Override
    public String getRendererDiagnosticInfo() {
        return mRendererDiagnosticInfo;
    }

    @Override
    public VideoFragmentQualityCounter getVideoFragmentQualityCounter() {
        return mVideoFragmentQualityCounter;
    }

    /**
     * The data-point getters return the live sets rather than copies; callers iterating them off
     * the writing thread share the set's own lock with addDataPoint and clearDataPoints.
     */
    @Override
    public TreeSet<DiagnosticDataPoint> getDiagnosticDataPoints() {
        return mDataPoints;
    }

    @Override
    public TreeSet<ErrorDataPoint> getErrorDataPoints() {
        return mErrorDataPoints;
    }

    @Override
    public TreeSet<BufferingDataPoint> getBufferingDataPoints() {
        return mBufferingDataPoints;
    }

    @Override
    public TreeSet<CdnSwitchedDataPoint> getCdnSwitchedDataPoints() {
        return mCdnSwitchedDataPoints;
    }

    @Override
    public TreeSet<AggregatedDataPoint> getAggregatedDataPoints() {
        return mAggregatedDataPoints;
    }

    @Override
    public TreeSet<QualityScoreDataPoint> getQualityScoreDataPoints() {
        return mQualityScoreDataPoints;
    }

    @Nonnull
    @Override
    public TreeSet<ManifestRefreshDataPoint> getManifestRefreshDataPoints() {
        Preconditions.checkNotNull(mManifestRefreshDataPoints, "mManifestRefreshDataPoints");
        return mManifestRefreshDataPoints;
    }

    @Override
    public void registerDiagnosticUpdateListener(@Nonnull final DiagnosticUpdateListener listener) {
        synchronized (mListenersLock) {
            mDiagnosticUpdateListeners.add(Preconditions.checkNotNull(listener, "listener"));
        }
    }

    @Override
    public void unregisterDiagnosticUpdateListener(@Nonnull final DiagnosticUpdateListener listener) {
        synchronized (mListenersLock) {
            mDiagnosticUpdateListeners.remove(Preconditions.checkNotNull(listener, "listener"));
        }
    }

    /**
     * Removes and returns the oldest queued restart event, or null when the queue is empty.
     */
    @Nullable
    @Override
    public PlaybackEvent getQueuedPlaybackEvent() {
        return mPlaybackEvents.poll();
    }

    @Override
    public int getTotalDecoderDroppedCount() {
        return mDecoderFrameDropCount.get();
    }

    @Override
    public int getTotalRendererDroppedCount() {
        return mRendererFrameDropCount.get();
    }

    /**
     * Reports 0.0 until a StatusEvent has supplied an average frame rate.
     */
    @Override
    public double getRendererFPS() {
        Double fps = mRendererFPS.get();
        if (fps == null) {
            return 0.0;
        }
        return fps;
    }

    /**
     * Comes from the device's desired quality score rather than from collected data.
     */
    @Override
    public double getMaxQualityScore() {
        return mDeviceResources.getDesiredQualityScore();
    }

    @Nullable
    @Override
    public String getPeriodId() {
        return mPeriodId;
    }

    @Nullable
    @Override
    public UpscalerDiagnostics getUpscalerDiagnostics() {
        return mUpscalerDiagnostics.get();
    }

    @Nullable
    @Override
    public LiveLookbackMetadata getLiveLookbackMetadata() {
        return mLiveLookbackMetadata.get();
    }
}
