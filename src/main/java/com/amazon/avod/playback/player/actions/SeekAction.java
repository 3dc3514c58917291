package com.amazon.avod.playback.player.actions;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.player.states.PlaybackState;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Signals the playback engine to seek to a given position. This action carries an outgoing
 * state, which may be updated through {@link #setOutgoingState(PlaybackState)}, and a seekCause,
 * which provides insight into the context of the seek.
 */
public class SeekAction extends Action {

    public enum SeekCause {
        MANUAL,
        LIVE_OUT_OF_WINDOW,
        LIVE_OUT_OF_WINDOW_BUFFER,
        STREAM_SEEK_OVER,
        RENDERER_LOOP_END,
        AUDIO_TRACK_RECREATION,
        VIDEO_SURFACE_RECREATION,
        AD_SEEK_OVER,
        AD_CHAPTERING,
        AD_SKIP
        ;
    }

    private final TimeSpan mToTime;
    /**
     * Not final: a buffering state may rewrite it while handling the seek. For example,
     * BufferingState sets Playing or Paused depending on its pending action.
     */
    private PlaybackState mOutgoingState;
    private final SeekCause mSeekCause;

    /**
     * Only seekCause is null-checked. toTime and outgoingState are stored as given and may be
     * null.
     */
    public SeekAction(final TimeSpan toTime, final PlaybackState outgoingState, @Nonnull final SeekCause seekCause) {
        mToTime = toTime;
        mOutgoingState = outgoingState;
        mSeekCause = Preconditions.checkNotNull(seekCause, "seekCause");
    }

    public TimeSpan getToTime() {
        return mToTime;
    }

    public PlaybackState getOutgoingState() {
        return mOutgoingState;
    }

    public void setOutgoingState(final PlaybackState outgoingState) {
        mOutgoingState = outgoingState;
    }

    @Override
    public ActionType getActionType() {
        return ActionType.Seek;
    }

    @Nonnull
    public SeekCause getSeekCause() {
        return mSeekCause;
    }
}
