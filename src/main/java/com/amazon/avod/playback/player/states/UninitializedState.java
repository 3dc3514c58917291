package com.amazon.avod.playback.player.states;

import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.threading.Tickers;

/**
 * Starting state of the playback state machine. onEnter, onExecute and onExit do nothing, so
 * entering or leaving it has no side effects.
 */
public class UninitializedState extends PlaybackEngineState {

    public UninitializedState(PlaybackStateDependencies playbackStateDependencies,
            PlaybackStateContext playbackStateContext) {
        // Uses the same Android ticker as the other states.
        super(playbackStateDependencies, playbackStateContext, Tickers.androidTicker());
    }

    @Override
    public PlaybackState getState() {
        return PlaybackState.Uninitialized;
    }

    @Override
    public void onEnter(final Action action) {
        //Uninitialized state represents a state machine that has not yet been initialized, it is the
        //initial state of a state machine. The initialize state will provide evidence that the state
        //has been initialized.
    }

    @Override
    public void onExecute() {
        //Uninitialized state represents a state machine that has not yet been initialized, it is the
        //initial state of a state machine. The initialize state will provide evidence that the state
        //has been initialized.
    }

    @Override
    public void onExit() {
        //Uninitialized state represents a state machine that has not yet been initialized, it is the
        //initial state of a state machine. The initialize state will provide evidence that the state
        //has been initialized.
    }

}
