package com.amazon.avod.qahooks;

import com.amazon.avod.util.PlayerDLog;

import javax.annotation.Nonnull;

/**
 * Singleton Cache data class for PlaybackController
 * Stores, manipulates and handles logging for cache info
 */
public class WhisperCacheLogger {
    /**
     * Null until the first onStarted; afterwards holds only the latest sub-type.
     */
    private String cacheSubType;

    public static WhisperCacheLogger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * This is a private constructor
     */
    private WhisperCacheLogger() {
    }

    /**
     * Each call overwrites the stored sub-type and sends a READY_TO_WATCH event.
     */
    public void onStarted(@Nonnull final String cacheSubType) {
        setCacheSubType(cacheSubType);

        // Logs the argument itself, the same value just stored.
        QALog.newQALog(PlaybackQAEvent.READY_TO_WATCH)
                .addMetric(PlaybackQAMetric.CACHE, cacheSubType)
                .send();

        PlayerDLog.logf("WhisperCache_StreamType %s logged for QA hook", getCacheSubType());
    }

    private void setCacheSubType(final String subType) {
        cacheSubType = subType;
    }

    public String getCacheSubType() {
        return cacheSubType;
    }

    /**
     * Singleton idiom holder instance.
     */
    private static class SingletonHolder {
        private static final WhisperCacheLogger INSTANCE = new WhisperCacheLogger();
    }
}
