/*
 * Adapts a SYE PlayerError to MediaErrorCode, using the constant's name as both the name and the
 * reportable string, and always reporting number 0.
 */
package com.amazon.avod.playback.sye.listeners;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.sye.PlayerError;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class SyeMediaErrorCode implements MediaErrorCode {
    private final PlayerError mError;

    public SyeMediaErrorCode(@Nonnull final PlayerError error) {
        mError = Preconditions.checkNotNull(error, "error");
    }

    @Nonnull
    @Override
    public String getName() {
        return mError.name();
    }

    @Override
    public int getNumber() {
        return 0;
    }

    @Nonnull
    @Override
    public String toReportableString() {
        return mError.name();
    }
}
