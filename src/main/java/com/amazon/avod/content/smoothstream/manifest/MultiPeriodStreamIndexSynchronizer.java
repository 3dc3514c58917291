/*
 * Guards a map from integer stream index to StreamIndexIdentity with one private lock that every
 * method takes. Instances can therefore be shared by the threads building successive period views.
 * Lookups of unknown indexes fail loudly instead of returning null.
 */
package com.amazon.avod.content.smoothstream.manifest;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Remembers, per requested stream index, the {@link StreamIndexIdentity} (type, language, fourCC)
 * chosen the first time a multi-period stream index was built, so that every later period view
 * built from the same manifest matches the same track in each period. One instance is handed from
 * a period view to the next.
 */
public class MultiPeriodStreamIndexSynchronizer {
    private final Map<Integer, StreamIndexIdentity> mIndexToIdentity = new HashMap<>();
    /**
     * A private lock object rather than this, so outside code that synchronizes on the instance
     * cannot block these methods.
     */
    private final Object mMutex = new Object();

    public boolean containsIndex(final int streamIndex) {
        synchronized (mMutex) {
            return mIndexToIdentity.containsKey(streamIndex);
        }
    }

    public void putIdentityAtIndex(@Nonnull final StreamIndexIdentity identity, final int streamIndex) {
        // A null identity fails here with NullPointerException before the lock is taken.
        Preconditions.checkNotNull(identity, "identity");
        synchronized (mMutex) {
            // A second put for the same index replaces the identity recorded before, so the last
            // writer wins.
            mIndexToIdentity.put(streamIndex, identity);
        }
    }

    /**
     * @throws IllegalStateException if no identity was recorded for the index
     */
    @Nonnull
    public StreamIndexIdentity getStreamIndexId(final int streamIndex) {
        synchronized (mMutex) {
            final StreamIndexIdentity identity = mIndexToIdentity.get(streamIndex);
            Preconditions.checkState(identity != null, "No stream index identity recorded for index %s", streamIndex);
            return identity;
        }
    }
}
