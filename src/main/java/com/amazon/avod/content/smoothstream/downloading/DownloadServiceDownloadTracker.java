/*
 * Drives one fragment download from a cache check through submission, retries and cancellation,
 * reporting each outcome to a FragmentDownloadController. initialize must run before download,
 * since it sets the context, controller, backoff step and timeout that later steps read. download
 * asks the content store via checkCache; a hit is reported as success on the executor, and a miss
 * goes to queueDownload, which builds a fresh lazy request with this object as its listener.
 * onFailure reports the error and schedules queueDownload again after a capped, linearly growing
 * delay. mStateMutex guards the cancel flag, the current request and the counters, so once cancel
 * runs, later callbacks and retries do nothing.
 */
package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.FragmentType;
import com.amazon.avod.content.downloading.FragmentValidator;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.urlvending.AccessTokenRetrievalPolicy;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadListener;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.media.framework.resources.SurgingResourcePool;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;

/**
 * Wraps a fragment download request and adds a lifecycle to it as well as
 * a means to cancel the whole request (including retries). The lifecycle is:
 * <ol>
 *     <li>in {@link #download} submit the request for the initial download</li>
 *     <li>on callback onFailure enqueue a retry of the download to abide the retry delay</li>
 *     <li>when the retry delay expires resubmit the request for another download attempt using 1.</li>
 *     <li>on callback onSuccess or onCancel no further attempt is made</li>
 * </ol>
 *
 * Cancelling marks the tracker as cancelled, which stops queued retries from being submitted,
 * and cancels the currently submitted request.
 */
public class DownloadServiceDownloadTracker implements DownloadListener {

    protected ContentSessionContext mContext;
    protected FragmentDownloadController mDownloadController;

    /**
     * Request most recently submitted, replaced by every retry; each listener callback checks its
     * request against this one and throws IllegalArgumentException on a mismatch.
     */
    protected SmoothStreamingLazyFragmentRequest mRequest;
    protected boolean mIsCancelled = false;

    private final SmoothStreamingContentStore mContentStore;
    private final DownloadService mDownloadService;
    private final FragmentValidator mValidator;

    private final SmoothStreamingDownloadExceptionUtils mExceptionUtils;
    private final SmoothStreamingRequestPrioritizationUtils mPrioritizationUtils;

    private final SmoothStreamingPlaybackConfig mPlaybackConfig;
    private final TimeSpan mMaximumRetryDelay;
    /**
     * Per-attempt step of the retry delay, set in initialize from the session type rather than in
     * the constructor.
     */
    private TimeSpan mRetryDelayBackoff;

    /**
     * Attempts finished so far, success or failure, updated under mStateMutex and passed as the
     * try count of the next request.
     */
    private int mTryCount = 0;
    /**
     * Total time summed over all attempts, including failed ones, and reported to the controller
     * on success.
     */
    private long mAggregateTimeInNanoseconds = 0;

    private final ScheduledExecutorService mScheduledRetryExecutor;

    private boolean mShouldConsumeExactAudioFragment;
    private final SurgingResourcePool<GrowableBuffer> mBufferPool;

    private final Object mStateMutex = new Object();

    /**
     * Timeout given to every request this tracker builds, taken from the last argument of
     * initialize.
     */
    private long mTimeOutInNanos;
    private final boolean mShouldAllowCdnFragmentRedirects;

    /**
     * Identifier echoed back with every controller notification so the controller can tell
     * trackers apart.
     */
    private final long mDownloadHandle;

    DownloadServiceDownloadTracker(final DownloadService downloadService,
                                   final FragmentValidator validator,
                                   final SmoothStreamingContentStore contentStore,
                                   final SmoothStreamingDownloadExceptionUtils exceptionUtils,
                                   final SmoothStreamingRequestPrioritizationUtils prioritizationUtils,
                                   final SmoothStreamingPlaybackConfig playbackConfig,
                                   final ScheduledExecutorService scheduledRetryExecutor,
                                   final SurgingResourcePool<GrowableBuffer> bufferPool,
                                   final long downloadHandle) {
        mContentStore = contentStore;
        mDownloadService = downloadService;
        mValidator = validator;

        mExceptionUtils = exceptionUtils;
        mPrioritizationUtils = prioritizationUtils;

        mPlaybackConfig = playbackConfig;
        mMaximumRetryDelay = playbackConfig.getMaximumRetryDelay();
        mScheduledRetryExecutor = scheduledRetryExecutor;

        mBufferPool = bufferPool;
        mDownloadHandle = downloadHandle;
        mShouldAllowCdnFragmentRedirects = playbackConfig.shouldAllowCdnFragmentRedirects();
    }

