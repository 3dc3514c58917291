/*
 * Base type for every state-machine action. Subclasses only name their `ActionType`, and
 * `toString` combines the class and the type for logs.
 */
package com.amazon.avod.playback.player.actions;

/**
 * An action queued on the playback state machine. The state machine looks up the next state from the
 * current state and the action's {@link ActionType}.
 */
public abstract class Action {

    /**
     * @return The type of this action, used to find the state transition it causes.
     */
    public abstract ActionType getActionType();

    @Override
    public String toString() {
        // Gives, for example, "PauseAction[Pause]" for a `PauseAction`.
        return getClass().getSimpleName() + "[" + getActionType() + "]";
    }
}
