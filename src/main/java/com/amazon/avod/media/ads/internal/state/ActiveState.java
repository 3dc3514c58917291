/*
 * Creates the root state of active ad-enabled playback: the constructor only hands the ACTIVE type
 * and the shared state machine context to AdEnabledPlaybackState and adds no behaviour of its own.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;

/**
 * The parent of every state of an active ad-enabled playback. Transitions registered on it apply
 * in each of its child states (for example, shutting down from any of them).
 */
public class ActiveState extends AdEnabledPlaybackState {
    public ActiveState(final AdPlaybackStateMachineContext context) {
        super(AdEnabledPlayerStateType.ACTIVE, context);
    }
}
