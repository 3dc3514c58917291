/*
 * Names player overlay controls: the playback controls plus StartFromBeginning and JumpToLive.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public enum PlayerOverlayControl {
    Play,
    Pause,
    Stop,
    SeekForward,
    SeekBackward,
    Next,
    Previous,
    StartFromBeginning,
    JumpToLive
}
