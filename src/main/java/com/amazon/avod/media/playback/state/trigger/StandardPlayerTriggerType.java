package com.amazon.avod.media.playback.state.trigger;

/**
 * The standard set of playback trigger types.
 */
public enum StandardPlayerTriggerType implements PlayerTriggerType {
    /**
     * ERROR and SEEK come from ErrorTrigger and SeekTrigger; every other type has a PlayerTriggers
     * constant.
     */
    ERROR,
    BUFFER,
    PAUSE,
    PLAY,
    PREPARE,
    PREPARED,
    INITIALIZE,
    SEEK,
    COMPLETED,
    SHUTDOWN,
    RESTART,
    ;
}
