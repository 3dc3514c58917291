package com.amazon.avod.ads.parser.vast;

/**
 * Fallback skip settings: minimum ad length 0, offset 0, and the timer hidden.
 */
public final class VastSkipDefaults {

    public static final long MIN_AD_LENGTH_DEFAULT = 0;
    public static final boolean SHOW_TIMER_DEFAULT = false;
    public static final long OFFSET_DEFAULT = 0;

    // Static class that should NOT be instantiated.
    private VastSkipDefaults() {
        
    }

}
