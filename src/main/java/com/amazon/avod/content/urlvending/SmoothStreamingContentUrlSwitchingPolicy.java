package com.amazon.avod.content.urlvending;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.util.SlidingWindowEventTracker;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Policy to decide whether the content URL should be switched after a failure.
 */
public class SmoothStreamingContentUrlSwitchingPolicy implements ContentUrlSwitchingPolicy {

    /**
     * Maximum number of failure for the resource being requested.
     */
    private final int mMaxErrorsForSingleResource;
    /**
     * Maximum number of CDN switches per window.
     * The CDN switching will be disabled if a #mMaxNumberOfCDNSwitchesPerWindow number of cdn switches have already
     * happened in #mCDNSwitchCountWindowLength time.
     */
    private final int mMaxNumberOfCDNSwitchesPerWindow;
    /**
     * Map of error code to an error threshold, so we can decide to switch cdn if there are
     * more than the threshold of errors with that code within #mErrorCountWindowLength.
     * Error codes with a threshold are checked before the mMaxErrorsForSingleResource value.
     * If there is no threshold on a specific error code, in case of this error happening
     * only the mMaxErrorsForSingleResource will be used.
     */
    private final ImmutableMap<ContentException.ContentError, Integer> mMaxErrorsInWindowByErrorCode;
    /**
     * Internal structure to keep track of the errors mapped by error code to a SlidingWindowEventTracker.
     */
    private final Map<ContentException.ContentError, SlidingWindowEventTracker> mErrorCodeWindowMap = Maps.newHashMap();
    /**
     * The length of the window in time to record the errors we're interested in.
     */
    private final TimeSpan mErrorCountWindowLength;
    /**
     * The length of the windows in time to record the number of cdn switches.
     */
    private final TimeSpan mCDNSwitchCountWindowLength;
    /**
     * Tracks the CDN switches within #mCDNSwitchCountWindowLength.
     */
    private SlidingWindowEventTracker mCDNSwitchWindow;

    /**
     * Both counts must be at least 1. The threshold map must not be null, and each of its values
     * must be at least 1. A zero mMaxErrorsForSingleResource would make the modulo below divide by
     * zero. The window lengths are not checked.
     */
    SmoothStreamingContentUrlSwitchingPolicy(final int maxErrorsForSingleResource,
                                             final ImmutableMap<ContentException.ContentError, Integer> maxErrorsInWindowByErrorCode,
                                             final TimeSpan errorCountWindowLength,
                                             final int maxNumberOfCDNSwitchesPerWindow,
                                             final TimeSpan errorCDNSwitchCountWindowLength) {
        Preconditions.checkArgument(maxErrorsForSingleResource > 0, "The max number of retries for the resource cannot be negative");
        this.mMaxErrorsForSingleResource = maxErrorsForSingleResource;

        Preconditions.checkArgument(maxNumberOfCDNSwitchesPerWindow > 0,
                "The max number of retries before disabling CDN switch should be greater than 0");
        this.mMaxNumberOfCDNSwitchesPerWindow = maxNumberOfCDNSwitchesPerWindow;

        Preconditions.checkNotNull(maxErrorsInWindowByErrorCode, "Cannot have a null map of ContentErrors to threshold values");
        for (final int errorsInWindow : maxErrorsInWindowByErrorCode.values()) {
            Preconditions.checkArgument(errorsInWindow > 0, "The max number of retries for threshold of errors cannot be negative");
        }
        this.mMaxErrorsInWindowByErrorCode = maxErrorsInWindowByErrorCode;

        this.mErrorCountWindowLength = errorCountWindowLength;
        this.mCDNSwitchCountWindowLength = errorCDNSwitchCountWindowLength;
    }

    @Override
    public boolean shouldSwitchContentUrlOnFailure(final int numberOfFailures, final ContentException exception) {
        // One timestamp serves both the decision and the switch record, so the two windows agree
        // on when the failure happened.
        final TimeSpan currentTime = TimeSpan.now();
        final boolean shouldSwitchContentUrl = shouldSwitchContentUrlOnFailure(numberOfFailures, exception, currentTime);
        if (shouldSwitchContentUrl) {
            // Only switches this method approves count toward the switch cap. The package-private
            // overload records none.
            mCDNSwitchWindow.recordEvent(currentTime);
        }
        return shouldSwitchContentUrl;
    }

    /**
     * @param numberOfFailures failures for recently requested resource.
     * @param exception the failure
     * @param currentTimeSpan The time the request occurred.
     * @return Whether the content URL should be switched.
     */
    boolean shouldSwitchContentUrlOnFailure(final int numberOfFailures, final ContentException exception, final TimeSpan currentTimeSpan) {
        // Created lazily, on the first failure seen.
        if (mCDNSwitchWindow == null) {
            mCDNSwitchWindow = new SlidingWindowEventTracker(mCDNSwitchCountWindowLength, mMaxNumberOfCDNSwitchesPerWindow);
        }
        // Once the cap is reached, no switch happens and this failure is not added to any per-code
        // window. With a cap of 3, three switches within the window block the fourth until the
        // oldest one ages out.
        if (mCDNSwitchWindow.isEventCountGreaterThanOrEqualToThreshold()) {
            return false;
        }

        final ContentException.ContentError errorCode = exception.getErrorCode();
        if (mMaxErrorsInWindowByErrorCode.containsKey(errorCode)) {
            // Each error code gets its own tracker the first time it appears. The tracker uses
            // that code's threshold.
            SlidingWindowEventTracker tracker = mErrorCodeWindowMap.get(errorCode);
            if (tracker == null) {
                tracker = new SlidingWindowEventTracker(mErrorCountWindowLength, mMaxErrorsInWindowByErrorCode.get(errorCode));
                mErrorCodeWindowMap.put(errorCode, tracker);
            }

            tracker.recordEvent(currentTimeSpan);
            // This test is strictly greater than the threshold, unlike the switch cap check. A
            // threshold of 2 switches on the third error of that code within the window. If no
            // switch happens here, the per-resource rule below still applies.
            if (tracker.isEventCountGreaterThanThreshold()) {
                return true;
            }
        }
        // Intentionally not counting initial failure
        return (numberOfFailures != 0 && (numberOfFailures % mMaxErrorsForSingleResource == 0));
    }

    @Override
    public void onSwitchContentUrl() {
        // Per-code error history is dropped so errors against the old URL don't count against the
        // new one. mCDNSwitchWindow is not cleared, so the switch cap spans URLs.
        mErrorCodeWindowMap.clear();
    }

}
