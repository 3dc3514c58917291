/*
 * Estimates how long playback must wait before it can start or resume at a position, and how long
 * the rest of the needed content takes to download. Both public checks pass a required buffer
 * duration from the session context into one shared calculation. That calculation divides sizes by
 * a bandwidth: the content accessor's measured video average, or the initial estimate when no
 * average exists yet. setInitialEstimates should be called before either check.
 */
package com.amazon.avod.content.readytowatch;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.util.DataUnit;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public final class SmoothStreamingReadyToWatch implements ReadyToWatch {
    private final ContentSessionContext mContext;
    private final ContentAccessor mContentAccessor;
    private long mInitialBandwidthEstimationKbps;
    private long mInitialBitrateEstimationKbps;

    public SmoothStreamingReadyToWatch(@Nonnull final ContentSessionContext context, @Nonnull final ContentAccessor contentAccessor) {
        mContext = context;
        mContentAccessor = contentAccessor;
    }

    public void setInitialEstimates(final long initBandwidthEstimationKbps, final long intiDownloadEstimatedBitrateKbps) {
        mInitialBandwidthEstimationKbps = initBandwidthEstimationKbps;
        mInitialBitrateEstimationKbps = intiDownloadEstimatedBitrateKbps;
    }

    private long getEstimatedBandwidthBps() {
        final int averageMediaBandwidth = mContentAccessor.getAverageVideoBandwidthBps();
        // A measured average of zero or less counts as no measurement yet, so the initial kbps
        // estimate is converted to bits per second and used instead.
        return (averageMediaBandwidth <= 0) ? (int) DataUnit.KILOBITS.toBits(mInitialBandwidthEstimationKbps) : averageMediaBandwidth;
    }

    /**
     * This is always the initial estimate from setInitialEstimates; nothing here updates it from
     * actual downloads.
     */
    private long getCurrentBitrateBps() {
        return DataUnit.KILOBITS.toBits(mInitialBitrateEstimationKbps);
    }

    private ReadyToWatchResult getFromTime(final long positionInNanos, final long requiredDurationInNanos) {
        final long neededFromPositionBytes = mContentAccessor.getRemainingNeededSizeInBytes();

        final long estimatedAverageBandwidth = getEstimatedBandwidthBps();
        // Bytes become bits and are divided by bits per second, with bandwidth clamped to at least
        // 1 to avoid division by zero. The long cast truncates to whole seconds before nanos, e.g.
        // 1,500,000 bytes = 12,000,000 bits at 4,000,000 bps gives 3 s.
        final long downloadTimeOfTotalRemainingBytesNanos = TimeUnit.SECONDS
                .toNanos((long) ((double) DataUnit.BYTES.toBits(neededFromPositionBytes) / (double) Math.max(estimatedAverageBandwidth, 1)));

        //Lets check how much more data we actually need
        final long alreadyDownloadedDuration = mContentAccessor.getDownloadedTimeAfterPositionInNanos(positionInNanos);

        //Lets make the assumptions of how much we will need based on how much we have downloaded, versus how much we need to play and how much we are downloading
        if (alreadyDownloadedDuration <= requiredDurationInNanos && !mContentAccessor.isFullyDownloadedFromNanos(positionInNanos)) {
            // Lets get the current bitrate we are downloading
            final long downloadedBitrateBps = getCurrentBitrateBps();
            // The shortfall is truncated to whole seconds and scaled by bitrate over bandwidth.
            // For example, required 10 s with 4 s downloaded gives 6 s; at 3,000,000 bps bitrate
            // over 6,000,000 bps bandwidth, the wait is 6 × 0.5 = 3 s.
            final int remainingSeconds = (int) TimeUnit.NANOSECONDS.toSeconds(Math.abs(requiredDurationInNanos - alreadyDownloadedDuration));
            final long downloadTimeInNanos = TimeUnit.SECONDS
                    .toNanos((long) (remainingSeconds * ((double) downloadedBitrateBps / (double) Math.max(estimatedAverageBandwidth, 1))));
            // The first value is the wait before playing; the second is the time to fetch all
            // remaining needed bytes, reported in both branches.
            return new ReadyToWatchResult(downloadTimeInNanos, downloadTimeOfTotalRemainingBytesNanos);
        } else {
            //You may proceed
            return new ReadyToWatchResult(0l, downloadTimeOfTotalRemainingBytesNanos);
        }
    }

    @Nonnull
    @Override
    public ReadyToWatchResult canResumeFromTimeInNanos(final long positionInNanos) {
        return getFromTime(positionInNanos, mContext.getRequiredDurationForResume().getTotalNanoSeconds());
    }

    @Nonnull
    @Override
    public ReadyToWatchResult canStartWatchingFromTimeInNanos(final long positionInNanos) {
        return getFromTime(positionInNanos, mContext.getRequiredDurationForStart().getTotalNanoSeconds());
    }
}
