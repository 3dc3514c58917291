/*
 * Pairs an opaque token object with the PauseCause that produced it, both required to be non-null.
 * Instances never change after construction and are handed from pause to resume on the download
 * managers.
 */
package com.amazon.avod.userdownload;

import com.amazon.avod.userdownload.reporting.PauseCause;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class PauseToken {
    private final Object mToken;
    private final PauseCause mCause;

    public PauseToken(@Nonnull final Object token, @Nonnull final PauseCause cause) {
        this.mToken = Preconditions.checkNotNull(token, "token");
        this.mCause = Preconditions.checkNotNull(cause, "cause");
    }

    /**
     * @return The raw token provided to create this object.
     */
    @Nonnull
    public Object getRawToken() {
        // The object is returned unchanged, with no cast or copy.
        return mToken;
    }

    /**
     * @return Cause that is related to the pause token.
     */
    @Nonnull
    public PauseCause getCause() {
        return mCause;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("token", mToken)
                .add("cause", mCause)
                .toString();
    }
}
