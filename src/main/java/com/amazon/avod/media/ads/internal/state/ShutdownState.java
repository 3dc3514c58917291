/*
 * Ends ad transitions: entering this SHUTDOWN state terminates the context's ad transitioner, and
 * the state defines no exit work.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.playback.state.StandardPlayerStateType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;

/** This state terminates the adTransitioner. */
public class ShutdownState extends AdEnabledPlaybackState {
    public ShutdownState(final AdPlaybackStateMachineContext context) {
        super(StandardPlayerStateType.SHUTDOWN, context);
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        getContext().getAdTransitioner().terminate();
    }

}
