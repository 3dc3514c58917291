package com.amazon.avod.media.playback.state.trigger;

import com.amazon.avod.fsm.Trigger;

/**
 * Contains the standard set of playback triggers, each bound to its {@link StandardPlayerTriggerType}.
 */
public enum PlayerTriggers implements Trigger<PlayerTriggerType> {
    /**
     * ERROR and SEEK have no constant here; ErrorTrigger and SeekTrigger supply those types along
     * with their data.
     */
    BUFFER(StandardPlayerTriggerType.BUFFER),

    INITIALIZE(StandardPlayerTriggerType.INITIALIZE),

    PAUSE(StandardPlayerTriggerType.PAUSE),

    PLAY(StandardPlayerTriggerType.PLAY),

    PREPARE(StandardPlayerTriggerType.PREPARE),

    PREPARED(StandardPlayerTriggerType.PREPARED),

    SHUTDOWN(StandardPlayerTriggerType.SHUTDOWN),

    /**
     * When the playback has finished.
     */
    COMPLETED(StandardPlayerTriggerType.COMPLETED),

    RESTART(StandardPlayerTriggerType.RESTART),
    ;

    /**
     * Fixed per constant, so these triggers carry nothing beyond their type.
     */
    private final PlayerTriggerType mType;

    private PlayerTriggers(final PlayerTriggerType type) {
        mType = type;
    }

    @Override
    public PlayerTriggerType getType() {
        return mType;
    }
}
