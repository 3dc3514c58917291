package com.amazon.avod.content.smoothstream.streamstate.retentionpolicy;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;

import javax.annotation.Nonnull;

/**
 * Delete policy;
 * Given a {@link SmoothStreamingURI}, decides if it needs to be deleted
 */
public interface RetentionPolicy {

    /**
     * Returns whether the specified targetFragment, which has just been accessed, should be retained or deleted based on the specific retention policy.
     * This cleanup policy will be defined by the implementation of this class and will normally be based on whether the target fragment is within a current
     * sliding window of play head position.
     *
     * @param targetFragment target fragment for which we are determining whether to delete.
     * @param playHeadInNanoseconds The current play head position in nanoseconds.
     * @param contentSessionManager The current ContentSessionContext.
     * @return true if the fragment should be retained.
     */
    boolean shouldRetain(final SmoothStreamingURI targetFragment,
                         final long playHeadInNanoseconds,
                         @Nonnull final ContentSessionContext contentSessionManager);

    /**
     * Disposes the policy.
     */
    void dispose();
}
