package com.amazon.avod.playback.sye.events;

import com.amazon.sye.Metrics;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Pairs the raw SYE Metrics with bitrate and frame size passed in separately. Nothing here ties
 * the three ints to the Metrics object or checks their range.
 */
public class SyeMetricsEvent {
    private final Metrics mSyeMetrics;

    private final int mVideoBitrate;
    private final int mWidthPixel;
    private final int mHeightPixel;

    /**
     * The Metrics object reported by SYE
     * @return Metrics object
     */
    public Metrics getSyeMetrics() {
        return mSyeMetrics;
    }

    /**
     * Video bitrate
     * @return video bitrate
     */
    public int getVideoBitrate() {
        return mVideoBitrate;
    }

    /**
     * Width of the media
     * @return width of the media in pixels
     */
    public int getWidthPixel() {
        return mWidthPixel;
    }

    /**
     * Height of the media
     * @return height of the media in pixels
     */
    public int getHeightPixel() {
        return mHeightPixel;
    }

    public SyeMetricsEvent(@Nonnull final Metrics syeMetrics,
                           final int videoBitrate,
                           final int widthPixel,
                           final int heightPixel) {
        // Only the Metrics object is required. The ints are stored unchecked, including zero or
        // negative values.
        mSyeMetrics = Preconditions.checkNotNull(syeMetrics, "syeMetrics");
        mVideoBitrate = videoBitrate;
        mWidthPixel = widthPixel;
        mHeightPixel = heightPixel;
    }
}
