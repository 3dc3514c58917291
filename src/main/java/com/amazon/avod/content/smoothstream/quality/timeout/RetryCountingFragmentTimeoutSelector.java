/*
 * Chooses a fragment timeout from the attempt count. While the try count stays within a fixed
 * limit, it returns the wrapped selector's value. Once the count exceeds the limit, it returns
 * NO_TIMEOUT_IN_NANOS instead.
 */
package com.amazon.avod.content.smoothstream.quality.timeout;

import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionState;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

/**
 * Decorating {@link FragmentTimeoutSelector} which removes the fragment timeout once the try count
 * exceeds a configured number of attempts, and otherwise defers to the delegate selector.
 */
public class RetryCountingFragmentTimeoutSelector implements FragmentTimeoutSelector {

    private final FragmentTimeoutSelector mDelegateSelector;
    private final int mTriesBeforeRemovingTimeout;
    
    public RetryCountingFragmentTimeoutSelector(final FragmentTimeoutSelector selector, final int numTries) {
        mDelegateSelector = selector;
        // A negative limit throws IllegalStateException. Zero is accepted and means every retry,
        // from try count 1 on, gets no timeout.
        Preconditions.checkState(numTries >= 0, "triesBeforeRemovingTimeout must be positive!");
        
        mTriesBeforeRemovingTimeout = numTries;
    }
    
    @Override
    public long getFragmentTimeoutDurationInNanos(final StreamingBitrateSelectionState state, final QualityLevel next) {
        // Example with a limit of 2: try counts 0, 1 and 2 use the delegate's timeout, and count 3
        // or more returns Long.MAX_VALUE.
        if (state.getTryCount() > 0 && state.getTryCount() > mTriesBeforeRemovingTimeout) {
            PlayerDLog.logf("Fragment timeout set to MAX [Try count: %d, Limit before removing timeout: %d]",
                    state.getTryCount(), mTriesBeforeRemovingTimeout);
            return FragmentTimeoutSelector.NO_TIMEOUT_IN_NANOS;
        }
        
        return mDelegateSelector.getFragmentTimeoutDurationInNanos(state, next);
    }
}
