/*
 * Extra MediaErrorCode values the termination handler raises for outcomes that have no player
 * error; each reports its constant name and its declared number, which is 0 for all three.
 */
package com.amazon.avod.playback.sye.listeners;

import com.amazon.avod.media.error.MediaErrorCode;

import javax.annotation.Nonnull;

public enum SyeMediaErrorCodeExtra implements MediaErrorCode {
    UDP_BLOCKED(0),
    FALLBACK_MIDSTREAM(0),
    EXIT_MIDSTREAM(0),
    ;

    private final int mNumber;

    SyeMediaErrorCodeExtra(final int number) {
        mNumber = number;
    }

    @Nonnull
    @Override
    public String getName() {
        return name();
    }

    @Override
    public int getNumber() {
        return mNumber;
    }

    @Nonnull
    @Override
    public String toReportableString() {
        return name();
    }
}
