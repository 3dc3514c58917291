/*
 * Turns card-cache operation counts and durations into counter and timer metrics on the shared
 * playback PMET reporter. Each CardCacheOperation maps to one counter and one timer through two
 * switches. Counts and times of zero or less are skipped, while cache size is always reported. An
 * operation with no case in a switch makes reporting throw IllegalArgumentException.
 */
package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.content.smoothstream.manifest.ContentType;
import com.amazon.avod.pmet.CardCacheMetrics;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;

import java.util.Locale;

/**
 * This class is responsible for logging all the metrics associated with the Card Cache.
 */
public class CardCachePmetMetricsReporter {
    private final PlaybackPmetMetricReporter mPmetMetricReporter;

    public CardCachePmetMetricsReporter() {
        // The reporter singleton is fetched once per instance and used for every later call.
        mPmetMetricReporter = PlaybackPmetMetricReporter.getInstance();
    }

    /**
     * Count and time are checked separately. For example, count 3 with time 0 reports only the
     * counter, and count 0 with time 12 reports only the timer.
     */
    public void reportCacheOperationMetrics(final int count, final long timeMs, final CardCacheOperation cardCacheOperation) {
        if (count > 0) {
            mPmetMetricReporter.reportCardCacheCounterMetric(getCounterMetric(cardCacheOperation), count);
        }
        if (timeMs > 0) {
            mPmetMetricReporter.reportCardCacheTimerMetric(getTimerMetric(cardCacheOperation), timeMs);
        }
    }

    public void reportCacheSizeMB(final ContentType contentType, final long cacheSizeInMB) {
        // No positivity check here, so a size of zero is reported too.
        mPmetMetricReporter.reportCardCacheSizeMetric(contentType, cacheSizeInMB);
    }

    public void reportTotalFragmentsEvictedWithReuse(final int fragmentsEvictedWithReuse) {
        if (fragmentsEvictedWithReuse > 0) {
            // The count is not tied to any CardCacheOperation, so it goes straight to its own
            // counter instead of through getCounterMetric.
            mPmetMetricReporter.reportCardCacheCounterMetric(CardCacheMetrics.CardCacheCounterMetrics.FRAGMENTS_EVICTED_REUSED, fragmentsEvictedWithReuse);
        }
    }

    public void reportCacheOpenTimeMs(final long openTimeMs) {
        if (openTimeMs > 0) {
            mPmetMetricReporter.reportCardCacheTimerMetric(CardCacheMetrics.CardCacheTimerMetrics.CACHE_OPEN, openTimeMs);
        }
    }

    public void reportCacheFlushTimeMs(final long flushTimeMs) {
        if (flushTimeMs > 0) {
            mPmetMetricReporter.reportCardCacheTimerMetric(CardCacheMetrics.CardCacheTimerMetrics.CACHE_FLUSH, flushTimeMs);
        }
    }

    /**
     * Covers all six current operations. A null operation fails at the switch with a
     * NullPointerException before reaching the default branch.
     */
    private CardCacheMetrics.CardCacheCounterMetrics getCounterMetric(final CardCacheOperation cardCacheOperation) {
        switch (cardCacheOperation) {
            case LOAD:
                return CardCacheMetrics.CardCacheCounterMetrics.FRAGMENTS_LOADED;
            case STORE:
                return CardCacheMetrics.CardCacheCounterMetrics.FRAGMENTS_STORED;
            case EVICT_TTL:
                return CardCacheMetrics.CardCacheCounterMetrics.FRAGMENTS_EVICTED_TTL;
            case EVICT_ERR:
                return CardCacheMetrics.CardCacheCounterMetrics.FRAGMENTS_EVICTED_ERRORED;
            case EVICT_LRU:
                return CardCacheMetrics.CardCacheCounterMetrics.FRAGMENTS_EVICTED_LRU;
            case EVICT_CLR:
                return CardCacheMetrics.CardCacheCounterMetrics.FRAGMENTS_EVICTED_CLEAR;
            default:
                throw new IllegalArgumentException(
                        String.format(Locale.US, "Unsupported CardCacheOperation: %s provided while reporting counter metrics", cardCacheOperation));
        }
    }

    /**
     * Mirrors getCounterMetric case by case, so each operation's counter and timer describe the
     * same event.
     */
    private CardCacheMetrics.CardCacheTimerMetrics getTimerMetric(final CardCacheOperation cardCacheOperation) {
        switch (cardCacheOperation) {
            case LOAD:
                return CardCacheMetrics.CardCacheTimerMetrics.FRAGMENTS_LOADED_TIME;
            case STORE:
                return CardCacheMetrics.CardCacheTimerMetrics.FRAGMENTS_STORED_TIME;
            case EVICT_TTL:
                return CardCacheMetrics.CardCacheTimerMetrics.FRAGMENTS_EVICTED_TTL_TIME;
            case EVICT_ERR:
                return CardCacheMetrics.CardCacheTimerMetrics.FRAGMENTS_EVICTED_ERRORED_TIME;
            case EVICT_LRU:
                return CardCacheMetrics.CardCacheTimerMetrics.FRAGMENTS_EVICTED_LRU_TIME;
            case EVICT_CLR:
                return CardCacheMetrics.CardCacheTimerMetrics.FRAGMENTS_EVICTED_CLEAR_TIME;
            default:
                throw new IllegalArgumentException(
                        String.format(Locale.US, "Unsupported CardCacheOperation: %s provided while reporting timer metrics", cardCacheOperation));
        }
    }
}
