/*
 * Carries one media command: a fixed Type plus optional parameters that stay absent until
 * same-package code fills them in. Instances come only from the factory of(), since the
 * constructor is private and the setters are package-private. Reading a parameter that was never
 * set throws instead of returning a default, so a handler must read only the values the command
 * type uses.
 */
package com.amazon.avod.playbackclient.mediacommand;

import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnegative;

/**
 * A wrapper class around media commands. This is mostly a POJO with some minor validation,
 * so these command objects do not have any reference back to the handler that actually handles them.
 */
public class MediaCommand {

    private Optional<Long>    mVideoPosition = Optional.absent();
    private Optional<Boolean> mEnabling = Optional.absent();
    private final Type mType;

    private MediaCommand(final Type type)
    {
        mType = type;
    }

    /**
     * Negative positions are rejected by Preconditions2 before they are stored. Calling this again
     * replaces the earlier value.
     */
    void setVideoPosition(@Nonnegative final long videoPositionMs)
    {
        mVideoPosition = Optional.of(Preconditions2.checkNonNegative(videoPositionMs,
                "videoPosition must be larger than zero"));
    }

    void setEnabled(final boolean enabled)
    {
        mEnabling = Optional.of(enabled);
    }

    @Nonnegative
    public long getVideoPosition()
    {
        // Throws IllegalArgumentException when setVideoPosition was never called; this is not an
        // IllegalStateException.
        Preconditions.checkArgument(mVideoPosition.isPresent(), "video position has not been defined");
        return mVideoPosition.get();
    }

    public boolean isEnabled()
    {
        Preconditions.checkArgument(mEnabling.isPresent(), "enabling has not been defined");
        return mEnabling.get();
    }

    public boolean matchesType(final Type type)
    {
        return mType == type;
    }

    public Type getType()
    {
        return mType;
    }

    @Override
    public String toString()
    {
        // Unset values print as null. For example, SEEK_TO at 5000 ms gives "SEEK_TO: video
        // position: 5000; toggle to: null".
        final String videoPosition = "video position: " + mVideoPosition.orNull();
        final String toggle = "toggle to: " + mEnabling.orNull();

        return String.format(Locale.US, "%s: %s; %s", mType.toString(), videoPosition, toggle);
    }

    public static MediaCommand of(final Type type) {
        return new MediaCommand(type);
    }

    /**
     * Types of media commands.
     */
    public enum Type {
        PLAY,
        PAUSE,
        SKIP_TO_NEXT,
        SEEK_TO,
        TOGGLE_SUBTITLE,
        TOGGLE_XRAY,
    }

}
