/*
 * Immutable TimerMetric value. The short constructor supplies the single-entry Timer type list,
 * and the full constructor checks name, typeList and eventData for null and stores both times
 * unchanged.
 */
package com.amazon.avod.perf;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * A timer metric with a known start time and duration.
 */
public class SimpleTimerMetric implements TimerMetric {
    /**
     * Type list used when a caller gives none.
     */
    public static final ImmutableList<String> DEFAULT_TYPE_LIST = ImmutableList.of("Timer");

    private final String mName;
    private final ImmutableList<String> mTypeList;
    private final long mStartTimeMillis;
    private final long mDurationMillis;
    private final MinervaEventData mMinervaEventData;

    public SimpleTimerMetric(@Nonnull final String name, final long startTimeMillis, final long durationMillis,
            @Nonnull final MinervaEventData eventData) {
        this(name, DEFAULT_TYPE_LIST, startTimeMillis, durationMillis, eventData);
    }

    public SimpleTimerMetric(@Nonnull final String name, @Nonnull final ImmutableList<String> typeList,
            final long startTimeMillis, final long durationMillis, @Nonnull final MinervaEventData eventData) {
        mName = Preconditions.checkNotNull(name, "name");
        mTypeList = Preconditions.checkNotNull(typeList, "typeList");
        // Neither time is range-checked. A negative start, which TimerMetric reads as no start
        // time, is kept as it is.
        mStartTimeMillis = startTimeMillis;
        mDurationMillis = durationMillis;
        mMinervaEventData = Preconditions.checkNotNull(eventData, "eventData");
    }

    @Override
    @Nonnull
    public String getName() {
        return mName;
    }

    @Override
    @Nonnull
    public ImmutableList<String> getTypeList() {
        return mTypeList;
    }

    @Override
    public long getStartTimeMillis() {
        return mStartTimeMillis;
    }

    @Override
    public long getDurationMillis() {
        return mDurationMillis;
    }

    @Override
    @Nonnull
    public MinervaEventData getMinervaEventData() {
        return mMinervaEventData;
    }

    @Override
    public String toString() {
        // For example, name load, start 1000 and duration 250 with the default type list give
        // Metric[name=load, type=[Timer], start=1000, duration=250].
        return String.format(Locale.US, "Metric[name=%s, type=%s, start=%s, duration=%s]",
                mName, mTypeList, mStartTimeMillis, mDurationMillis);
    }
}
