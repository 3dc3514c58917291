/*
 * Pauses the primary player on entry, like AdPauseState, but reports the standard PAUSED state
 * type instead of the ad-enabled PAUSE.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.playback.state.StandardPlayerStateType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;

/**
 * Paused state that pauses the primary player on entry.
 */
public class PausedState extends AdEnabledPlaybackState {


    public PausedState(final AdPlaybackStateMachineContext context) {
        // StandardPlayerStateType.PAUSED is shared with non-ad playback states, unlike
        // AdEnabledPlayerStateType.PAUSE.
        super(StandardPlayerStateType.PAUSED, context);
    }

    @Override
    public void enter(Trigger<PlayerTriggerType> trigger) {
        getContext().getPrimaryPlayer().pause();
    }

}
