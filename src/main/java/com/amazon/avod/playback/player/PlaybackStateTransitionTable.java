package com.amazon.avod.playback.player;

import com.amazon.avod.playback.player.actions.ActionType;
import com.amazon.avod.playback.player.states.PlaybackState;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.collect.ArrayTable;
import com.google.common.collect.Table;

import java.util.Arrays;

import static com.amazon.avod.playback.player.states.PlaybackState.Buffering;
import static com.amazon.avod.playback.player.states.PlaybackState.Initializing;
import static com.amazon.avod.playback.player.states.PlaybackState.Launching;
import static com.amazon.avod.playback.player.states.PlaybackState.Loading;
import static com.amazon.avod.playback.player.states.PlaybackState.Paused;
import static com.amazon.avod.playback.player.states.PlaybackState.Playing;
import static com.amazon.avod.playback.player.states.PlaybackState.Seeking;
import static com.amazon.avod.playback.player.states.PlaybackState.Shutdown;
import static com.amazon.avod.playback.player.states.PlaybackState.Uninitialized;

/**
 * Class which manages all state transition logic. 
 */
public class PlaybackStateTransitionTable {

    /** An instance of this table to allow state transitions. */
    private static final Table<PlaybackState, ActionType, PlaybackState> mTransitionTable;
    
    static {
        // ArrayTable fixes its rows and columns to every PlaybackState and ActionType at creation.
        // Cells never set read as null, and that null is what marks an invalid transition.
        mTransitionTable = ArrayTable.create(Arrays.asList(PlaybackState.values()),
                                             Arrays.asList(ActionType.values()));
        
        // Any state/action pair not added here or in the loop below is rejected by getNextState.
        addTransition(Uninitialized, ActionType.Initialize,  Initializing);
        addTransition(Initializing,  ActionType.InitialLoad, Loading);
        addTransition(Loading,       ActionType.LaunchPlayback, Launching);
        
        addTransition(Launching,       ActionType.Play, Playing);
        addTransition(Buffering,       ActionType.Play, Playing);
        addTransition(Buffering,       ActionType.Seek, Seeking);
        addTransition(Buffering,       ActionType.Pause, Paused);
        addTransition(Paused,          ActionType.Play, Playing);
        addTransition(Paused,          ActionType.Seek, Seeking);
        addTransition(Playing,         ActionType.Buffer, Buffering);
        addTransition(Playing,         ActionType.Pause, Paused);
        addTransition(Playing,         ActionType.Seek, Seeking);
        addTransition(Playing,         ActionType.Shutdown, Shutdown);
        addTransition(Seeking,         ActionType.Pause, Paused);
        addTransition(Seeking,         ActionType.Play, Playing);
        addTransition(Seeking,         ActionType.Seek, Seeking); // You can seek during Seeking
        
        // Add a shutdown transition to all states;
        for (final PlaybackState state : PlaybackState.values()) {
            // Shutdown is skipped, so a Shutdown action while already in Shutdown has no entry and
            // yields null.
            if (state != Shutdown) {
                addTransition(state, ActionType.Shutdown, Shutdown);
            }
        }
}

    /**
     * For adding state transition to the table so that the finite state machine can
     * properly transition between states.
     * @param currentState The state with which the transition will originate from
     * @param actionType The action type which should happen
     * @param nextState The state which will be next after the transition
     */
    public static void addTransition(
            final PlaybackState currentState,
            final ActionType actionType,
            final PlaybackState nextState) {

        // The lock is needed because addTransition is public and can run after class
        // initialisation, alongside getNextState.
        synchronized (mTransitionTable) {
            // put replaces any existing entry for the pair, so a later call overrides an earlier
            // transition.
            mTransitionTable.put(currentState, actionType, nextState);
        }
    }

    /**
     * Atomically calculates and returns the next state in the state machine based on a
     * state transition table
     *
     * @param currentState the state the transition originates from
     * @param actionType the action being performed
     * @return PlaybackState if successful, null otherwise
     */
    public static PlaybackState getNextState(
            final PlaybackState currentState,
            final ActionType actionType) {

        synchronized (mTransitionTable) {
            // The lookup and the return happen under one lock, so both reads see the same cell.
            if (mTransitionTable.get(currentState, actionType) == null) {
                PlayerDLog.warnf("In state: %s missing action for: %s", currentState, actionType);
                return null;
            }
            return mTransitionTable.get(currentState, actionType);
        }
    }
}
