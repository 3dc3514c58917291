package com.amazon.avod.playbackclient.subtitle.internal;

/**
 * Triggered when one of the global configuration options has been changed for the subtitle component.
 */
public interface SubtitleConfigChangeListener {
    /**
     * Takes no arguments, so listeners must re-read whatever settings they use.
     */
    void onConfigChanged();
}
