package com.amazon.avod.media.ads.internal;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/*
 * Represents the cache status of an asset.
 *
 * The cache percentage is multiplied by 100 (e.g. 0.35 becomes 35).
 * Values are >= 0.0 and <= 100.0
 */
public class CacheStatus {

    private static final String TYPE_UNCACHED = "UNCACHED";
    private static final String TYPE_FULLY_CACHED = "FULLY_CACHED";
    private static final String TYPE_PARTIALLY_CACHED = "PARTIALLY_CACHED";
    private final float mPercentCached;

    public static final CacheStatus UNCACHED = new CacheStatus(0F);
    public static final CacheStatus FULLY_CACHED = new CacheStatus(100F);

    public CacheStatus(final float percentCached) {
        // This uses checkState, so a value outside 0 to 100 throws IllegalStateException. That
        // includes NaN, which fails both comparisons. The message string is formatted even when
        // the check passes.
        Preconditions.checkState(percentCached >= 0.0 && percentCached <= 100.0,
                String.format(Locale.US, "Calculated percent cache %f; not >= 0 and <= 100",
                        percentCached));
        mPercentCached = percentCached;
    }

    /**
     * Get the percentage of the file that is cached.
     *
     * @return The percentage ( 0.0 = 0%, 100.0 = 100%) of the total file that is cached.
     */
    public float getPercentCached() {
        return mPercentCached;
    }

    /**
     * @return true if this is an uncached asset, false otherwise
     */
    public boolean isUncached() {
        // This is an exact float comparison, so 0.001 counts as partially cached.
        return mPercentCached == UNCACHED.getPercentCached();
    }

    /**
     * @return true if this is a fully cached asset, false otherwise
     */
    public boolean isFullyCached() {
        return mPercentCached == FULLY_CACHED.getPercentCached();
    }

    @Nonnull
    @Override
    public String toString() {
        String status;
        if (mPercentCached == UNCACHED.mPercentCached) {
            status = TYPE_UNCACHED;
        } else if (mPercentCached == FULLY_CACHED.mPercentCached) {
            status = TYPE_FULLY_CACHED;
        } else {
            status = TYPE_PARTIALLY_CACHED;
        }
        // Prints two decimals, e.g. 35 prints PARTIALLY_CACHED:35.00.
        return String.format(Locale.ENGLISH, "%s:%.2f", status, mPercentCached);
    }
}
