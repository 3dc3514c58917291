/*
 * Each constant is the key that state transitions are looked up by.
 */
package com.amazon.avod.playback.player.actions;

/**
 * The types of {@link Action} the playback state machine handles.
 */
public enum ActionType {
    Initialize,
    InitialLoad,
    LaunchPlayback,
    Play,
    Pause,
    Buffer,
    Seek,
    Shutdown
}
