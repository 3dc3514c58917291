/*
 * An immutable value holding two nanosecond estimates computed elsewhere. It derives readiness
 * from the first estimate and formats both in toString.
 */
package com.amazon.avod.content.readytowatch;

/**
 * Whether downloaded content can be watched from a position: the estimated time still needed to download enough of
 * it to start, and the estimated time to download all of the rest.
 */
public class ReadyToWatchResult {

    private final long mTimeToReadyToWatchInNanos;
    private final long mTimeToFullyDownloadedInNanos;

    /**
     * @param timeToReadyToWatchInNanos The estimated download time until watching can start; 0 when it can start
     *            now.
     * @param timeToFullyDownloadedInNanos The estimated download time of all remaining content.
     */
    public ReadyToWatchResult(final long timeToReadyToWatchInNanos, final long timeToFullyDownloadedInNanos) {
        mTimeToReadyToWatchInNanos = timeToReadyToWatchInNanos;
        mTimeToFullyDownloadedInNanos = timeToFullyDownloadedInNanos;
    }

    /**
     * @return true when no more download time is needed before watching can start.
     */
    public boolean isReadyToWatch() {
        // Zero or any negative estimate counts as ready, so an estimate that falls below zero
        // still reports ready, while 1 ns still reports not ready.
        return mTimeToReadyToWatchInNanos <= 0;
    }

    public long getTimeToReadyToWatchInNanos() {
        return mTimeToReadyToWatchInNanos;
    }

    public long getTimeToFullyDownloadedInNanos() {
        return mTimeToFullyDownloadedInNanos;
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII whatever the default locale is. With 0 and 5000000000
        // it prints ReadyToWatchResult[timeToReadyToWatch=0ns,
        // timeToFullyDownloaded=5000000000ns].
        return String.format(java.util.Locale.US, "ReadyToWatchResult[timeToReadyToWatch=%dns, timeToFullyDownloaded=%dns]",
                mTimeToReadyToWatchInNanos, mTimeToFullyDownloadedInNanos);
    }
}
