package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayTable;
import com.google.common.collect.Table;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Tracks the playback state of the main and ad players. */
public class AloysiusPlaybackStateTracker {
    /**
     * Next-state lookup keyed by (current state, action). ArrayTable fixes every enum value as a
     * row or column, and a cell never set by addTransition holds null.
     */
    private static final Table<AloysiusPlaybackStateTracker.PlaybackState,
            AloysiusPlaybackStateTracker.ActionType, AloysiusPlaybackStateTracker.PlaybackState>
            mTransitionTable = ArrayTable.create(
                    Arrays.asList(AloysiusPlaybackStateTracker.PlaybackState.values()),
                    Arrays.asList(ActionType.values()));

    /**
     * Changed only by trigger; an action with no transition from the current state leaves it
     * unchanged.
     */
    private PlaybackState mPlayerCurrentState = PlaybackState.Uninitialized;

    /**
     * Runs once at class load, so every transition exists before any tracker can call trigger.
     */
    static
    {
        // Populate state transition table

        addTransition(
                PlaybackState.Uninitialized, ActionType.MainStart, PlaybackState.MainPlaying);
        addTransition(PlaybackState.Uninitialized, ActionType.AdBegin, PlaybackState.AdPlaying);
        addTransition(
                PlaybackState.Uninitialized, ActionType.IntentOfPlay, PlaybackState.PlayerOpen);

        addTransition(PlaybackState.PlayerOpen, ActionType.MainStart, PlaybackState.MainPlaying);
        addTransition(PlaybackState.PlayerOpen, ActionType.AdBegin, PlaybackState.AdPlaying);
        addTransition(PlaybackState.PlayerOpen, ActionType.MainResume, PlaybackState.MainPlaying);

        addTransition(PlaybackState.AdPlaying, ActionType.MainResume, PlaybackState.MainPlaying);
        addTransition(PlaybackState.AdPlaying, ActionType.MainStart, PlaybackState.MainPlaying);
        addTransition(PlaybackState.AdPlaying, ActionType.AdPause, PlaybackState.AdPaused);

        addTransition(PlaybackState.AdPaused, ActionType.AdResume, PlaybackState.AdPlaying);
        addTransition(PlaybackState.AdPaused, ActionType.MainResume, PlaybackState.MainPlaying);
        addTransition(PlaybackState.AdPaused, ActionType.MainStart, PlaybackState.MainPlaying);

        // MainStart and MainResume have no entry from MainPlaying, so repeating them while main
        // content plays is ignored.
        addTransition(PlaybackState.MainPlaying, ActionType.AdBegin, PlaybackState.AdPlaying);
        addTransition(PlaybackState.MainPlaying, ActionType.MainPause, PlaybackState.MainPaused);

        addTransition(PlaybackState.MainPaused, ActionType.MainResume, PlaybackState.MainPlaying);
        addTransition(PlaybackState.MainPaused, ActionType.AdBegin, PlaybackState.AdPlaying);
        addTransition(PlaybackState.MainPaused, ActionType.AdResume, PlaybackState.AdPlaying);
        addTransition(PlaybackState.MainPaused, ActionType.MainStart, PlaybackState.MainPlaying);

        // MainStop returns every state to Uninitialized. Uninitialized is skipped, so MainStop
        // there yields null and changes nothing.
        for (final PlaybackState state : PlaybackState.values()) {
            if (state != PlaybackState.Uninitialized) {
                addTransition(state, ActionType.MainStop, PlaybackState.Uninitialized);
            }
        }
    }

    @Nonnull
    public PlaybackState getPlayerCurrentState() {
        return mPlayerCurrentState;
    }

    private static void addTransition(@Nonnull final PlaybackState originalState,
                                      @Nonnull final ActionType actionType,
                                      @Nonnull final PlaybackState newState) {
        Preconditions.checkNotNull(originalState, "originalState");
        Preconditions.checkNotNull(actionType, "actionType");
        Preconditions.checkNotNull(newState, "newState");

        // Writes and reads of the shared static table take the same lock.
        synchronized (mTransitionTable) {
            mTransitionTable.put(originalState, actionType, newState);
        }
    }

    /**
     * Returns null when no transition is registered for this state and action.
     */
    @Nullable
    static PlaybackState getNextState(@Nonnull final PlaybackState state,
                                      @Nonnull final ActionType actionType) {
        Preconditions.checkNotNull(state, "state");
        Preconditions.checkNotNull(actionType, "actionType");

        synchronized (mTransitionTable) {
            if (!mTransitionTable.contains(state, actionType)) {
                PlayerDLog.warnf(
                        "In state: %s missing action for: %s", state, actionType);
                return null;
            }

            return mTransitionTable.get(state, actionType);
        }
    }

    /**
     * Function that determines based on the current playback state which player is going to take
     * over as the active player.
     */
    @Nullable
    public TransitioningTo trigger(@Nonnull final ActionType actionType) {
        Preconditions.checkNotNull(actionType, "actionType");

        // A null result means the action is ignored: the state stays as it was and trigger returns
        // null.
        final PlaybackState newState = getNextState(mPlayerCurrentState, actionType);

        // String.valueOf is used because newState may be null here.
        PlayerDLog.devf("current state = %s action = %s, new state = %s",
                mPlayerCurrentState.toString(), actionType.toString(), String.valueOf(newState));

        if (null != newState)
        {
            mPlayerCurrentState = newState;

            // Only AdPlaying and AdPaused select the ad player. All other states, including
            // PlayerOpen and Uninitialized after MainStop, select the main player.
            return (mPlayerCurrentState == PlaybackState.AdPlaying)
                    || (mPlayerCurrentState == PlaybackState.AdPaused)
                            ? TransitioningTo.AdPlayer
                            : TransitioningTo.MainPlayer;
        }
        return null;
    }

    /** Which player will become active after current action is completed, if any */
    public enum TransitioningTo {
        AdPlayer,
        MainPlayer
    }

    /**
     * Represents various states the original (Main) and Ad players can be in.
     */
    public enum PlaybackState {
        /** PlayerState when this player doesn't exist  */
        Uninitialized,

        /** When ad playback begins */
        AdPlaying,

        /** When ad playback is paused */
        AdPaused,

        /** When original video playback begins and is allowed to present video */
        MainPlaying,

        /** When original video playback is paused */
        MainPaused,

        /** Upon successful openPlayer */
        PlayerOpen
    }

    /** Various actions or state transitions that change the PlayerState.  */
    public enum ActionType {

        /** When an ad begins playback */
        AdBegin,

        AdExit,

        /** When an ad is paused */
        AdPause,

        /** When an ad resumes playback */
        AdResume,

        /** When the main content begins playback */
        MainStart,

        /** When the main content resumes playback */
        MainResume,

        /** When the main content playback is paused */
        MainPause,

        /** When playback of the media ends */
        MainStop,

        /** Represents application's intent of playback */
        IntentOfPlay
    }
}
