/*
 * An action with no data that always reports `ActionType.Pause`.
 */
package com.amazon.avod.playback.player.actions;

/**
 * Signals the playback engine to pause playback.
 */
public class PauseAction extends Action {

    @Override
    public ActionType getActionType() {
        return ActionType.Pause;
    }
}
