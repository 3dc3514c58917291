/*
 * Decides whether playback may start or resume at a given time by comparing that time, as a
 * fraction of the content's duration, with how much of the file is playable according to the
 * download task. Both public checks share the same logic, and unless the file is fully playable
 * the playable ratio is reduced by a percentage margin first.
 */
package com.amazon.avod.content.backgrounddownload;

import com.amazon.avod.content.readytowatch.ReadyToWatch;
import com.amazon.avod.content.readytowatch.ReadyToWatchResult;
import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

class SingleFileDownloaderReadyToWatch implements ReadyToWatch {

    private static final ReadyToWatchResult ALWAYS_READY_TO_WATCH = new ReadyToWatchResult(0, 0);
    private static final ReadyToWatchResult NOT_READY_TO_WATCH = new ReadyToWatchResult(1, 1);

    private final DownloadTask mDownloadTask;
    private final TimeSpan mContentDuration;
    /**
     * Safety margin in percent, from 0 to 100, taken off the playable ratio before the comparison.
     */
    private final int mDeltaPercentage;

    SingleFileDownloaderReadyToWatch(@Nonnull final DownloadTask downloadTask,
                                     @Nonnull final TimeSpan timeSpan,
                                     @Nonnegative final int deltaPercentage) {
        mDownloadTask = Preconditions.checkNotNull(downloadTask, "downloadTask");
        mContentDuration = Preconditions.checkNotNull(timeSpan, "contentDuration");
        Preconditions.checkState(deltaPercentage >= 0 && deltaPercentage <= 100,
                "deltaPercentage must be between 0 and 100");
        mDeltaPercentage = deltaPercentage;
    }

    @Nonnull
    @Override
    public ReadyToWatchResult canResumeFromTimeInNanos(final long durationTimeInNanos) {
        return isReadyToWatchFromTimeInNanos(durationTimeInNanos);
    }

    @Nonnull
    @Override
    public ReadyToWatchResult canStartWatchingFromTimeInNanos(final long durationTimeInNanos) {
        return isReadyToWatchFromTimeInNanos(durationTimeInNanos);
    }

    private ReadyToWatchResult isReadyToWatchFromTimeInNanos(final long timeInNanos) {
        final long contentTotalDurationInNanos = mContentDuration.getTotalNanoSeconds();
        // A zero duration gives a ratio of 0, which avoids dividing by zero.
        final float playbackRatio = (contentTotalDurationInNanos == 0) ? contentTotalDurationInNanos
                : ((float) timeInNanos / contentTotalDurationInNanos);

        // The comparison is strict: for example, with delta 10 and a playable ratio of 0.5 the
        // threshold is 0.45, so time 40 of 100 minutes (0.4) is ready and time 45 is not.
        return (playbackRatio < getDeltaAdjustedDownloadRatio())
                ? ALWAYS_READY_TO_WATCH
                : NOT_READY_TO_WATCH;
    }

    private float getDeltaAdjustedDownloadRatio() {
        final float downloadRatio = mDownloadTask.getPlayableDownloadRatio();
        // A fully playable file (ratio exactly 1.0) skips the margin, so every time before the
        // very end counts as ready.
        return (downloadRatio == 1.0f) ? downloadRatio : ((100 - mDeltaPercentage) / 100f) * downloadRatio;
    }
}
