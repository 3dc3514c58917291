/*
 * Holds two enums of card cache metric parameters, one for timings and one for counts. Each
 * reports its constant name verbatim, so renaming a constant changes the reported metric key.
 */
package com.amazon.avod.pmet;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * Metrics for the card data cache.
 */
public class CardCacheMetrics {
    
    /**
     * timer metrics for card cache
     */
    public enum CardCacheTimerMetrics implements MetricParameter {
        FRAGMENTS_STORED_TIME,
        FRAGMENTS_LOADED_TIME,
        FRAGMENTS_EVICTED_ERRORED_TIME,
        FRAGMENTS_EVICTED_CLEAR_TIME,
        FRAGMENTS_EVICTED_LRU_TIME,
        FRAGMENTS_EVICTED_TTL_TIME,
        CACHE_OPEN,
        CACHE_FLUSH,
        ;

        @Override
        @Nonnull
        public String toReportableString() {
            return name();
        }
    }

    /**
     * counter metrics for card cache
     */
    public enum CardCacheCounterMetrics implements MetricParameter { 
        /**
         * The counters list evictions in a different order than the timers; output comes from
         * names, not ordinals, so order has no effect.
         */
        FRAGMENTS_STORED,
        FRAGMENTS_LOADED,
        FRAGMENTS_EVICTED_ERRORED,
        FRAGMENTS_EVICTED_TTL,
        FRAGMENTS_EVICTED_CLEAR,
        FRAGMENTS_EVICTED_LRU,
        /**
         * This counter has no timer counterpart, so the two enums do not pair one-to-one.
         */
        FRAGMENTS_EVICTED_REUSED,
        ;

        @Override
        @Nonnull
        public String toReportableString() {
            return name();
        }
    }
}
