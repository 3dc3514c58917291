/*
 * An action with no data that always reports `ActionType.Buffer`.
 */
package com.amazon.avod.playback.player.actions;

/**
 * Signals the playback engine that playback ran out of buffered content and must buffer.
 */
public class BufferAction extends Action {

    @Override
    public ActionType getActionType() {
        return ActionType.Buffer;
    }
}
