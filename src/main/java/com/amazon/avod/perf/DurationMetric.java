package com.amazon.avod.perf;

import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Locale;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * UserMetric class to indicate the duration of an event.
 */
public class DurationMetric implements TimerMetric {
    /**
     * Value to indicate that we don't have a valid start time.
     */
    private static final long NO_START_TIME = -1;
    /**
     * Type list used when a caller gives none; it holds the single type "Metric".
     */
    public static final ImmutableList<String> DEFAULT_TYPE_LIST = ImmutableList.of("Metric");
    private final String mMetricName;
    private final ImmutableList<String> mTypeList;
    private final long mDurationMillis;
    private final MinervaEventData mMinervaEventData;

    /**
     * Create a new Duration Metric with the default type list.
     *
     * @param name The name of the user-perceived metric that we're measuring.
     * @param durationMillis Duration metric for the named operation.
     */
    public DurationMetric(final @Nonnull String name, final @Nonnegative long durationMillis, final @Nonnull MinervaEventData eventData) {
        this(name, DEFAULT_TYPE_LIST, durationMillis, Preconditions.checkNotNull(eventData, "eventData"));
    }

    /**
     * Create a new Duration Metric.
     *
     * @param name The name of the user-perceived metric that we're measuring.
     * @param typeList Metric types for aggregation.
     * @param durationMillis Duration metric for the named operation.
     */
    public DurationMetric(final @Nonnull String name, final @Nonnull ImmutableList<String> typeList, final @Nonnegative long durationMillis, final @Nonnull MinervaEventData eventData) {
        // Every field is checked here, so no getter ever returns null.
        mMetricName = Preconditions.checkNotNull(name, "name");
        mTypeList = Preconditions.checkNotNull(typeList, "typeList");
        // The duration must be non-negative; the field keeps whatever value the check hands back.
        mDurationMillis = Preconditions2.checkNonNegativeWeakly(durationMillis, durationMillis, "durationMillis");
        mMinervaEventData = Preconditions.checkNotNull(eventData, "eventData");
    }

    @Override
    public final String getName() {
        return mMetricName;
    }

    @Override
    public ImmutableList<String> getTypeList() {
        return mTypeList;
    }

    @Override
    public final long getStartTimeMillis() {
        // This metric carries only a length, not a timestamp, so the start time is always
        // NO_START_TIME (-1) and must not be read as an epoch time.
        return NO_START_TIME;
    }

    @Override
    public final @Nonnegative long getDurationMillis() {
        return mDurationMillis;
    }

    @Override
    public final MinervaEventData getMinervaEventData() {
        return mMinervaEventData;
    }

    @Override
    public String toString() {
        // Locale.US keeps the text format fixed whatever the device locale is.
        return String.format(Locale.US, "Metric[name=%s, type=%s, duration=%s]", mMetricName, mTypeList, mDurationMillis);
    }
}
