package com.amazon.avod.content.smoothstream.streamstate.retentionpolicy;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.PlayerBindState;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Holds two RetentionPolicies. {@link #shouldRetain} defers to the pre-player-bind policy while the player
 * is not attached, and to the post-player-bind policy otherwise.
 */
public class CompositeRetentionPolicy implements RetentionPolicy {

    private final AtomicBoolean mIsDisposed = new AtomicBoolean(false);
    private final RetentionPolicy mPrePlayerBindPolicy;
    private final RetentionPolicy mPostPlayerBindPolicy;

    /**
     * Constructor
     * @param prePlayerBindPolicy policy that should be used before binding to the player
     * @param postPlayerBindPolicy policy that should be used after binding to the player
     */
    public CompositeRetentionPolicy(
            @Nonnull final RetentionPolicy prePlayerBindPolicy,
            @Nonnull final RetentionPolicy postPlayerBindPolicy) {
        mPrePlayerBindPolicy = Preconditions.checkNotNull(prePlayerBindPolicy, "prePlayerBindPolicy");
        mPostPlayerBindPolicy = Preconditions.checkNotNull(postPlayerBindPolicy, "postPlayerBindPolicy");
    }

    @Override
    public boolean shouldRetain(final SmoothStreamingURI targetFragment,
                                final long playHeadInNanoseconds,
                                @Nonnull final ContentSessionContext contentSessionContext) {
        // Disposal is checked here and not passed to the inner policies, so once this object is
        // disposed every fragment is reported as not retained, whatever state either inner policy
        // is in.
        if (mIsDisposed.get()) {
            return false;
        }

        // While the player is not attached use the pre-bind policy, afterwards the post-bind policy.
        if (contentSessionContext.getState().getPlayerBindState() == PlayerBindState.UNATTACHED)  {
            return mPrePlayerBindPolicy.shouldRetain(targetFragment, playHeadInNanoseconds, contentSessionContext);
        } else {
            // Every bind state other than UNATTACHED selects the post-bind policy. The choice is
            // made on each call, so a bind-state change takes effect on the next fragment checked.
            return mPostPlayerBindPolicy.shouldRetain(targetFragment, playHeadInNanoseconds, contentSessionContext);
        }
    }

    @Override
    public void dispose() {
        // Only this object's flag is set. The two inner policies are not disposed here.
        mIsDisposed.set(true);
    }
}
