/*
 * Immutable action of type Play that records which playback state the play request comes from;
 * BufferingState, for example, passes its own Buffering state. A null state throws
 * NullPointerException.
 */
package com.amazon.avod.playback.player.actions;

import com.amazon.avod.playback.player.states.PlaybackState;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Signals the playback engine to start playing content.
 */
public class PlayAction extends Action {

    private final PlaybackState mOutgoingState;

    public PlayAction(@Nonnull final PlaybackState outgoingState) {
        mOutgoingState = Preconditions.checkNotNull(outgoingState, "outgoingState");
    }

    @Override
    public ActionType getActionType() {
        return ActionType.Play;
    }

    @Nonnull
    public PlaybackState getOutgoingState() {
        return mOutgoingState;
    }
}
