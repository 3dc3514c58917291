/*
 * Creates DownloadServiceDownloadTracker instances that share one download service, fragment
 * validator, content store, exception and prioritization helpers, playback config and buffer pool.
 * Each tracker gets a handle from a shared counter and is initialized with its context, controller
 * and no-progress timeout before it is returned. After dispose, creating another tracker throws
 * IllegalStateException.
 */
package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.FragmentValidator;
import com.amazon.avod.content.smoothstream.Mp4FragmentParser;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.media.framework.resources.SurgingResourcePool;
import com.google.common.base.Preconditions;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadTrackerFactory {
    /**
     * The default no-progress timeout: 5 × 1000 × 1000 × 1000 = 5,000,000,000 ns, which is 5
     * seconds.
     */
    private static final long DEFAULT_TIME_IN_NANOS = 5L * 1000L * 1000L * 1000L;

    private final DownloadService mDownloadService;
    private final SmoothStreamingContentStore mContentStore;
    private final SmoothStreamingDownloadExceptionUtils mExceptionUtils;
    private final SmoothStreamingRequestPrioritizationUtils mPrioritizationUtils;
    private final SmoothStreamingPlaybackConfig mPlaybackConfig;
    /**
     * getAndIncrement hands out 0, 1, 2, and so on, one per tracker, and the atomic update gives
     * concurrent callers distinct handles.
     */
    private final AtomicLong mDownloadHandle = new AtomicLong(0L);
    private SurgingResourcePool<GrowableBuffer> mBufferPool;
    private boolean mIsTerminated;
    private FragmentValidator mValidator;

    public DownloadTrackerFactory(final DownloadService downloadService,
                                  final Mp4FragmentParser fragmentParser,
                                  final SmoothStreamingPlaybackConfig playbackConfig,
                                  final SmoothStreamingContentStore contentStore,
                                  final SurgingResourcePool<GrowableBuffer> bufferPool) {
        mContentStore = contentStore;
        mDownloadService = downloadService;
        mPlaybackConfig = playbackConfig;
        // A single validator, built from the parser and config, is shared by every tracker this
        // factory creates.
        mValidator = new FragmentValidator(fragmentParser, playbackConfig);
        mExceptionUtils = new SmoothStreamingDownloadExceptionUtils();
        mPrioritizationUtils = new SmoothStreamingRequestPrioritizationUtils(playbackConfig);
        mBufferPool = bufferPool;
        mIsTerminated = false;
    }

    public DownloadServiceDownloadTracker newDownloadTracker(final ContentSessionContext context,
                                                   final FragmentDownloadController controller,
                                                   final ScheduledExecutorService executor) {
        // Uses the 5-second default timeout when the caller gives none.
        return newDownloadTracker(context, controller, executor, DEFAULT_TIME_IN_NANOS);
    }

    public DownloadServiceDownloadTracker newDownloadTracker(final ContentSessionContext context,
                                                   final FragmentDownloadController controller,
                                                   final ScheduledExecutorService executor,
                                                   final long noProgressTimeout) {
        // Checked first, so no tracker is built or initialized after dispose.
        Preconditions.checkState(!mIsTerminated, "Call after object is terminated");
        final DownloadServiceDownloadTracker downloadTracker =  new DownloadServiceDownloadTracker(
                mDownloadService,
                mValidator,
                mContentStore,
                mExceptionUtils,
                mPrioritizationUtils,
                mPlaybackConfig,
                executor,
                mBufferPool,
                mDownloadHandle.getAndIncrement());
        // The tracker is initialized before it is returned, so callers always get a tracker
        // already bound to its context and controller.
        downloadTracker.initialize(context, controller, noProgressTimeout);
        return downloadTracker;
    }

    public void dispose() {
        // Clears this factory's references to the pool and validator and blocks further creation.
        // Trackers already created still hold the references they were given.
        mBufferPool = null;
        mValidator = null;
        mIsTerminated = true;
    }
}
