package com.amazon.avod.content.image;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * This class stores download attributes in multi-pass strategy, which includes downloading direction and download granularity.
 */
public class ImageDownloadAttribute {
    private static final int ZERO = 0;
    private final DownloadDirection mDirection;
    private final int mDownloadGranularitySeconds;

    // factor that will multiply with download granularity to form the final download granularity.
    private volatile int mGranularityFactor = 1;
    private static final int DOUBLING_FACTOR = 2;

    /**
     * @param direction downloading direction for current granularity stage
     * @param downloadGranularitySeconds the granularity used in multi-pass strategy
     */
    public ImageDownloadAttribute(@Nonnull final DownloadDirection direction, final int downloadGranularitySeconds) {
        mDirection = Preconditions.checkNotNull(direction, "downloadDirection");
        mDownloadGranularitySeconds = downloadGranularitySeconds;
    }

    /**
     * Doubles the granularity factor.
     */
    public void doubleGranularityFactor() {
        // Each call doubles the stride multiplier: 1, 2, 4 and so on. No upper bound is applied.
        mGranularityFactor *= DOUBLING_FACTOR;
    }

    @Nonnull
    public DownloadDirection getDirection() {
        return mDirection;
    }

    public int getDownloadGranularitySeconds() {
        return mDownloadGranularitySeconds;
    }

    public int getDownloadGranularityInThumbnails(final int thumbnailDurationSeconds) {
        // Guards the division below: a zero thumbnail duration gives a stride of 0 thumbnails.
        if (thumbnailDurationSeconds == ZERO) {
            return ZERO;
        }
        // Integer division happens before the factor. With 80 s granularity, 10 s thumbnails and
        // factor 2, this gives 80 / 10 * 2 = 16. A granularity shorter than the thumbnail duration
        // gives 0.
        return mDownloadGranularitySeconds / thumbnailDurationSeconds * mGranularityFactor;
    }

    @Nonnull
    @Override
    public String toString() {
        // Example: "FORWARD:800*2"
        return String.format(Locale.ENGLISH, "%s:%s*%s", mDirection, mDownloadGranularitySeconds, mGranularityFactor);
    }
}
