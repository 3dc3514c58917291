package com.amazon.avod.playback.session.iva.simid.message;

import com.amazon.avod.playback.session.iva.simid.AdClipSimidPlayerListener;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Contains the arguments necessary for preloading a SIMID creative.
 */
public class PreloadArgs {

    /**
     * The listener is fixed for the object's lifetime. Only the init params can be swapped, and
     * both are always non-null.
     */
    private final AdClipSimidPlayerListener mAdClipSimidListener;
    private CreativeInitParams mInitParams;

    /**
     * Constructor for the PreloadArgs.
     * @param simidPlayerListener Listener for the SIMID player.
     * @param initParams The creative init parameters.
     */
    public PreloadArgs(final @Nonnull AdClipSimidPlayerListener simidPlayerListener, final @Nonnull CreativeInitParams initParams) {
        this.mAdClipSimidListener = Preconditions.checkNotNull(simidPlayerListener, "adClipSimidPlayerListener");
        this.mInitParams = Preconditions.checkNotNull(initParams, "initParams");
    }

    @Nonnull
    public CreativeInitParams getInitParams() {
        return this.mInitParams;
    }

    @Nonnull
    public AdClipSimidPlayerListener getPreloadListener() {
        return this.mAdClipSimidListener;
    }

    /**
     * Updates the creative init parameters after creation.
     *
     * @param initParams - Creative init parameters to be set.
     */
    public void setCreativeInitParams(final @Nonnull CreativeInitParams initParams) {
        // Replaces the params in place, so anyone holding this PreloadArgs sees the new value on
        // the next getInitParams() call.
        Preconditions.checkNotNull(initParams, "InitParameters");
        mInitParams = initParams;
    }
}
