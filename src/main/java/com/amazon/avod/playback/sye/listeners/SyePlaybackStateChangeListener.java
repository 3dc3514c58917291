/*
 * Callback told which Action changed the playback state and at what UTC-millisecond position.
 */
package com.amazon.avod.playback.sye.listeners;

public interface SyePlaybackStateChangeListener {
    enum Action {
        NONE,
        PAUSE,
        RESUME,
        SEEK,
    }

    void onPlaybackStateChangedBy(Action action, long posUtcMillis);
}
