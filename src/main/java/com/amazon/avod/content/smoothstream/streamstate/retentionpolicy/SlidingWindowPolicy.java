package com.amazon.avod.content.smoothstream.streamstate.retentionpolicy;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Deletion policy that maintains a cache of past and future streaming URIs
 * within a given sliding window around the media playhead.
 */
public class SlidingWindowPolicy implements RetentionPolicy {
    private final AtomicBoolean mIsDisposed = new AtomicBoolean(false);
    private final long mLookBehindInNanoseconds;
    private final long mLookAheadInNanoseconds;

    /**
     * Constructor that specifies the retention policy window of {@link SmoothStreamingURI}s to retain.
     * @param lookBehindInNanoseconds Amount of time behind current playhead to maintain the buffer in nanoseconds.
     * @param lookAheadInNanoseconds Amount of time ahead the current playhead to maintain the buffer in nanoseconds.
     */
    public SlidingWindowPolicy(final long lookBehindInNanoseconds, final long lookAheadInNanoseconds) {
        mLookBehindInNanoseconds = lookBehindInNanoseconds;
        mLookAheadInNanoseconds = lookAheadInNanoseconds;
    }

    @Override
    public boolean shouldRetain(final SmoothStreamingURI targetFragment,
                                final long playHeadInNanoseconds,
                                @Nonnull final ContentSessionContext contentSessionContext) {
        // Expired fragments and a disposed policy both lead to deletion, whatever the window says.
        if (mIsDisposed.get() || targetFragment.isExpired()) {
            return false;
        }

        // The start is clamped at 0 so early playheads keep fragments from the beginning.
        final long windowStartInNanoseconds = Math.max(playHeadInNanoseconds - mLookBehindInNanoseconds, 0);
        final long windowEndInNanoseconds = playHeadInNanoseconds + mLookAheadInNanoseconds;
        final long targetFragmentStartTimeInNanoseconds = targetFragment.getPresentationTimeInNanos();
        final long targetFragmentEndTimeInNanoseconds = targetFragmentStartTimeInNanoseconds
                + targetFragment.getDurationInNanos();

        // Both bounds are inclusive. For example, a playhead at 60 s with 30 s behind and 20 s
        // ahead gives a window of 30–80 s. Fragments from 28–30 s and 80–82 s are kept, and one
        // from 82–84 s is dropped.
        final boolean retain = windowStartInNanoseconds <= targetFragmentEndTimeInNanoseconds
                && targetFragmentStartTimeInNanoseconds <= windowEndInNanoseconds;
        return retain;
    }

    @Override
    public void dispose() {
        mIsDisposed.set(true);
    }
}