    /**
     * Must be called before the first usage of the tracker.
     */
    public void initialize(final ContentSessionContext context,
                    final FragmentDownloadController downloadController,
                    final long getNextRetryDelayTimeout) {

        mContext = context;
        mDownloadController = downloadController;
        // Decides whether audio cache hits must be the exact requested fragment; the answer
        // depends on whether the stream is live.
        mShouldConsumeExactAudioFragment = mPlaybackConfig.shouldConsumeExactAudioFragment(context.getSpecification().isLiveStream());
        mRetryDelayBackoff = mPlaybackConfig.getRetryDelayBackoff(context.getSessionType());
        mTimeOutInNanos = getNextRetryDelayTimeout;
    }

    public void download(final SmoothStreamingURI uri) {
        download(uri, false);
    }

    public void download(final SmoothStreamingURI uri, final boolean prioritizeRequest) {
        // Upgrade fragments count as cached only at the exact requested quality; every other type
        // accepts any cached quality.
        final SmoothStreamingURI cachedUri = checkCache(uri, uri.getFragmentType() == FragmentType.UPGRADE);
        if (cachedUri != null) {
            try {
                // The cache hit is reported asynchronously on the executor, so cancellation is
                // checked again when the task runs, because cancel may happen after scheduling.
                mScheduledRetryExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mStateMutex) {
                            if (!mIsCancelled) {
                                // Hand over the cached fragment's URI rather than the requested one.
                                mDownloadController.notifyDownloadSuccess(cachedUri, mDownloadHandle);
                            } else {
                                PlayerDLog.logf("Skipping notifyDownloadSuccess as this session was canceled already.");
                            }
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                PlayerDLog.logf("Executor was terminated but we are still trying to notifyDownloadSuccess. Callback will not be called.");
            }

        } else {
            // A try count of 0 marks the first attempt; retries pass the running mTryCount.
            queueDownload(uri, 0, prioritizeRequest);
        }
    }

    public void cancel() {
        synchronized (mStateMutex) {
            // The flag is set under the same lock queueDownload checks, so a retry already
            // scheduled on the executor sees it and submits nothing.
            mIsCancelled = true;
            if (mRequest != null) {
                mDownloadService.cancelDownloadRequest(mRequest);
            }
        }
    }

    @Override
    public void onSuccess(final DownloadRequest request, final DownloadStatistics statistics) {
        // The check runs before taking the lock; a late callback from a request already replaced
        // by a retry fails it.
        Preconditions.checkArgument(request.equals(mRequest), "We didn't submit this request!");
        synchronized (mStateMutex) {
            if (!mIsCancelled) {
                mAggregateTimeInNanoseconds += statistics.getTotalTimeInNanos();
                // The count includes this successful attempt, so success on the first try reports
                // 1.
                mTryCount += 1;
                mDownloadController.onSuccess(mRequest.getAdjustedUri(), mDownloadHandle, mRequest.getManifestUrl(), mTryCount, mAggregateTimeInNanoseconds, statistics);
            } else {
                PlayerDLog.logf("onSuccess was called but the session was canceled. Not propagating the event.");
            }
        }
    }

    @Override
    public void onFailure(final DownloadRequest request, final Exception e, @Nonnull final DownloadStatistics statistics) {
        Preconditions.checkArgument(request.equals(mRequest), "We didn't submit this request!");
        Preconditions.checkNotNull(statistics, "statistics");
        synchronized (mStateMutex) {
            if (!mIsCancelled) {
                mAggregateTimeInNanoseconds += statistics.getTotalTimeInNanos();
                mTryCount += 1;
                // The controller hears about every failure, even though a retry is then scheduled
                // regardless of the error type.
                mDownloadController.onFailure(mRequest.getAdjustedUri(), mDownloadHandle, mRequest.getManifestUrl(), translateException(e, statistics), mTryCount, statistics);

                // Delay grows linearly with attempts and is capped: with a 2000 ms step and a
                // 10000 ms cap, try 1 waits 2000 ms, try 3 waits 6000 ms, and try 6 would be 12000
                // ms but waits 10000 ms.
                final long retryDelay = Math.min(mRetryDelayBackoff.getTotalMilliseconds() * mTryCount, mMaximumRetryDelay.getTotalMilliseconds());
                try {
                    mScheduledRetryExecutor.schedule(new Runnable() {
                        @Override
                        public void run() {
                            // The session type is read when the retry fires, not when it was
                            // scheduled; high priority is allowed unless the effective type is a
                            // content or live cache session.
                            final ContentSessionType effectiveSessionType = mContext.getEffectiveSessionType();
                            queueDownload(mRequest.getAdjustedUri(), mTryCount, effectiveSessionType != ContentSessionType.CONTENT_CACHE && effectiveSessionType != ContentSessionType.LIVE_CACHE);
                        }
                    }, retryDelay, TimeUnit.MILLISECONDS);
                } catch (RejectedExecutionException ex) {
                    PlayerDLog.logf("Executor was terminated but we are still trying to enqueue download. Not enqueuing");
                }
            } else {
                PlayerDLog.logf("onFailure was called but the session was canceled. Not propagating the event.");
            }
        }
    }

