package com.amazon.avod.qahooks;

/**
 * Provides playback QA Hooks settings.
 */
interface PlaybackQAHookSettings {
    /**
     * Method of the playback QA settings that reports whether playback QA hooks are enabled.
     */
    boolean isPlaybackQAHooksEnabled();
    boolean isDownloadsMigrationDebugEnabled();
    /**
     * Returns a boxed Long, so an implementation may return null.
     */
    Long getPlaybackNextUpAutoPlayTimer();
}
