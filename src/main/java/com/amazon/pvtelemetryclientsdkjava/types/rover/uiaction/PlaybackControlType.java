/*
 * Names the playback controls that a playback intent can record.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

public enum PlaybackControlType {
    Play,
    Pause,
    Stop,
    SeekForward,
    SeekBackward,
    Next,
    Previous
}
