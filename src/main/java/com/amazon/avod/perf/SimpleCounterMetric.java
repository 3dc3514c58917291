/*
 * Immutable CounterMetric value. The three shorter constructors fill in DEFAULT_TYPE_LIST and an
 * increment of 1 where these are left out, then delegate to the four-argument constructor, which
 * stores everything. The getters return the stored values unchanged. For example, new
 * SimpleCounterMetric("x", data) reports the type list [CounterMetric.DEFAULT_TYPE] and an
 * increment of 1.
 */
package com.amazon.avod.perf;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Locale;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * A counter metric reported once with a fixed increment.
 */
public class SimpleCounterMetric implements CounterMetric {
    /**
     * Type list used when a caller gives none.
     */
    public static final ImmutableList<String> DEFAULT_TYPE_LIST = ImmutableList.of(CounterMetric.DEFAULT_TYPE);
    /**
     * This increment is used by the constructors that take none; Profiler.incrementCounter relies
     * on it to count one event.
     */
    private static final long DEFAULT_INCREMENT = 1L;

    private final String mName;
    private final ImmutableList<String> mTypeList;
    private final long mIncrementValue;
    private final MinervaEventData mMinervaEventData;

    public SimpleCounterMetric(@Nonnull final String name, @Nonnull final MinervaEventData eventData) {
        this(name, DEFAULT_TYPE_LIST, DEFAULT_INCREMENT, eventData);
    }

    public SimpleCounterMetric(@Nonnull final String name, @Nonnull final ImmutableList<String> typeList,
            @Nonnull final MinervaEventData eventData) {
        this(name, typeList, DEFAULT_INCREMENT, eventData);
    }

    public SimpleCounterMetric(@Nonnull final String name, @Nonnegative final long incrementValue,
            @Nonnull final MinervaEventData eventData) {
        this(name, DEFAULT_TYPE_LIST, incrementValue, eventData);
    }

    public SimpleCounterMetric(@Nonnull final String name, @Nonnull final ImmutableList<String> typeList,
            final long incrementValue, final MinervaEventData eventData) {
        // Only name and typeList are null-checked here. incrementValue and eventData are stored as
        // given, and the increment gets no range check.
        mName = Preconditions.checkNotNull(name, "name");
        mTypeList = Preconditions.checkNotNull(typeList, "typeList");
        mIncrementValue = incrementValue;
        mMinervaEventData = eventData;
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
    public long getIncrementValue() {
        return mIncrementValue;
    }

    @Override
    public MinervaEventData getMinervaEventData() {
        return mMinervaEventData;
    }

    @Override
    public String toString() {
        // The type list prints in ImmutableList's bracket form. For example, name x, type list of
        // A and increment 1 give Metric[name=x, type=[A], count=1].
        return String.format(Locale.US, "Metric[name=%s, type=%s, count=%s]", mName, mTypeList, mIncrementValue);
    }
}
