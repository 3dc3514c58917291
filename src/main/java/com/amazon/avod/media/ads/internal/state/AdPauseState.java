/*
 * Ad-enabled state that reports itself as PAUSE and pauses the primary player on entry; exit keeps
 * the base no-op.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;

public class AdPauseState extends AdEnabledPlaybackState {

    public AdPauseState(final AdPlaybackStateMachineContext context) {
        super(AdEnabledPlayerStateType.PAUSE, context);
    }

    @Override
    public void enter(Trigger<PlayerTriggerType> trigger) {
        // Only the primary player is paused here.
        getContext().getPrimaryPlayer().pause();
    }

}
