package com.amazon.avod.media.playback.support;

/**
 * Notified when the DRM system is reset, to drop the state that depends on it.
 */
public interface ResetObserver {
    /**
     * Called after the DRM system was reset.
     */
    void notifyReset();
}
