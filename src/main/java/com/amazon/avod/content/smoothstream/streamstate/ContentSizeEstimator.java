package com.amazon.avod.content.smoothstream.streamstate;

import com.amazon.avod.content.LocalContentState;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.pmet.DownloadPmetMetrics;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * ContentSizeEstimator estimates the local content state of a stream,
 * based on its known starting duration and an estimate of both its total size and the
 * number of fragment files on disk.
 *
 * The values the ContentSizeEstimator returns are purely based on the bookkeeping statistics
 * handed to ContentSizeEstimator during its construction, and at runtime no fragment I/O
 * occurs.
 */
public class ContentSizeEstimator implements LocalContentState {
    /**
     * The tolerance, in nanoseconds, by which the expected needed length and the actual
     * downloaded length may differ while still being considered fully downloaded.
     */
    private static final long DELTA_TIME_IN_NANOS = TimeUnit.MILLISECONDS.toNanos(1);
    private final StreamReaderState mStreamState;
    /**
     * The duration of the stream expressed in nanoseconds
     */
    private final long mStreamDurationInNanoseconds;
    /**
     * The size, in bytes, required for this stream.
     */
    private final long mCachedStreamSizeBytes;
    /**
     * Approximate size, in bytes, for a single directory. It is used to calculate the sum required
     * for all directories.
     */
    private static final long DEFAULT_DIRECTORY_SIZE_BYTES = 4 * 1024;

    private final boolean mIsLive;
    /**
     * If an IOB should be handled while estimating the amount of remaining size of the stream needed to be downloaded.
     */
    private final boolean mShouldHandleIOBWhileEstimatingRemainingSize;

    /**
     * Records PMET metrics.
     */
    private final PlaybackPmetMetricReporter mPlaybackPmetMetricReporter;

    /**
     * Limits reporting to one IOB metric per estimator instance, however many times the error
     * recurs.
     */
    private boolean mIsIOBErrorReportedToPmet = false;

    ContentSizeEstimator(@Nonnull final StreamReaderState streamState,
            final long streamDurationInNanoseconds,
            final int maxBitrate,
            final int fileCount,
            final int avgFragmentFileSize,
            final boolean isLive,
            final boolean shouldIHandleIOBWhileEstimatingRemainingSize,
            @Nonnull final PlaybackPmetMetricReporter playbackPmetMetricReporter) {
        mStreamState = streamState;
        mStreamDurationInNanoseconds = streamDurationInNanoseconds;
        // Duration is truncated to whole seconds before multiplying, so 600.9 s counts as 600. The
        // long directory constant widens the per-file sum to long. For example, 100 files of
        // 50,000 bytes add 100 × 54,096 = 5,409,600 bytes.
        mCachedStreamSizeBytes =
                DataUnit.BITS.toBytes(maxBitrate)
                        * TimeUnit.NANOSECONDS.toSeconds(mStreamDurationInNanoseconds)
                        + (fileCount * (avgFragmentFileSize + DEFAULT_DIRECTORY_SIZE_BYTES));
        mIsLive = isLive;

        mShouldHandleIOBWhileEstimatingRemainingSize = shouldIHandleIOBWhileEstimatingRemainingSize;
        mPlaybackPmetMetricReporter = Preconditions.checkNotNull(playbackPmetMetricReporter, "playbackPmetMetricReporter");
    }

    /**
     *constructor of the that initializes some of the fields that are needed for ContentSizeEstimator class.
     *
     * @param streamState
     *          A StreamReaderState which represents the current state of the data on disk for the
     *          stream over which this is tracking
     * @param streamDurationInNanoseconds
     *          The length of the stream for which we are estimating size in nanoseconds, this
     *          value is assumed to be complete, i.e. not updated during the lifetime of this
     *          ContentSizeEstimator object
     * @param maxBitrate
     *          The highest bitrate quality level for this stream
     * @param fileCount
     *          The number of files present for this stream
     * @param avgFragmentFileSize
     *          An estimate for the average fragment file size, expressed in bytes. This value
     *          is assumed to correlate with maxBitrate*streamDurationInNanoseconds/fileCount
     * @param isLive
     *          True if content is live, false otherwise
     */
    public ContentSizeEstimator(@Nonnull final StreamReaderState streamState,
                                final long streamDurationInNanoseconds,
                                final int maxBitrate,
                                final int fileCount,
                                final int avgFragmentFileSize,
                                final boolean isLive) {
        // Reads the IOB-handling flag and the metric reporter from their singletons. The
        // package-private constructor takes them as arguments instead.
        this(streamState, streamDurationInNanoseconds, maxBitrate, fileCount, avgFragmentFileSize,
                isLive, SmoothStreamingPlaybackConfig.INSTANCE.shouldHandleIOBWhileEstimatingRemainingSize(),
                PlaybackPmetMetricReporter.getInstance());
    }

