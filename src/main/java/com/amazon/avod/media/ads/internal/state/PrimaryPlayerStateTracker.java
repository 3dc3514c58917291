package com.amazon.avod.media.ads.internal.state;

/**
 * Tracks the primary player's start/stop/restart transitions to tell whether a start or stop
 * begins or ends a playback session.
 */
public class PrimaryPlayerStateTracker {

    /**
     * UNINITIALIZED is the only starting state. STOPPED is never left once reached.
     */
    public enum PlayerState  {
        UNINITIALIZED,
        STARTED,
        RESTARTING,
        STOP_WHILE_RESTARTING,
        STOPPED
    }

    /**
     * The transitions a caller reports, one per call.
     */
    public enum PlayerStateTransitions {
        STARTING,
        RESTARTING,
        STOPPING
    }

    private PlayerState mPlayerCurrentState = PlayerState.UNINITIALIZED;


    /**
     * Whether or not this start or stop should be treated as a
     * new playback session or part of an existing session, updating the tracked player state.
     * @param targetStateTransition whether we are starting, restarting or stopping.
     *
     * @return true if the start or stop should be treated as a session transition,
     *          false otherwise.
     */
    public synchronized boolean isSessionTransition(PlayerStateTransitions targetStateTransition) {
        // True only for a first start, a stop after a normal start, or a start or stop after a
        // stop during a restart. For example, STARTING returns true, RESTARTING false, STARTING
        // false and STOPPING true. Synchronized, so each read and update of the state happens as
        // one step.
        boolean nonCaughtUpStartStop = false;

        switch (mPlayerCurrentState) {
            case UNINITIALIZED:
                switch (targetStateTransition) {
                    case STARTING:
                        nonCaughtUpStartStop = true;
                        mPlayerCurrentState = PlayerState.STARTED;
                        break;
                    default:
                        break;
                }
                break;
            // A start after a restart continues the same session. A stop during a restart is held
            // until the next call settles it.
            case RESTARTING:
                switch (targetStateTransition) {
                    case STARTING:
                        mPlayerCurrentState = PlayerState.STARTED;
                        break;
                    case STOPPING:
                        mPlayerCurrentState = PlayerState.STOP_WHILE_RESTARTING;
                        break;
                    default:
                        break;
                }
                break;
            // A start while already started changes nothing and returns false.
            case STARTED:
                switch (targetStateTransition) {
                    case RESTARTING:
                        mPlayerCurrentState = PlayerState.RESTARTING;
                        break;
                    case STOPPING:
                        nonCaughtUpStartStop = true;
                        mPlayerCurrentState = PlayerState.STOPPED;
                        break;
                    default:
                        break;
                }
                break;
            // Either transition here completes a session change and returns true.
            case STOP_WHILE_RESTARTING:
                switch (targetStateTransition) {
                    case STARTING:
                        nonCaughtUpStartStop = true;
                        mPlayerCurrentState = PlayerState.STARTED;
                        break;

                    case STOPPING:
                        mPlayerCurrentState = PlayerState.STOPPED;
                        nonCaughtUpStartStop = true;
                        break;
                    default:
                        break;
                }
                break;
            // STOPPED falls through: later calls return false and the state stays STOPPED.
            default:
                break;
        }

        return nonCaughtUpStartStop;
    }

    public PlayerState getPlayerCurrentState() {
        return mPlayerCurrentState;
    }
}
