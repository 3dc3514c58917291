/*
 * Records one audio adaptation set switch: the chosen set's name, a bitrate, a cause string and
 * the stream-selection parameters. All are fixed at construction in final fields and exposed only
 * through getters.
 */
package com.amazon.avod.qos.model.internal;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class AudioAdaptationSetSwitchContext {
    private final String mAdaptationSetName;
    private final int mBitrate;
    private final String mCause;
    private final String mStreamSelectionParams;

    public AudioAdaptationSetSwitchContext(@Nonnull final String adaptationSetName,
                                           final int bitrate,
                                           @Nonnull final String cause,
                                           @Nonnull final String streamSelectionParams)
    {
        // A null string here fails fast with a NullPointerException carrying the argument's name.
        // Bitrate is stored unchecked, so zero or negative values pass through as given.
        mAdaptationSetName = Preconditions.checkNotNull(adaptationSetName, "adaptationSetName");
        mBitrate = bitrate;
        mCause = Preconditions.checkNotNull(cause, "cause");
        mStreamSelectionParams = Preconditions.checkNotNull(streamSelectionParams, "streamSelectionParams");
    }

    @Nonnull
    public String getAdaptationSetName() {
        return mAdaptationSetName;
    }

    public int getBitrate() {
        return mBitrate;
    }

    @Nonnull
    public String getCause() {
        return mCause;
    }

    @Nonnull
    public String getStreamSelectionParams() {
        return mStreamSelectionParams;
    }
}
