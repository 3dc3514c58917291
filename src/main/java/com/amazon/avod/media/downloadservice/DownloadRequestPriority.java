package com.amazon.avod.media.downloadservice;

import com.amazon.avod.util.DataUnit;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.primitives.Longs;

/**
 * Priority value for a media download to be attached to a {@link DownloadRequest} for use by the scheduler.
 * Ordered by tier first, then by time until needed.
 */
public class DownloadRequestPriority implements Comparable<DownloadRequestPriority> {

    private final PriorityTier mTier;
    private final int mApprxSizeBytes;
    private final long mTimeUntilNeededInNanoseconds;

    /**
     * Constructor for DownloadRequestPriority
     * @param tier
     * @param apprxSizeBytes
     * @param timeUntilNeededInNanoseconds
     */
    public DownloadRequestPriority(final PriorityTier tier,
                            final int apprxSizeBytes,
                            final long timeUntilNeededInNanoseconds) {
        mTier = tier;
        mApprxSizeBytes = apprxSizeBytes;
        mTimeUntilNeededInNanoseconds = timeUntilNeededInNanoseconds;
    }

    /**
     * @return The general tier.
     */
    public PriorityTier getTier() {
        return mTier;
    }

    /**
     * @return Approximately Size of the actual download in Bytes
     */
    public int getApprxSizeBytes() {
        return mApprxSizeBytes;
    }

    /**
     * @return Time in nanoseconds until the download is needed
     */
    public long getTimeUntilNeededInNanos() {
        return mTimeUntilNeededInNanoseconds;
    }

    /**
     * Lower sorts first: the tier is compared by enum declaration order, then a shorter time until
     * needed wins. Size is ignored. For example, in the same tier, 2,000,000,000 ns sorts before
     * 5,000,000,000 ns.
     */
    @Override
    public int compareTo(final DownloadRequestPriority other) {
        final int compareTier = getTier().compareTo(other.getTier());
        if (compareTier != 0) {
            return compareTier;
        }

        return Longs.compare(getTimeUntilNeededInNanos(), other.getTimeUntilNeededInNanos());
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final DownloadRequestPriority that = (DownloadRequestPriority) o;
        // Only tier and time are compared, matching compareTo. Two priorities that differ only in
        // size are equal and have the same hash code.
        return Objects.equal(mTimeUntilNeededInNanoseconds, that.mTimeUntilNeededInNanoseconds)
                && Objects.equal(mTier, that.mTier);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mTier, mTimeUntilNeededInNanoseconds);
    }

    @Override
    public String toString() {
        // The size is shown in kilobytes through DataUnit; the time is in raw nanoseconds.
        return MoreObjects.toStringHelper(this)
                .add("Tier", mTier)
                .add("Time", mTimeUntilNeededInNanoseconds)
                .add("Size (KB)", DataUnit.BYTES.toKiloBytes(mApprxSizeBytes))
                .toString();
    }
}
