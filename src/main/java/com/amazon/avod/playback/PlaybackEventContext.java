package com.amazon.avod.playback;

import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Context being sent along side playback events.
 */
public class PlaybackEventContext {

    private final long mPlayHeadPositionInMillis;
    private final PlayerType mPlayerType;
    @Nullable
    private final String mSeekCause;

    /**
     * Create a playback event context.
     * @param playHeadPositionInMillis The position of the play head in milliseconds.
     */
    public PlaybackEventContext(@Nonnegative final long playHeadPositionInMillis) {
        // Defaults to MAIN_PLAYER and no seek cause.
        this(playHeadPositionInMillis, PlayerType.MAIN_PLAYER, null);
    }

    /**
     * Create a playback event context.
     * @param playHeadPositionInMillis The position of the play head in milliseconds.
     * @param playerType The type of player that fired the event.
     */
    public PlaybackEventContext(@Nonnegative final long playHeadPositionInMillis, @Nonnull final PlayerType playerType) {
        this(playHeadPositionInMillis, playerType, null);
    }

    /**
     * Create a playback event context that may carry a seek cause.
     * @param playHeadPositionInMillis The position of the play head in milliseconds.
     * @param seekCause The cause of the seek, if any.
     */
    public PlaybackEventContext(@Nonnegative final long playHeadPositionInMillis, @Nullable final String seekCause) {
        // A bare null second argument is ambiguous between this overload and the PlayerType one,
        // so it needs a cast.
        this(playHeadPositionInMillis, PlayerType.MAIN_PLAYER, seekCause);
    }

    /**
     * Create a playback event context that may carry a seek cause.
     * @param playHeadPositionInMillis The position of the play head in milliseconds.
     * @param playerType The type of player that fired the event.
     * @param seekCause The cause of the seek, if any.
     */
    public PlaybackEventContext(@Nonnegative final long playHeadPositionInMillis, @Nonnull final PlayerType playerType, @Nullable final String seekCause) {
        mPlayHeadPositionInMillis = Preconditions2.checkNonNegative(playHeadPositionInMillis, "playHeadPositionInMillis");
        // A null playerType is rejected here even though callers of the shorter constructors never
        // supply one.
        mPlayerType = Preconditions.checkNotNull(playerType, "playerType");
        // Left null by every constructor that takes no seek cause.
        mSeekCause = seekCause;
    }

    /**
     * @return The position of the play head in milliseconds.
     */
    public long getPlayHeadPositionInMillis() {
        return mPlayHeadPositionInMillis;
    }

    /**
     * @return The player type that fired the event.
     */
    public PlayerType getPlayerType() {
        return mPlayerType;
    }

    /**
     * @return The seek cause, if provided.
     */
    @Nullable
    public String getSeekCause() {
        return mSeekCause;
    }

    public enum PlayerType {
        MAIN_PLAYER,
        ANDROID_PLAYER,
        IMAGE_PLAYER;
    }
}