    @Override
    public void onCancel(final DownloadRequest request) {
        // This should only happen if we explicitly canceled the tracker before
        Preconditions.checkArgument(request.equals(mRequest), "We didn't submit this request!");
        // Nothing is forwarded to the controller here; onCancel is only accepted after cancel()
        // set the flag, otherwise IllegalStateException is thrown.
        Preconditions.checkState(mIsCancelled, "Shouldn't get cancelled unless we requested it!");
    }

    @Override
    public void onDownloadProgress(final DownloadRequest request, final DownloadStatistics statistics, final long byteCount) {
        Preconditions.checkArgument(request.equals(mRequest), "We didn't submit this request!");
        synchronized (mStateMutex) {
            if (!mIsCancelled) {
                // The try count reported here excludes the attempt in progress, so progress during
                // the first download reports 0.
                mDownloadController.onDownloadProgress(mRequest.getAdjustedUri(), mDownloadHandle, mTryCount, statistics, byteCount);
            } else {
                PlayerDLog.logf("onDownloadProgress was called but the session was canceled. Not propagating the event.");
            }
        }
    }

    /**
     * Returns the URI to report as cached, or null on a miss. Init fragments, and audio when exact
     * consumption is configured, match only the exact URI and return it unchanged; other fragments
     * return the best cached quality, which may differ from the requested one. A ContentException
     * while looking that up counts as a miss.
     */
    SmoothStreamingURI checkCache(final SmoothStreamingURI uri, final boolean considerOnlyExactQuality) {

        if (uri.isInitFragment()) {
            if (mContentStore.isFragmentAvailable(mContext, uri)) {
                return uri;
            }

        } else {
            if (uri.isAudio() && mShouldConsumeExactAudioFragment) {
                if (mContentStore.isFragmentAvailable(mContext, uri)) {
                    return uri;
                }
            } else {
                if (considerOnlyExactQuality ? mContentStore.isFragmentAvailable(mContext, uri) : mContentStore.isAnyFragmentAvailable(mContext, uri)) {
                    try {
                        return mContentStore.getBestQualityAvailable(mContext, uri);
                    } catch (ContentException e) {
                        // Treat the fragment as not cached.
                        PlayerDLog.warnf("Failed to get existing fragment quality...");
                    }
                }
            }
            return null;
        }
        return null;
    }

    private void queueDownload(final SmoothStreamingURI uri, final int tryCount, final boolean allowHighPriorityRequest) {
        synchronized (mStateMutex) {
            if (!mIsCancelled) {
                // A new request object is built for each attempt, so mRequest always refers to the
                // latest submission.
                mRequest = new SmoothStreamingLazyFragmentRequest(mValidator, mContentStore, mPrioritizationUtils, mTimeOutInNanos,
                        mBufferPool,
                        !mContext.getSpecification().isLiveStream() || mShouldAllowCdnFragmentRedirects // On VOD always allow redirects, On live only if redirects are enabled
                );
                // This tracker is passed as the listener, so the download service's callbacks come
                // back to the onSuccess, onFailure, onCancel and onDownloadProgress methods here.
                mRequest.initialize(mContext, uri, tryCount, mDownloadController, this, AccessTokenRetrievalPolicy.SERIALIZE,
                        new EdgeDeliveryTokenAuthReporter(mDownloadController));
                // Submission happens while holding mStateMutex, so cancel cannot run between
                // creating the request and handing it to the service.
                mDownloadService.submitDownloadRequest(mRequest, allowHighPriorityRequest);
            }
        }
    }

    private ContentException translateException(final Exception e, final DownloadStatistics statistics) {
        String message = null;

        // Only timeouts get a custom message, for example a fragment that received 40000 bytes in
        // 8000 ms; all other exceptions pass a null message to the exception utilities.
        if (e instanceof TimeoutException) {
            message = String.format(Locale.US, "Fragment %s timed out (got %s bytes in %s ms). ",
                    mRequest.getAdjustedUri(),
                    statistics.getBytesProcessed(),
                    TimeUnit.NANOSECONDS.toMillis(statistics.getProcessedTimeInNanos())
            );
        }

        return mExceptionUtils.translateExceptionForFragment(e, message, statistics);
    }

    public long getDownloadHandle() {
        return mDownloadHandle;
    }
}
