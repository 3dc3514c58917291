/*
 * Persists session id state as named configuration values: the last cached id, a sync interval the
 * server may set, and the time of the last update. Accessors read and write those values directly,
 * and one shared instance comes from a holder class loaded on first use.
 */
package com.amazon.avod.session;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains preferences used for caching and syncing the sessionId.
 */
public class SessionConfig extends ServerConfigBase {
    /**
     * Internal value with a null default, so it reads as null until a session id has been cached.
     */
    private final ConfigurationValue<String> mCachedSessionId
        = newStringConfigValue("CachedSessionId", null, ConfigType.INTERNAL);

    /**
     * Defaults to one day, TimeUnit.DAYS.toMillis(1) = 86,400,000 ms, unless server config
     * supplies another value.
     */
    private final ConfigurationValue<Long> mSessionIdSyncIntervalMs
            = newLongConfigValue("SessionIdSyncIntervalMs", TimeUnit.DAYS.toMillis(1), ConfigType.SERVER);

    /**
     * Reads -1 until setLastUpdatedTimeMs stores a time.
     */
    private final ConfigurationValue<Long> mLastUpdatedTimeMs
            = newLongConfigValue("SessionIdLastUpdatedTimeMs", -1L, ConfigType.INTERNAL);


    @Nonnull
    public static SessionConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    SessionConfig() { }

    @Nullable
    public String getCachedSessionId() {
        return mCachedSessionId.getValue();
    }

    public void setCachedSessionId(@Nullable final String sessionId) {
        mCachedSessionId.updateValue(sessionId);
    }

    public long getSessionIdSyncIntervalMs() {
        return mSessionIdSyncIntervalMs.getValue();
    }

    public void setLastUpdatedTimeMs(final long timeMs) {
        mLastUpdatedTimeMs.updateValue(timeMs);
    }

    public long getLastUpdatedTimeMs() {
        return mLastUpdatedTimeMs.getValue();
    }


    private static class SingletonHolder {
        public static final SessionConfig INSTANCE = new SessionConfig();
    }
}
