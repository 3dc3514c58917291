package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;

/** A counter that does not submit data points immediately. */
public class DelayedCounter {
    /**
     * Shared by instances built through the public constructor; the package constructor allows a
     * different reporter.
     */
    private static final Reporter REPORTER = new Reporter();
    
    private final AtomicLong mAtomicLong = new AtomicLong(0);
    private final Reporter mReporter;
    private final String mCounterName;
    private final ImmutableList<String> mTypeList;
    
    /* package visibility */ DelayedCounter(@Nonnull final Reporter reporter,
                                            @Nonnull final String counterName,
                                            @Nonnull final ImmutableList<String> typeList) {
        mReporter = reporter;
        mCounterName = counterName;
        mTypeList = typeList;
    }
    
    /**
     * @param counterName the name of the counter you want to track.
     * @param typeList the list of metric types that this counter should be associated with.
     */
    public DelayedCounter(@Nonnull final String counterName, @Nonnull final ImmutableList<String> typeList){
        this(REPORTER, counterName, typeList);
    }
    
    /**
     * Increments the counter by 1.
     * 
     * <p>This method is thread-safe, and can be safely called from multiple
     *    threads concurrently.</p>
     */
    public void increment() {
        increment(1);
    }
    
    /**
     * Increments the counter by delta.
     * 
     * <p>This method is thread-safe, and can be safely called from multiple
     *    threads concurrently.</p>
     *    
     * @param delta the amount to increment the counter by.
     */
    public void increment(final long delta) {
        mAtomicLong.addAndGet(delta);
    }
    
    /** Submits the current count to the profiler and resets the counter. */ 
    public void submit() {
        // getAndSet reads and zeroes the count in one atomic step, so an increment racing with
        // submit lands in the next submission instead of being lost.
        final long dataPoint = mAtomicLong.getAndSet(0);
        
        // Zero and negative totals are dropped, but the count is still cleared; increments of +3
        // and -5 give -2, which is not reported.
        if (dataPoint > 0) {
            mReporter.report(mCounterName, mTypeList, dataPoint);
        }
    }
    
    /* package visibility */ static class Reporter {
        /**
         * One event data instance is shared by every report.
         */
        private static final MinervaEventData EVENT_DATA = new MinervaEventData(MinervaEventData.MetricGroup.PERFORMANCE, 
                MinervaEventData.MetricSchema.PERFORMANCE_SIMPLE_METRIC);
        
        public void report(final String counterName, 
                           final ImmutableList<String> typeList, 
                           final long dataPoint) {
            final SimpleCounterMetric counter = new SimpleCounterMetric(counterName, 
                    typeList, 
                    dataPoint,
                    EVENT_DATA);
            
            Profiler.reportCounterMetric(counter);
        }
    }
}
