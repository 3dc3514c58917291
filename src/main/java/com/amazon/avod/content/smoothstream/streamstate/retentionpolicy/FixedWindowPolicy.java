package com.amazon.avod.content.smoothstream.streamstate.retentionpolicy;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Retention policy that keeps fragments within a fixed window, from the playhead position at the creation
 * time of the policy up to the end of the content.
 */
public class FixedWindowPolicy implements RetentionPolicy {
    private final AtomicBoolean mIsDisposed = new AtomicBoolean(false);
    /**
     * Both bounds are fixed at construction. The playhead passed to shouldRetain is ignored, so
     * the window never moves.
     */
    private final long mStartPositionInNanoseconds;
    private final long mEndPositionInNanoseconds;

    /**
     * Defines a window to cache over.
     *
     * @param startPositionInNanoseconds Starting playhead position.
     * @param endPositionInNanoseconds   Ending playhead position.
     */
    FixedWindowPolicy(final long startPositionInNanoseconds, final long endPositionInNanoseconds) {
        mStartPositionInNanoseconds = startPositionInNanoseconds;
        mEndPositionInNanoseconds = endPositionInNanoseconds;
    }

    /**
     * Uses the current playhead position for the start position
     * and the start time plus duration for the end position - to define the fixed cache window.
     *
     * @param contentSessionManager ContentSessionContext that provides the playhead position
     *                              and other media timing details for this session.
     */
    public FixedWindowPolicy(@Nonnull final ContentSessionContext contentSessionManager) {
        //set the start position to be the playhead position so that we do not kill the current fragment
        this(contentSessionManager.getState().getPlayPositionInNanos(),
                contentSessionManager.getSpecification().getStartTime().getTotalNanoSeconds()
                        + contentSessionManager.getDuration().getTotalNanoSeconds());
    }

    @Override
    public boolean shouldRetain(final SmoothStreamingURI targetFragment, final long playheadInNanos,
    @Nonnull final ContentSessionContext contentSessionContext) {
        // A disposed policy keeps nothing.
        if (mIsDisposed.get()) {
            return false;
        }

        final long fragmentStartTimeInNanos = targetFragment.getPresentationTimeInNanos();
        final long fragmentDuration = targetFragment.getDurationInNanos();
        final long fragmentEndTimeInNanos = fragmentStartTimeInNanos + fragmentDuration;

        // This is an inclusive overlap test. A fragment partly inside the window is kept. For
        // example, with a start of 60 s, a fragment from 58 s to 60 s is kept because its end
        // equals the start. The end bound is the content start time plus its duration.
        return mStartPositionInNanoseconds <= fragmentEndTimeInNanos
                && fragmentStartTimeInNanos <= mEndPositionInNanoseconds;
    }

    @Override
    public void dispose() {
        mIsDisposed.set(true);
    }
}
