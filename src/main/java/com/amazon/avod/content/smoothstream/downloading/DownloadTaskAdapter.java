package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.downloading.DownloadTask;
import com.amazon.avod.content.smoothstream.FragmentStreamRequestResult;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.streamstate.ContentSizeEstimator;
import com.amazon.avod.content.smoothstream.streamstate.StreamReaderState;
import com.amazon.avod.content.smoothstream.streamstate.StreamStateObserver;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.RendererLoopingMode;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Exposes a {@link ConcurrentFragmentDownloader} as a {@link DownloadTask}.
 */
public class DownloadTaskAdapter implements DownloadTask {

    /**
     * Default upper bound on one wait in requestFragment.
     */
    private static final TimeSpan MAX_WAIT_TIME = TimeSpan.fromSeconds(1.0);
    private final Object mMonitor = new Object();

    private final ContentSessionContext mContext;
    private final StreamIndex mStreamIndex;
    private final StreamReaderState mStreamState;
    private final ContentSizeEstimator mSizeEstimator;
    private final ConcurrentFragmentDownloader mStreamDownloader;
    private final TimeSpan mMaxWaitTime;
    private TaskState mCurrentState = TaskState.NOT_STARTED;

    /**
     * Wakes every thread blocked in requestFragment on any stream state change, so it re-polls
     * right away. Position changes do not wake waiters.
     */
    private final StreamStateObserver mObserver = new StreamStateObserver() {
        @Override
        public void onStreamStateChanged() {
            synchronized (mMonitor) {
                mMonitor.notifyAll();
            }
        }

        @Override
        public void onStreamPositionChanged() {
        }
    };

    /**
     * Creates an adapter with a default maximum wait time of one second.
     */
    public DownloadTaskAdapter(final ContentSessionContext context, final StreamIndex streamIndex, final ContentSizeEstimator sizeEstimator,
                               final StreamReaderState streamingState, final ConcurrentFragmentDownloader fragmentDownloader) {
        this(context, streamIndex, sizeEstimator, streamingState, fragmentDownloader, MAX_WAIT_TIME);
    }


    /**
     * @param context the content session context
     * @param streamIndex is the index of the stream this task encapsulates
     * @param sizeEstimator is responsible for size state information of the current buffer.
     * @param streamingState maintains the current streaming state of the task.
     * @param fragmentDownloader is responsible for the actual download of fragments.
     * @param maxWaitTime is the maximum amount of time a thread will block in {@link #requestFragment(com.amazon.avod.content.smoothstream.SmoothStreamingURI)}
     * before checking again whether the fragment is available.
     */
    public DownloadTaskAdapter(final ContentSessionContext context, final StreamIndex streamIndex, final ContentSizeEstimator sizeEstimator,
                                final StreamReaderState streamingState, final ConcurrentFragmentDownloader fragmentDownloader, final TimeSpan maxWaitTime) {
        mContext = context;
        mStreamIndex = streamIndex;
        mSizeEstimator = sizeEstimator;
        mStreamState = streamingState;
        // Registered in the constructor, so notifications arrive even before start.
        mStreamState.registerObserver(mObserver);
        mStreamDownloader = fragmentDownloader;
        mMaxWaitTime = maxWaitTime;
    }

    @Override
    @Nonnull
    public StreamIndex getStreamIndex() {
        return mStreamIndex;
    }

    @Override
    public long getDownloadedTimeAfterPositionInNanos(final long playbackPositionInNanos) {
        return mSizeEstimator.getDownloadedTimeAfterPositionInNanos(playbackPositionInNanos);
    }

    @Override
    public boolean isFullyDownloadedFromNanos(final long playbackPositionInNanos) {
        return mSizeEstimator.isFullyDownloadedFromNanos(playbackPositionInNanos);
    }

    @Override
    public long getRemainingNeededSizeInBytes() {
        return mSizeEstimator.getRemainingNeededSizeInBytes();
    }

    @Override
    public long getTotalNeededSizeInBytes() {
        return mSizeEstimator.getTotalNeededSizeInBytes();
    }

    /**
     * @return the presentation time of the first available fragment for this stream.
     */
    @Override
    public long getFirstAvailableTimeInNanos() {
        return mSizeEstimator.getFirstAvailableTimeInNanos();
    }

    /**
     * @return the end presentation time of the last available fragment for this stream.
     */
    @Override
    public long getLastAvailableTimeInNanos() {
        return mSizeEstimator.getLastAvailableTimeInNanos();
    }

