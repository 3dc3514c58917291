package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Parameters for fragment download
 */
public class FragmentDownloadParameters {

    private final SmoothStreamingURI mSsUri;
    private final long mSlowFragmentTimeoutInNanos;

    /**
     * @param ssUri SmoothStreamingURI of fragment
     * @param slowFragmentTimeoutInNanos Threshold for slow fragment timeout.
     */
    public FragmentDownloadParameters(@Nonnull final SmoothStreamingURI ssUri, final long slowFragmentTimeoutInNanos) {
        // A null URI throws NullPointerException here, so the getter never returns null.
        mSsUri = Preconditions.checkNotNull(ssUri);
        // Zero is accepted; a negative timeout throws IllegalArgumentException.
        Preconditions.checkArgument(slowFragmentTimeoutInNanos >= 0);
        mSlowFragmentTimeoutInNanos = slowFragmentTimeoutInNanos;
    }


    /**
     * @return SmoothStreamingURI of fragment.
     */
    @Nonnull
    public SmoothStreamingURI getSmoothStreamingURI() {
        return mSsUri;
    }

    /**
     * @return Threshold in nanos for slow fragment timeout.
     */
    @Nonnull
    public long getSlowFragmentTimeoutInNanos() {
        return mSlowFragmentTimeoutInNanos;
    }
}
