package com.amazon.avod.perf;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A DelayedCountersTracker is a storage area for organizing multiple {@link DelayedCounter}s. Every {@link CounterKey}
 * registered with the tracker is associated with a {@link DelayedCounter} instance, and when counts are incremented
 * the counts will get added to the specific {@link DelayedCounter} associated with an identified counter name and
 * list of counter types.
 */
public class DelayedCountersTracker {
    private static final CounterFactory COUNTER_FACTORY = new CounterFactory();
    
    /**
     * Guarded by synchronizing on the map itself; every access must hold that lock.
     */
    private final Map<CounterKey, DelayedCounter> mMap = Maps.newHashMap();
    private final CounterFactory mCounterFactory;
    
    /* package visibility */ DelayedCountersTracker(@Nonnull final CounterFactory counterFactory) {
        mCounterFactory = counterFactory;
    }
    
    public DelayedCountersTracker() {
        this(COUNTER_FACTORY);
    }

    /**
     * Increment the count for a specific counter name and type list by 1.
     * 
     *  @see DelayedCounter#increment()
     * @param counterName the name of the counter you want to increment.
     * @param typeList the list of metric types that this counter should be associated with.
     */
    public void incrementCounter(@Nonnull final String counterName, @Nonnull final ImmutableList<String> typeList) {
        incrementCounter(counterName, typeList, 1);
    }
    
    /**
     * Increment the count for a specific counter name and type list by delta.
     * 
     *  @see DelayedCounter#increment(long)
     * @param counterName the name of the counter you want to increment.
     * @param typeList the list of metric types that this counter should be associated with.
     * @param delta the amount to increment the counter by.
     */
    public void incrementCounter(@Nonnull final String counterName,
                                 @Nonnull final ImmutableList<String> typeList,
                                 final long delta) {
        // The counter is fetched under the lock but incremented outside it; the counter's atomic
        // count keeps concurrent increments consistent.
        DelayedCounter counter = getCounter(counterName, typeList);
        counter.increment(delta);
    }
    
    @Nonnull private DelayedCounter getCounter(final String counterName,
                                               final ImmutableList<String> typeList) {
        synchronized (mMap) {
            // Lookup and insert happen under one lock, so concurrent callers with the same key
            // share one counter.
            CounterKey key = new CounterKey(counterName, typeList);
            DelayedCounter counter = mMap.get(key);
            if (counter != null) {
                return counter;
            }
            
            // Counters are created once per key and never removed, so the map grows with each
            // distinct name and type list.
            counter = mCounterFactory.create(counterName, typeList);
            
            mMap.put(key, counter);
            return counter;
        }
    }
    
    /** Submits all the counters that are currently held in the tracker. */
    public void submit() {
        final List<DelayedCounter> counters;
        synchronized (mMap) {
            // Copies the counters under the lock and submits outside it, so reporting does not
            // block increments or new registrations.
            counters = Lists.newArrayList(mMap.values());
        }
        
        for (DelayedCounter counter: counters) {
            counter.submit();
        }
    }
    
    /* package visibility */ static class CounterFactory {
        public DelayedCounter create(final String counterName,
                                     final ImmutableList<String> typeList) {
            return new DelayedCounter(counterName, typeList);            
        }
    }

    /**
     * Equality uses the name and the full ordered type list, so the same types in a different
     * order get a separate counter.
     */
    private static class CounterKey {
        private final String mCounterName;
        private final ImmutableList<String> mTypeList;

        public CounterKey(@Nonnull final String counterName, @Nonnull final ImmutableList<String> typeList) {
            mCounterName = counterName;
            mTypeList = typeList;
        }

        @Override
        public boolean equals(final Object o) {
            // instanceof also rejects null.
            if (!(o instanceof CounterKey)) {
                return false;
            }

            if (o == this) {
                return true;
            }

            CounterKey other = (CounterKey) o;

            return Objects.equal(mCounterName, other.mCounterName)
                    && Objects.equal(mTypeList, other.mTypeList);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(mCounterName, mTypeList);
        }
    }
}
