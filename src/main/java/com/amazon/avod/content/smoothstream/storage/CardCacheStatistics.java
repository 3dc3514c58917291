package com.amazon.avod.content.smoothstream.storage;

import com.google.common.base.Stopwatch;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Keeps track of various statistics for the Card Cache operations.
 */
public class CardCacheStatistics {
    /**
     * Holds one OperationStat per CardCacheOperation. Reset replaces every entry with a new
     * object.
     */
    private final Map<CardCacheOperation, OperationStat> mOperationStats;
    private int mTotalFragmentsEvictedWithReuse;
    private final Object mMutex;

    public CardCacheStatistics() {
        mOperationStats = new HashMap<>();
        mMutex = new Object();
        // Fills every operation up front, so the lookups below never return null.
        resetCardCacheStatistics();
    }

    public void resetCardCacheStatistics() {
        synchronized (mMutex) {
            for (final CardCacheOperation cardCacheOperation : CardCacheOperation.values()) {
                mOperationStats.put(cardCacheOperation, new OperationStat());
            }
            mTotalFragmentsEvictedWithReuse = 0;
        }
    }

    /**
     * Returns a {@link OperationStat} object which exposes the number of times a {@link CardCacheOperation} has been
     * performed and the total time any instance has taken up
     */
    @Nonnull
    public OperationStat getOperationStat(@Nonnull final CardCacheOperation cardCacheOperation) {
        synchronized (mMutex) {
            // Returns the live object, not a snapshot. Its fields keep changing, are read without
            // the mutex, and stop updating after a reset replaces it.
            return mOperationStats.get(cardCacheOperation);
        }
    }

    public void updateOperationCountAndTime(@Nonnull final CardCacheOperation cardCacheOperation, @Nonnull final Stopwatch timer) {
        synchronized (mMutex) {
            mOperationStats.get(cardCacheOperation).updateCountAndTimeStats(timer);
        }
    }

    public void updateTotalFragmentsEvictedWithReuse() {
        synchronized (mMutex) {
            mTotalFragmentsEvictedWithReuse++;
        }
    }

    public int getTotalFragmentsEvictedWithReuse() {
        synchronized (mMutex) {
            return mTotalFragmentsEvictedWithReuse;
        }
    }

    public static class OperationStat {
        /**
         * Changed only through CardCacheStatistics while it holds its mutex.
         */
        private int mOperationCount = 0;
        private long mOperationTimeInMs = 0;

        /**
         * Do not instantiate this class, should be provisioned by {@link CardCacheStatistics} only
         */
        OperationStat() {
            // NO-OP
        }

        private void updateCountAndTimeStats(@Nonnull final Stopwatch timer) {
            mOperationCount++;
            // Adds the elapsed time truncated to whole milliseconds, so 1.9 ms adds 1. A stopwatch
            // that is still running contributes its time so far.
            mOperationTimeInMs += timer.elapsed(TimeUnit.MILLISECONDS);
        }

        public int getOperationCount() {
            return mOperationCount;
        }

        public long getOperationTimeInMs() {
            return mOperationTimeInMs;
        }
    }
}
