/*
 * Keeps a bounded set of fragment downloads running for one stream and feeds their results back
 * into playback state. start() creates a single-thread executor and a rolling bandwidth average,
 * then fills free slots with the URIs the stream state hands out. The in-flight map, keyed by
 * chunk index, is the shared state; every change to it happens while holding its monitor. Each
 * success or failure updates bandwidth, buffer size and the URL selector, then refills or trims
 * the map. Listener callbacks and the stream-state success callback are posted to the executor,
 * and after stop() they are dropped with a log line.
 */
package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.downloading.DownloadEventsListener;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.quality.FragmentDownloadParameters;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelector;
import com.amazon.avod.content.smoothstream.quality.StreamingState;
import com.amazon.avod.content.smoothstream.streamstate.StreamDownloaderState;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.framework.util.IntRollingStatisticsAggregator;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public class SmoothStreamingConcurrentFragmentDownloader implements ConcurrentFragmentDownloader {
    
    /**
     * Restarted by start() and after each periodic log line; it also serves as the lock for the
     * completed-download counter.
     */
    private final Stopwatch mLogTimer = Stopwatch.createUnstarted(Tickers.androidTicker());

    /**
     * In-flight trackers keyed by chunk index, so a chunk has at most one tracker at a time; its
     * size is capped at mNumConcurrentDownloads.
     */
    private final Map<Integer, DownloadServiceDownloadTracker> mUriRequestMap = Maps.newHashMap();
    /**
     * Flipped only by compareAndSet, so start() and stop() must alternate; while false,
     * updateActiveRequests() starts nothing.
     */
    private final AtomicBoolean mIsRunning = new AtomicBoolean(false);

    /** Time between two fragmentInfo logs */
    private final TimeSpan mLogInterval;
    private final int mNumConcurrentDownloads;
    private final int mBandwidthAverageWindowSize;
    private final ContentUrlSelector mContentUrlSelector;

    private int mCompletedDownloadsInLogInterval = 0;
    /**
     * Read by hasUpdatesForContentView(); only ever incremented.
     */
    private long mFragmentsDownloaded = 0;
    /**
     * Read by hasDownloadErrors(); counts every failure callback, including ones that will be
     * retried.
     */
    private long mFragmentsDownloadError = 0;
    /**
     * Created in start(), so getBandwidthBps() depends on start() having been called.
     */
    private IntRollingStatisticsAggregator mBandwidthSampleAggregator;

    private ContentSessionContext mContext;
    private StreamIndex mStreamIndex;
    private StreamDownloaderState mStreamState;
    private DownloadTrackerFactory mHandlerFactory;
    private DownloadEventsListener mEventsListener;
    private ScheduledExecutorService mScheduledExecutor;
    private StreamingBitrateSelector mBitrateSelector;

    public SmoothStreamingConcurrentFragmentDownloader(final DownloadTrackerFactory handlerFactory,
            final ContentUrlSelector contentUrlSelector, final SmoothStreamingPlaybackConfig config) {
        // The config's bandwidth average count becomes the rolling window size and its concurrent
        // request count becomes the in-flight cap.
        this(handlerFactory, contentUrlSelector, config.getBandwidthAverageCount(), config.getConcurrentDownloadTaskNumberOfRequests(), config.getLogFragmentInfoAfterTime());
    }

    @VisibleForTesting
    SmoothStreamingConcurrentFragmentDownloader(final DownloadTrackerFactory handlerFactory, final ContentUrlSelector contentUrlSelector,
            final int bandwidthAverageWindowSize, final int numConcurrentDownloads, final TimeSpan fragmentInfoLogInterval) {
        this.mHandlerFactory = handlerFactory;
        this.mContentUrlSelector = contentUrlSelector;
        this.mBandwidthAverageWindowSize = bandwidthAverageWindowSize;
        this.mNumConcurrentDownloads = numConcurrentDownloads;
        this.mLogInterval = fragmentInfoLogInterval;
    }
    
    @Override
    public void initialize(final ContentSessionContext context, final StreamIndex streamIndex,
            final StreamDownloaderState streamState, final StreamingBitrateSelector bitrateSelector,
            final DownloadEventsListener eventsListener, final Heuristics heuristics) {
        this.mContext = context;
        this.mStreamIndex = streamIndex;
        this.mStreamState = streamState;
        // Registers this downloader as an observer of the stream state.
        this.mStreamState.registerObserver(this);
        this.mBitrateSelector = bitrateSelector;
        this.mEventsListener = eventsListener;
    }

    @Override
    public void start() {
        Preconditions.checkState(mIsRunning.compareAndSet(false, true), "Can't call start() twice in a row!");
        mLogTimer.reset().start();
        // The one worker thread is handed to every download tracker and also runs the listener and
        // stream-state callbacks; it exists only between start() and stop().
        this.mScheduledExecutor = ScheduledExecutorBuilder.newBuilderFor(this, "RetryScheduler")
                .withFixedThreadPoolSize(1)
                .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                .build();
        this.mBandwidthSampleAggregator = new IntRollingStatisticsAggregator(mBandwidthAverageWindowSize);
        // Fills the free download slots as soon as the downloader is running.
        updateActiveRequests();
    }

    @Override
    public void stop() {
        // The running flag is cleared before cancelling, so completions arriving during shutdown
        // do not start new downloads.
        Preconditions.checkState(mIsRunning.compareAndSet(true, false), "Can't call stop() twice in a row!");
        // A null cutoff becomes Integer.MIN_VALUE, so any tracker with a greater chunk index is
        // removed and cancelled.
        cancelRequestsAfter(null);
        // After shutdownNow, posting a callback throws RejectedExecutionException, which each
        // caller catches and logs.
        mScheduledExecutor.shutdownNow();
    }

    @Override
    public void dispose() {
        // Nulling the factory is what detects a repeated call; the stream state is disposed on
        // every call, not just the first.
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
        return mBandwidthSampleAggregator.getAverage();
    }

    @Override
    public boolean hasUpdatesForContentView() {
        return mFragmentsDownloaded > 0;
    }

    @Override
    public boolean hasDownloadErrors() {
        return mFragmentsDownloadError > 0;
    }
    
    @Override
    public void onStreamStateChanged() {
        synchronized (mUriRequestMap) {
            // Refills only when nothing is in flight; otherwise the next completion triggers the
            // refill.
            if (mUriRequestMap.isEmpty()) {
                updateActiveRequests();
            }
        }
    }

    @Override
    public void onStreamPositionChanged() {
        // A seek empties the buffer, so zero is reported with the seek flag before the selector
        // switches to SEEKING.
        updateBufferSize(0, true);
        this.mBitrateSelector.updateStreamState(StreamingState.SEEKING);
        // All in-flight downloads belong to the old position and are cancelled before requesting
        // from the new one.
        cancelRequestsAfter(null);
        updateActiveRequests();
    }
    
    private void updateActiveRequests() {
        if (!mIsRunning.get()) {
            return;
        }

        if (hasAdditionalCapacity()) {
            SmoothStreamingURI uri = mStreamState.getNextRequest();
            // A null next request means there is nothing left to fetch, so the listener hears that
            // the buffer is full and the loop below is skipped.
            if (uri == null) {
                mEventsListener.onBufferFilled();
            }

            synchronized (mUriRequestMap) {
                // Walks forward through next URIs until slots run out or the stream state stops
                // wanting them. Example: cap 3, chunk 5 in flight, next request 5: 5 is skipped, 6
                // and 7 are added, and the size of 3 ends the loop.
                while (uri != null && hasAdditionalCapacity() && mStreamState.shouldDownloadUri(uri)) {
                    // Skips chunks that are already stored or already have a tracker, so no chunk
                    // is fetched twice.
                    if (!mStreamState.isUriDownloaded(uri) && !isCurrentlyDownloading(uri)) {
                        final DownloadServiceDownloadTracker streamTracker = mHandlerFactory.newDownloadTracker(
                                mContext, this, mScheduledExecutor);

                        // The tracker is registered before its download starts, so the completion
                        // handler can find and remove it by chunk index.
                        mUriRequestMap.put(uri.getChunkIndex(), streamTracker);
                        streamTracker.download(uri);
                    }
                    uri = uri.getNextURI();
                }
            }
        }
    }
    
    private void cancelRequestsAfter(SmoothStreamingURI uri) {
        // Only strictly greater chunk indices are cancelled; the cutoff chunk itself stays.
        // Example: keys 4, 5, 6 and cutoff 5 cancel only 6.
        final int cutOffIndex = (uri == null) ? Integer.MIN_VALUE : uri.getChunkIndex();
        final List<DownloadServiceDownloadTracker> requests = new ArrayList<>();

        synchronized (mUriRequestMap) {
            Iterator<Entry<Integer, DownloadServiceDownloadTracker>> it = mUriRequestMap.entrySet().iterator();
            while (it.hasNext()) {
                Entry<Integer, DownloadServiceDownloadTracker> entry = it.next();
                int requestChunkIndex = entry.getKey();
                if (requestChunkIndex > cutOffIndex) {
                    requests.add(entry.getValue());
                    it.remove();
                }
            }
        }

        // Cancel outside the lock
        for (DownloadServiceDownloadTracker r : requests) {
            r.cancel();
        }
    }
    

    private boolean hasAdditionalCapacity() {
        synchronized (mUriRequestMap) {
            // Java monitors are reentrant, so this is safe to call from inside the refill loop's
            // synchronized block.
            return mUriRequestMap.size() < mNumConcurrentDownloads;
        }
    }
    
    private boolean isCurrentlyDownloading(SmoothStreamingURI uri) {
        synchronized (mUriRequestMap) {
            return mUriRequestMap.containsKey(uri.getChunkIndex());
        }
    }
    
    private void updateBufferSize(long bufferSizeInNanos, boolean isSeek) {
        // The bitrate selector and the events listener always receive the same buffer value.
        mBitrateSelector.updateBufferSizeInNanos(bufferSizeInNanos);
        mEventsListener.onBufferSizeChange(bufferSizeInNanos, mStreamIndex, isSeek);
    }

    private int updateBandwidth(int fragmentsDownloadBandwidth) {
        // The rolling window holds mBandwidthAverageWindowSize samples; the selector gets both the
        // newest sample and the average.
        mBandwidthSampleAggregator.addSample(fragmentsDownloadBandwidth);
        
        final int currentAverageBandwidth = mBandwidthSampleAggregator.getAverage();
        mBitrateSelector.updateBandwidth(fragmentsDownloadBandwidth, currentAverageBandwidth);
        return currentAverageBandwidth;
    }
    
    private void logFragmentsDownloaded(final SmoothStreamingURI uri) {
        // Guarded separately from the map because completions can arrive from several trackers.
        synchronized (mLogTimer) {
            mCompletedDownloadsInLogInterval++;

            long elapsedTime = mLogTimer.elapsed(TimeUnit.SECONDS);
            // Compares whole elapsed seconds strictly. With a 10 second interval, the first line
            // is written once 11 seconds have elapsed, and then the timer and counter reset.
            if (elapsedTime > mLogInterval.getTotalSeconds()) {
                PlayerDLog.logf("Downloaded %s (%d fragments downloaded in last %d seconds).", uri,
                        mCompletedDownloadsInLogInterval, elapsedTime);
                PlayerDLog.logf("Average %s specific bandwidth bps: %d",
                                uri.getStream().getType(), getBandwidthBps());

                mLogTimer.reset().start();
                mCompletedDownloadsInLogInterval = 0;
            }
        }
    }

    @Override
    public FragmentDownloadParameters getDownloadParameters(final SmoothStreamingURI uri, final int retriesLeft,
                                                            final long presentationTimeInNanos) {
        // The bitrate selector decides the parameters, and they are returned whether or not the
        // notification below can be posted.
        final FragmentDownloadParameters downloadParameters = mBitrateSelector.getDownloadParameters(uri, retriesLeft);

        try {
            // The request notification is posted to the executor rather than sent on the calling
            // thread.
            mScheduledExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mEventsListener.onFragmentDownloadRequested(downloadParameters.getSmoothStreamingURI());
                }
            });
        } catch (RejectedExecutionException ex) {
            PlayerDLog.logf("Executor was terminated but we are still trying call onFragmentDownloadRequested. Callback will not be called.");
        }

        return downloadParameters;
    }
    
    @Override
    public ContentUrl getManifestUrl() {
        return mContentUrlSelector.getCurrentContentUrl();
    }

    @Override
    public void onTokenExchangeAttempt(final String tokenExchangeData, final String message) {
    }

    @Override
    public void onDownloadProgress(final SmoothStreamingURI uri, final long presentationTimeInNanos, final int retriesLeft,
            final DownloadStatistics downloadStatistics, final long downloadTimeInNs) {
    }

    @Override
    public void onSuccess(final SmoothStreamingURI uri, final long presentationTimeInNanos, final ContentUrl manifestUrl,
            final int numberOfTries, final long downloadTimeInNs, final DownloadStatistics downloadStatistics) {

        // The sample is truncated to int before entering the rolling average.
        updateBandwidth((int)(downloadStatistics.getBandwidth()));
        // Buffer, URL-selector and map bookkeeping run on the calling thread before the finished
        // event is posted.
        notifyDownloadSuccess(uri, presentationTimeInNanos);

        try {
            mScheduledExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mEventsListener.onFragmentDownloadFinished(manifestUrl, uri, downloadStatistics, numberOfTries);
                }
            });
        } catch (RejectedExecutionException ex) {
            PlayerDLog.logf("Executor was terminated but we are still trying call onFragmentDownloadFinished. Callback will not be called.");
        }
    }

    @Override
    public void notifyDownloadSuccess(final SmoothStreamingURI uri, final long playlistLatencyInNs) {

        // Measures how much downloaded content lies after the current play position.
        long remainingBufferDurationInNs = mStreamState.getDurationAfterPositionInNanos(
                mContext.getState().getPlayPositionInNanos());
        updateBufferSize(remainingBufferDurationInNs, false);

        // The success is reported without a URL; only the download type taken from the URI is
        // passed.
        mContentUrlSelector.notifyDownloadSuccess(null, getDownloadType(uri));
        logFragmentsDownloaded(uri);

        try {
            mScheduledExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Marks the fragment as downloaded on the executor thread, so it is not done
                    // yet when this method returns.
                    mStreamState.onSuccessfulDownload(uri);
                }
            });

        } catch (RejectedExecutionException ex) {
            PlayerDLog.logf("Executor was terminated but we are still trying call onSuccessfulDownload. Callback will not be called.");
        }

        mFragmentsDownloaded++;

        // The slot is freed and refilled under one lock, so no other thread can take the slot in
        // between.
        synchronized (mUriRequestMap) {
            mUriRequestMap.remove(uri.getChunkIndex());
            updateActiveRequests();
        }
    }

    @Override
    public void onFailure(final SmoothStreamingURI uri, final long presentationTimeInNanos, final ContentUrl manifestUrl, final ContentException thrownException,
            final int retriesLeft, final @Nonnull DownloadStatistics downloadStatistics) {
        // Statistics are required here because their throughput and headers are read below.
        Preconditions.checkNotNull(downloadStatistics, "downloadStatistics");
        
        mFragmentsDownloadError++;

        // On failure the throughput figure is sampled instead of the bandwidth used on success.
        updateBandwidth((int)(downloadStatistics.getThroughput()));
        long remainingBufferDurationInNs = mStreamState.getDurationAfterPositionInNanos(
                mContext.getState().getPlayPositionInNanos());
        updateBufferSize(remainingBufferDurationInNs, false);

        // Passes the URI's time and init-fragment flag so the URL selector can judge the failure.
        mContentUrlSelector.notifyDownloadFailure(thrownException, manifestUrl, retriesLeft, uri.getPresentationTimeInNanos(), uri.isInitFragment(),
                                                  null, downloadStatistics, getDownloadType(uri));
        PlayerDLog.warnf("Download for %s failed with error %s (try number %d)", uri, thrownException, retriesLeft);
        // The retries left value is passed on to the listener together with the raw response
        // headers.
        mEventsListener.onDownloadError(manifestUrl, uri, thrownException, retriesLeft, downloadStatistics.getUnformattedHeaders());

        // Cancel all requests that come after the one that failed
        cancelRequestsAfter(uri);
    }
}
