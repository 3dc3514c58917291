package com.amazon.avod.content.smoothstream.quality.timeout;

import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionState;
import com.google.common.collect.Range;

/**
 * {@link FragmentTimeoutSelector} which scales the buffered content duration by a scaling factor
 * and clamps the result to the configured timeout range.
 */
public class BufferAwareTimeoutSelector implements FragmentTimeoutSelector {
    
    private final Range<Long> mTimeoutRange;
    private final double mScalingFactor;
    
    public BufferAwareTimeoutSelector(final Range<Long> timeoutRange, final double scalingFactor) {
        mTimeoutRange = timeoutRange;
        mScalingFactor = scalingFactor;
    }

    @Override
    public long getFragmentTimeoutDurationInNanos(final StreamingBitrateSelectionState state, final QualityLevel next) {
        final long bufferedTimeInNanos = state.getBufferedContentInNanos();
        // Truncates toward zero, e.g. factor 1.5 with 2,000,000,000 ns buffered gives
        // 3,000,000,000 ns. A product beyond the long range narrows to Long.MAX_VALUE and is then
        // clamped to the upper endpoint.
        final long selected = (long)(mScalingFactor * bufferedTimeInNanos);

        if (mTimeoutRange.contains(selected)) {
            return selected;
        }

        // Outside the range: clamp to the nearest endpoint
        final long lower = mTimeoutRange.lowerEndpoint();
        // Both endpoints must exist. A range unbounded on either side makes these Guava calls
        // throw.
        return selected < lower ? mTimeoutRange.lowerEndpoint() : mTimeoutRange.upperEndpoint();
    }

}
