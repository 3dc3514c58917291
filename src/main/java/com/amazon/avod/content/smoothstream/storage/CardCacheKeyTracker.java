/*
 * Records, for each open session, the set of card-cache keys that session has added, so callers
 * can ask whether any open session still tracks a key. A session is identified by the session type
 * name joined to the content's unique identifier. onSessionBegin must run before addKeyForSession,
 * because keys added for a session with no set are dropped silently. One mutex guards the map and
 * every set. When tracking is disabled at construction, each method returns at once and
 * isKeyTracked reports false.
 */
package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Helper class that tracks, per session, the keys that are currently present inside card cache.
 */
public class CardCacheKeyTracker {

    /**
     * Maps a session id to the keys that session has added. An entry exists only between
     * onSessionBegin and onSessionEnd for that type and content.
     */
    private final Map<String, Set<String>> mSessionIdToTrackedKeys = new HashMap<>();
    private final Object mMutex = new Object();
    private final boolean mIsKeyTrackingEnabled;

    public CardCacheKeyTracker(final boolean isKeyTrackingEnabled) {
        mIsKeyTrackingEnabled = isKeyTrackingEnabled;
    }

    @Nonnull
    private String getSessionId(@Nonnull final ContentSessionType sessionType, @Nonnull final PlayableContent playableContent) {
        // The two parts are joined with no separator. Sessions with the same type and content
        // share one id, so they share one entry.
        return sessionType.name() + playableContent.getUniqueIdentifier();
    }

    public void onSessionBegin(@Nonnull final ContentSessionType sessionType, @Nonnull final PlayableContent playableContent) {
        if (!mIsKeyTrackingEnabled) {
            return;
        }

        synchronized (mMutex) {
            final String sessionId = getSessionId(sessionType, playableContent);
            // put replaces any existing set, so beginning a session again with the same type and
            // content discards the keys tracked so far.
            mSessionIdToTrackedKeys.put(sessionId, new HashSet<String>());
        }
    }

    public void onSessionEnd(@Nonnull final ContentSessionType sessionType, @Nonnull final PlayableContent playableContent) {
        if (!mIsKeyTrackingEnabled) {
            return;
        }

        synchronized (mMutex) {
            final String sessionId = getSessionId(sessionType, playableContent);
            mSessionIdToTrackedKeys.remove(sessionId);
        }
    }

    public boolean isKeyTracked(@Nonnull final String key) {
        if (!mIsKeyTrackingEnabled) {
            return false;
        }

        synchronized (mMutex) {
            // Scans every open session's set. The cost grows with the number of open sessions, and
            // a key counts as tracked if any one of them holds it.
            for (final Set<String> trackedKey : mSessionIdToTrackedKeys.values()) {
                if (trackedKey.contains(key)) {
                    return true;
                }
            }
            return false;
        }
    }

    public void removeKey(@Nonnull final String key) {
        if (!mIsKeyTrackingEnabled) {
            return;
        }

        synchronized (mMutex) {
            // The key is removed from every session, unlike removeKeyForSession, which touches
            // only one.
            for (final Set<String> trackedKey : mSessionIdToTrackedKeys.values()) {
                trackedKey.remove(key);
            }
        }
    }

    public void addKeyForSession(@Nonnull final ContentSessionContext sessionContext, @Nonnull final String key) {
        if (!mIsKeyTrackingEnabled) {
            return;
        }

        synchronized (mMutex) {
            final String sessionId = getSessionId(sessionContext.getSessionType(), sessionContext.getContent());
            final Set<String> trackedKeys = mSessionIdToTrackedKeys.get(sessionId);
            // The set is null when the session never began or has already ended. The key is then
            // ignored rather than creating a new entry.
            if (trackedKeys != null) {
                trackedKeys.add(key);
            }
        }
    }

    public void removeKeyForSession(@Nonnull final ContentSessionContext sessionContext, @Nonnull final String key) {
        if (!mIsKeyTrackingEnabled) {
            return;
        }

        synchronized (mMutex) {
            final String sessionId = getSessionId(sessionContext.getSessionType(), sessionContext.getContent());
            final Set<String> trackedKeys = mSessionIdToTrackedKeys.get(sessionId);
            if (trackedKeys != null) {
                trackedKeys.remove(key);
            }
        }
    }
}
