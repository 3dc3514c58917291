package com.amazon.avod.content.smoothstream.quality.timeout;

import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionState;
import com.amazon.avod.util.PlayerDLog;

/**
 * Decorating {@link FragmentTimeoutSelector} which removes the fragment timeout on a retry when the
 * next bitrate selected is the same as the previous quality, and otherwise defers to the delegate selector.
 */
public class RetryQualityTrackingFragmentTimeoutSelector implements FragmentTimeoutSelector {

    private final FragmentTimeoutSelector mDelegateSelector;
    
    public RetryQualityTrackingFragmentTimeoutSelector(final FragmentTimeoutSelector selector) {
        mDelegateSelector = selector;
    }
    
    @Override
    public long getFragmentTimeoutDurationInNanos(final StreamingBitrateSelectionState state, final QualityLevel next) {
        // A first attempt, with try count zero, always uses the delegate's timeout.
        if (state.getTryCount() > 0) {
            // On a retry the previous quality is read without a null check, so the state must hold
            // one.
            final QualityLevel prevQuality = state.getPreviousQuality();
            // Qualities are compared by bitrate alone. A retry at a different bitrate keeps the
            // delegate's timeout.
            if (prevQuality.getBitrate() == next.getBitrate()) {
                PlayerDLog.logf("Fragment timeout set to MAX [Lowest bitrate tried: %s]", next.getBitrate());
                return FragmentTimeoutSelector.NO_TIMEOUT_IN_NANOS;
            }
        }
        
        return mDelegateSelector.getFragmentTimeoutDurationInNanos(state, next);
    }
}
