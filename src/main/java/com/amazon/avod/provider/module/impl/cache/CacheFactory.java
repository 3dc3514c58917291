package com.amazon.avod.provider.module.impl.cache;

import android.os.SystemClock;

import com.amazon.avod.config.MemoryCacheConfig;
import com.google.common.base.Ticker;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.TimeUnit;

public class CacheFactory {

    // Ticker that uses the Android elapsed realtime clock, in nanos
    private static final Ticker REAL_ELAPSED_TIME_NANO_TICKER = new Ticker() {
        @Override
        public long read() {
            // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes. It
            // has only millisecond resolution, so 5 ms reads as 5,000,000 ns.
            return TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
        }
    };
    
    /**
     * Creates a {@link LoadingCache}.
     * 
     * Loading caches are resistant to 'cache stampedes': If ten threads read/write the same cache entry 
     * at time t0, only one will perform the lookup, while all other will be blocked while waiting 
     * for the other (similar to a synchronized block).
     * 
     * @param memoryCacheConfig Configuration of the size, concurrency level and expiry of the cache
     * @param loader The lookup function to call on a cache miss
     * @param <T> Generic type key of the content
     * @param <U> Generic type value of the content
     * @return The cache object
     */
    public static <T, U> LoadingCache<T, U> generateMemoryCache(MemoryCacheConfig memoryCacheConfig, CacheLoader<T, U> loader) {
        // Config values go straight to CacheBuilder. It throws IllegalArgumentException for a
        // negative size or duration, or a concurrency level below 1. A limit of 0 evicts every
        // entry immediately.
        final int limit = memoryCacheConfig.getCacheLimit();
        final int concurrencyLevel = memoryCacheConfig.getConcurrencyLevel();
        
        final long timeBeforeExpiring = memoryCacheConfig.getTimeBeforeExpiring();
        final TimeUnit timeUnit = memoryCacheConfig.getTimeUnit();

        // Each call builds a new, independent cache. Nothing is shared between callers.
        return CacheBuilder.newBuilder()
        
                // Set the cache entry limit to our desired value.
                // The guava cache will book keep the number of cache entries
                // and evict entries to maintain this limit.
                .maximumSize(limit)
                
                .concurrencyLevel(concurrencyLevel)
        
                // Cache entries will be invalidated after X amount of time
                // from the last write operation
                .expireAfterWrite(timeBeforeExpiring, timeUnit)
        
                // Use elapsedRealtime() rather than the wall clock to measure expire time
                .ticker(REAL_ELAPSED_TIME_NANO_TICKER)
        
                .build(loader);
    }    
}