    @Override
    @Nullable
    public FragmentStreamRequestResult requestFragment(@Nonnull final SmoothStreamingURI uri) throws ContentException {
        Preconditions.checkArgument(canServiceRequest(uri), "Can't service this request!");

        // Block until the fragment is available or the task is no longer active.
        while (isActive()) {

            final FragmentStreamRequestResult maybeResult = mStreamState.getFragment(uri);
            if (maybeResult != null) {
                return maybeResult;
            }

            synchronized (mMonitor) {
                try {
                    // Waiting releases mMonitor so the observer can notify. A notification ends
                    // the wait before the timeout.
                    mMonitor.wait(mMaxWaitTime.getTotalMilliseconds());
                } catch (final InterruptedException e) {
                    // We don't care, we're going out of the loop anyway
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public void notifyFragmentCorrupt(final SmoothStreamingURI uri) {
        Preconditions.checkArgument(canServiceRequest(uri), "Can't service this request!");
        mStreamState.markAsErrored(uri);
    }

    @Override
    public synchronized void start() {
        // A repeated start while running does not restart the downloader.
        if (mCurrentState == TaskState.RUNNING) {
            return;
        }

        mCurrentState = TaskState.RUNNING;
        mStreamDownloader.start();
    }

    @Override
    public synchronized void cancel() {
        // The downloader is stopped only while RUNNING, since PAUSED has already stopped it.
        // cancel() does not notify mMonitor, so a blocked requestFragment sees SHUTDOWN at its
        // next timeout at the latest.
        if (mCurrentState == TaskState.RUNNING) {
            mStreamDownloader.stop();
        }

        mCurrentState = TaskState.SHUTDOWN;
    }

    @Override
    public void seek(final long positionInNanos) {
        mStreamState.onSeek(positionInNanos);
    }

    @Override
    public StreamType getStreamType() {
        return mStreamIndex.getType();
    }

    @Override
    public synchronized void onContentContextChanged() {
        if (!isActive()) {
            return;
        }

        // Moves only RUNNING to PAUSED, or PAUSED back to RUNNING. The downloader stops or starts
        // to match each move.
        final boolean shouldStopDownloads = mContext.getState().isPlaybackRestrictedToBufferedContent();
        if (mCurrentState == TaskState.RUNNING && shouldStopDownloads) {
            mCurrentState = TaskState.PAUSED;
            mStreamDownloader.stop();
        } else if (mCurrentState == TaskState.PAUSED && !shouldStopDownloads) {
            mCurrentState = TaskState.RUNNING;
            mStreamDownloader.start();
        }
    }

    /**
     * Synchronized on this, which is a different lock from mMonitor. requestFragment holds neither
     * lock while calling getFragment.
     */
    private synchronized boolean isActive() {
        return mCurrentState == TaskState.RUNNING || mCurrentState == TaskState.PAUSED;
    }

    @Override
    public boolean canServiceRequest(final SmoothStreamingURI uri) {
        // Matches on stream type only. canServiceRequestStrict also requires the same stream
        // index.
        return uri.getStream().getType() == mStreamIndex.getType();
    }

    @Override
    public boolean canServiceRequestStrict(final SmoothStreamingURI uri) {
        return uri.getStream().getType() == mStreamIndex.getType() && uri.getStream().getIndex() == mStreamIndex.getIndex();
    }

    @Override
    public int getAverageVideoBandwidthBps() {
        // Only video streams report bandwidth. Other stream types always return 0.
        if (mStreamIndex.isVideo()) {
            return mStreamDownloader.getBandwidthBps();
        }
        return 0;
    }

    @Override
    public void restrictToQuality(@Nonnull final QualityLevel maximumDesiredQualityLevel, final long requestedPlaybackTimeInNanos) {
        // Applied only to video. For other stream types the call has no effect.
        if (mStreamIndex.isVideo()) {
            mStreamState.restrictToQuality(maximumDesiredQualityLevel, requestedPlaybackTimeInNanos);
        }
    }

    @Override
    public void releaseFragment(final FragmentStreamRequestResult fragment) {
        mStreamState.releaseFragment(fragment);
    }

    @Override
    public void dispose() {
        mStreamDownloader.dispose();
    }

    @Override
    public boolean hasUpdatesForContentView() {
        return mStreamDownloader.hasUpdatesForContentView();
    }

    @Override
    public boolean hasDownloadErrors() {
        return mStreamDownloader.hasDownloadErrors();
    }

    @Override
    public void notifyLivePointUpdated(final long presentationTimeInNanos) {
        mStreamState.notifyLivePointUpdated(presentationTimeInNanos);
    }

    @Override
    public void setLoopingMode(@Nonnull final RendererLoopingMode mode) {
        mStreamState.setLoopingMode(mode);
    }

    private enum TaskState {
        /** Creation state where no method was yet called */
        NOT_STARTED,
        /** Start was called, controller is waiting until session context allows downloads */
        PAUSED,
        /** Start was called, controller is running */
        RUNNING,
        /** Cancel was called, this controller cannot be called again */
        SHUTDOWN
    }
}
