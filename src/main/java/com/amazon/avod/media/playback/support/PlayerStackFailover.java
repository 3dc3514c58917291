/*
 * Pairs a failover type with the renderer scheme to fail over to, as an immutable value whose
 * constructor rejects null for either part and whose toString names both fields.
 */
package com.amazon.avod.media.playback.support;

import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Value class to encapsulate the failover type and corresponding failover scheme
 */
public class PlayerStackFailover {
    private final PlayerStackFailoverType mFailoverType;
    private final RendererSchemeType mFailoverScheme;

    /**
     * Throws NullPointerException carrying the argument's name if either argument is null, so both
     * getters can never return null.
     */
    public PlayerStackFailover(@Nonnull final PlayerStackFailoverType failoverType, @Nonnull final RendererSchemeType failoverScheme) {
        this.mFailoverType = Preconditions.checkNotNull(failoverType, "failoverType");
        this.mFailoverScheme = Preconditions.checkNotNull(failoverScheme, "failoverScheme");
    }

    @Nonnull
    public PlayerStackFailoverType getFailoverType() {
        return mFailoverType;
    }

    @Nonnull
    public RendererSchemeType getFailoverScheme() {
        return mFailoverScheme;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("failoverType", mFailoverType)
            .add("failoverScheme", mFailoverScheme)
            .toString();
    }
}
