package com.amazon.avod.ads.api;

import com.amazon.avod.util.Preconditions2;

import javax.annotation.Nonnegative;
import javax.annotation.Nullable;

/**
 * Represents the Skip information for an Ad.
 */
public class AdSkipInfo {
    private final boolean mShowTimer;
    private final long mOffsetDuration;
    private final long mMinAdLength;
    /**
     * Boxed so that "not given" is null, not a sentinel such as 0.
     */
    private final Long mButtonShowTimeMs;

    /**
     * Instantiates an instance of AdSkipInfo.
     *
     * @param showTimer a boolean that is true if the timer is available for the creative.
     * @param offsetDuration the non-negative offset duration in milliseconds for when the skip becomes available.
     * @param minAdLength the non-negative minimum ad length in milliseconds.
     * @param buttonShowTimeMs time since the beginning of the ad when the skip button can be shown; may be null.
     */
    public AdSkipInfo(final boolean showTimer, @Nonnegative final long offsetDuration, @Nonnegative final long minAdLength,
                      final Long buttonShowTimeMs) {
        mShowTimer = showTimer;
        // Negative offset or minimum length fails here, which lets the getters promise
        // non-negative values. buttonShowTimeMs is not checked.
        mOffsetDuration = Preconditions2.checkNonNegative(offsetDuration, "offsetDuration");
        mMinAdLength = Preconditions2.checkNonNegative(minAdLength, "minAdLength");
        mButtonShowTimeMs = buttonShowTimeMs;
    }

    /**
     * @return {@code true} if and only if the timer is available for the creative.
     */
    public boolean isShowTimer() {
        return mShowTimer;
    }

    /**
     * @return a non-negative offset duration in milliseconds for when the skip becomes available.
     */
    @Nonnegative
    public long getOffsetDuration() {
        return mOffsetDuration;
    }

    /**
     * @return a non-negative minimum ad length in milliseconds.
     */
    @Nonnegative
    public long getMinAdLength()  {
        return mMinAdLength;
    }

    /**
     * @return offset time at which skip button is expected to appear.
     */
    @Nullable
    public Long getButtonShowTimeMs() {
        // Callers must check for null before unboxing to long, or they get a NullPointerException.
        return mButtonShowTimeMs;
    }
}
