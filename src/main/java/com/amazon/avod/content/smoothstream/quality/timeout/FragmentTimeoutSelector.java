package com.amazon.avod.content.smoothstream.quality.timeout;

import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionState;

import javax.annotation.Nonnull;

/**
 * Configurable object to control what timeout duration to use for the next fragment load attempt.
 */
public interface FragmentTimeoutSelector {
    /**
     * Long.MAX_VALUE nanoseconds means the load has no timeout. The retry decorators return it to
     * let an attempt run unbounded.
     */
    public static final long NO_TIMEOUT_IN_NANOS = Long.MAX_VALUE;
    
    /**
     * Provide the timeout duration to utilize for the next chunk, in nanoseconds.
     */
    @Nonnull 
    public long getFragmentTimeoutDurationInNanos(StreamingBitrateSelectionState state, QualityLevel nextBitrate);
}
