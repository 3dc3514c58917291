/*
 * Immutable action of type Initialize that carries the audio format the player should use; a null
 * format throws NullPointerException at construction.
 */
package com.amazon.avod.playback.player.actions;

import com.amazon.avod.media.AudioFormat;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class InitializeAction extends Action {

    private final AudioFormat mAudioFormat;

    public InitializeAction(@Nonnull final AudioFormat audioFormat) {
        mAudioFormat = Preconditions.checkNotNull(audioFormat);
    }

    @Override
    public ActionType getActionType() {
        return ActionType.Initialize;
    }

    @Nonnull
    public AudioFormat getAudioFormat() {
        return mAudioFormat;
    }

}
