package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Class to hold a <code>VastExtensionSkipOffset</code>.
 * This class is immutable.
 */
public class VastExtensionSkipOffset {
    private final VastTimeSpan mOffsetVal;
    private final boolean mShowTimer;

    /**
     * Constructor. The skip offset value is held as a timespan.
     */
    public VastExtensionSkipOffset(@Nonnull final VastTimeSpan skipOffset, final boolean showTimer) {
        mOffsetVal = Preconditions.checkNotNull(skipOffset, "skipOffset");
        mShowTimer = showTimer;
    }

    @Nonnull
    public VastTimeSpan getOffsetVal() {
        return mOffsetVal;
    }

    public boolean getShowTimer() {
        return mShowTimer;
    }

}