    @Override
    public long getDownloadedTimeAfterPositionInNanos(final long positionInNanoseconds) {
        return mStreamState.getDurationAfterPositionInNanos(positionInNanoseconds);
    }

    @Override
    public boolean isFullyDownloadedFromNanos(final long startTimeInNanoseconds) {
        final long downloadedTimeInNanoseconds =
                getDownloadedTimeAfterPositionInNanos(startTimeInNanoseconds);
        // The absolute value keeps the needed time positive even when startTimeInNanoseconds lies
        // past the stream's end.
        final long neededTimeAfterPositionInNanoseconds =
                Math.abs(mStreamDurationInNanoseconds - startTimeInNanoseconds);
        // Counts as fully downloaded when the downloaded and needed durations differ by less than
        // 1 ms.
        return DELTA_TIME_IN_NANOS > Math.abs(downloadedTimeInNanoseconds
                                - neededTimeAfterPositionInNanoseconds);
    }

    @Override
    public long getRemainingNeededSizeInBytes() {
        // Live content reports no remaining size, because its total length is not fixed.
        if (mIsLive) {
            return 0;
        }

        final double percentage =  calculatePercentage();

        // Example: fragments covering 150 s to 450 s of a 600 s stream give 0.5, so half of the
        // total size remains.
        final double remainingPercentFromStartToEnd = 1 - percentage;
        return (long)(getTotalNeededSizeInBytes() * remainingPercentFromStartToEnd);
    }

    private double calculatePercentage() {
        try {
            final long firstAvailable = getFirstAvailableTimeInNanos();
            final long lastAvailable = getLastAvailableTimeInNanos();

            // Both the span and the duration are truncated to whole seconds before dividing, and a
            // negative result is floored at 0.
            final double percentFromStartToEnd = Math.max(0,
                    (double) TimeUnit.NANOSECONDS.toSeconds(Math.abs(lastAvailable - firstAvailable)) /
                            TimeUnit.NANOSECONDS.toSeconds(mStreamDurationInNanoseconds));

            return percentFromStartToEnd;
        } catch (final IndexOutOfBoundsException e) {
            PlayerDLog.exceptionf(e, "Encountered IndexOutOfBoundsException while calculating remaining needed size in bytes");
            reportIOBErrorToPmet();
            // With handling on, the span counts as 0, so the whole total size is reported as
            // remaining.
            if (!mShouldHandleIOBWhileEstimatingRemainingSize) {
                throw e;
            }
            return 0;
        }
    }

    @Override
    public long getTotalNeededSizeInBytes() {
        return mCachedStreamSizeBytes;
    }

    @Override
    public long getFirstAvailableTimeInNanos() {
        final SmoothStreamingURI uri = mStreamState.getEarliestExistingUri();

        if (uri == null) {
            // With nothing on disk, the start time is reported as 0.
            return 0;
        }

        return uri.getPresentationTimeInNanos();
    }

    @Override
    public long getLastAvailableTimeInNanos() {
        try {
            final SmoothStreamingURI uri = mStreamState.getLatestExistingUri();

            if (uri == null) {
                return 0;
            }

            // The end of the last fragment is its start time plus its duration.
            return uri.getPresentationTimeInNanos()
                   + uri.getDurationInNanos();
        } catch (final IndexOutOfBoundsException e) {
            PlayerDLog.exceptionf(e, "Encountered IndexOutOfBoundsException while calculating last available time in nanos");
            reportIOBErrorToPmet();
            if (!mShouldHandleIOBWhileEstimatingRemainingSize) {
                throw e;
            }
            // Returned only when IOB handling is on. Otherwise the exception is rethrown above
            // after being logged and reported.
            return 0;
        }
    }

    private void reportIOBErrorToPmet() {
        if (!mIsIOBErrorReportedToPmet) {
            mPlaybackPmetMetricReporter.reportDownloadMetric(DownloadPmetMetrics.ERROR_DURING_DOWNLOAD_IOB);
            mIsIOBErrorReportedToPmet = true;
        }
    }

    @Override
    public boolean hasUpdatesForContentView() {
        // The estimate never changes after construction, so it never has updates to push.
        return false;
    }

    @Override
    public boolean hasDownloadErrors() {
        return false;
    }
}
