package com.amazon.avod.playback;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * This class is used to manage all the timeline activities with the Multi-period
 * support. It offers many method to retrieve each period duration value as well as
 * calculate the progress of each period as well as the overall period progress.
 *
 */
public class MultiPeriodTimelineManager {
    private static final int DEFAULT_INDEX = -1;
    private static final int PERCENTAGE_MULTIPLIER = 100;
    /**
     * This is an int, and the += in init narrows each long sum silently, so total durations must
     * fit in Integer.MAX_VALUE ms.
     */
    private int mTotalDurationInMs;
    private int mPeriodCount;
    private final List<Range<Long>> mPeriodDurationVectors = new ArrayList<>();
    private final HashMap<Integer, Long> mPeriodDurationLookUpTable = new HashMap<>();

    /**
     * Helper function to determine the total duration for a multi-period content
     * @param periodDurationsInMs Duration of each period from the content
     */
    public void init(@Nonnull final List<Long> periodDurationsInMs) {
        Preconditions.checkNotNull(periodDurationsInMs, "periodDurationsInMs");
        // A second call appends new ranges after the old ones and adds to the total, while the
        // period count reflects only the latest list.
        mPeriodCount = periodDurationsInMs.size();
        long startPosition = 0;
        for (int i = 0; i < periodDurationsInMs.size(); i++) {
            // A null element throws NullPointerException when unboxed below.
            final Long durationInMs = periodDurationsInMs.get(i);
            final long endPosition = durationInMs + startPosition;
            // Only the first range is closed at its start, so each boundary belongs to exactly one
            // period. Durations [1000, 2000] give [0,1000] and (1000,3000], and position 1000 maps
            // to index 0.
            final Range<Long> range = i == 0 ? Range.closed(startPosition, endPosition)
                    : Range.openClosed(startPosition, endPosition);
            mPeriodDurationVectors.add(range);

            // add the duration of each period to a hashmap to be used later
            mPeriodDurationLookUpTable.put(i, durationInMs);

            // add up the duration of each period to get the total duration for the content
            mTotalDurationInMs += durationInMs;
            startPosition = endPosition;
        }
    }

    /**
     * Function returns the total number of periods for a multi-period content.
     * @return number of periods
     */
    public int getNumberOfPeriods() {
        return mPeriodCount;
    }

    /**
     * Function returns the period number based on the playhead value.
     * @param currentPosition The current playhead in milliseconds
     * @return The current index of the period relative to the playhead
     */
    public int getPeriodIndex(final long currentPosition) {
        for (int i = 0; i < mPeriodDurationVectors.size(); i++) {
            final Range<Long> range = mPeriodDurationVectors.get(i);
            if (range.contains(currentPosition)) {
                return i;
            }
        }
        // Returned for negative positions, for positions past the total, and before init.
        return DEFAULT_INDEX;
    }

    /**
     * Function to return the percent played of each period based on the playhead and
     * the duration of that period
     * @param periodIndex index of the period
     * @param currentPosition The current playhead value in milliseconds
     * @return percent played
     */
    public int getPeriodProgressPercent(final int periodIndex, final long currentPosition) {
        // An out-of-range periodIndex throws IndexOutOfBoundsException here; the -1 from
        // getPeriodIndex is not accepted.
        final Range<Long> range = mPeriodDurationVectors.get(periodIndex);
        final long lowerEndpoint = range.lowerEndpoint();
        final long periodElapsedTimeInMs = Math.abs(currentPosition - lowerEndpoint);
        final Long mediaDurationInMs = mPeriodDurationLookUpTable.get(periodIndex);
        if (mediaDurationInMs != null) {
            // Long division truncates: period (1000,3000] at position 2000 gives 1000*100/2000 =
            // 50. A zero-length period throws ArithmeticException.
            return (int) (periodElapsedTimeInMs * PERCENTAGE_MULTIPLIER / mediaDurationInMs);
        } else {
            return DEFAULT_INDEX;
        }
    }

    /**
     * Function to return the overall timeline progress based on the playhead position
     * @param currentPosition Playhead position in milliseconds
     * @return percent played
     */
    public int getTotalCurrentProgressInPercentage(final long currentPosition) {
        // Example with durations [1000, 2000] at position 2000: the first range adds 1000, then
        // 1000 into the second gives 2000*100/3000 = 66. The result is -1 if no range contains the
        // position.
        long totalProgressedDuration = 0;
        for (int i = 0; i < mPeriodDurationVectors.size(); i++) {
            final Range<Long> range = mPeriodDurationVectors.get(i);
            if (range.contains(currentPosition)) {
                final long startPositionInPeriod = range.lowerEndpoint();
                // check if the range contains the position relative to the current period
                // if so then add up the remainder of the range if position is
                // in the middle of the segment
                final long positionInPeriod = Math.abs(currentPosition - startPositionInPeriod);
                totalProgressedDuration += positionInPeriod;
                return (int) (totalProgressedDuration * PERCENTAGE_MULTIPLIER / mTotalDurationInMs);
            } else {
                // if no range then add up the total duration to current progress
                final long rangeDuration = Math.abs(range.upperEndpoint() - range.lowerEndpoint());
                totalProgressedDuration += rangeDuration;
            }
        }
        return DEFAULT_INDEX;
    }

    /**
     * This function returns the range values of each period
     * @return list of range value of each period
     */
    @Nonnull
    public List<Range<Long>>  getPeriodDurationVectors() {
        // Returns the internal list itself, so changes made by callers alter later lookups.
        return mPeriodDurationVectors;
    }
}
