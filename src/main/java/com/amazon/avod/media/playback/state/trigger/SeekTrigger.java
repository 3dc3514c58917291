package com.amazon.avod.media.playback.state.trigger;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.player.actions.TimeCodePositionType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Seek trigger carrying the seek target together with the kind of time code position
 * the player should point to.
 */
public class SeekTrigger implements Trigger<PlayerTriggerType> {

    /**
     * Both fields are non-null once constructed, so the getters never return null.
     */
    private final TimeSpan mSeekTarget;
    private final TimeCodePositionType mTimeCodePositionType;

    /**
     * @param seekTarget - the desired seek position.
     * @param timeCodePositionPointer - the kind of time code position the player should point to.
     */
    public SeekTrigger(final TimeSpan seekTarget, @Nonnull final TimeCodePositionType timeCodePositionPointer) {
        // A null target or position type throws NullPointerException here, at construction.
        mSeekTarget = Preconditions.checkNotNull(seekTarget);
        mTimeCodePositionType = Preconditions.checkNotNull(timeCodePositionPointer);
    }

    /** Gets the desired seek position. */
    public TimeSpan getSeekTarget() {
        return mSeekTarget;
    }

    @Override
    public PlayerTriggerType getType() {
        // The type is always SEEK; the target and position type travel with it.
        return StandardPlayerTriggerType.SEEK;
    }

    /**
     * @return the kind of time code position the player should point to.
     */
    @Nonnull
    public TimeCodePositionType getTimeCodePositionType() {
        return mTimeCodePositionType;
    }
}
