/*
 * Engine state reported as Error that does nothing on entry or exit; each execute tick only calls
 * waitForNextAction, so any move out of this state comes from an incoming action.
 */
package com.amazon.avod.playback.player.states;

import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.threading.Tickers;

public class ErrorState extends PlaybackEngineState {

    public ErrorState(final PlaybackStateDependencies stateDependencies, final PlaybackStateContext stateContext) {
        super(stateDependencies, stateContext, Tickers.androidTicker());
    }

    @Override
    public PlaybackState getState() {
        return PlaybackState.Error;
    }

    @Override
    public void onEnter(final Action incomingAction) {
        //Nothing to do
    }

    @Override
    public void onExecute() {
        waitForNextAction();
    }

    @Override
    public void onExit() {
        //Nothing to do
    }
}
