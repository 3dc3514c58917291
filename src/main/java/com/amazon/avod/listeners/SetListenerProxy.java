package com.amazon.avod.listeners;

import com.google.common.base.Preconditions;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nonnull;

/**
 * {@link ListenerProxy} implementation for a set of listeners. Duplicates are ignored.
 * 
 * <p/>
 * Note that newly added listeners are not guaranteed to be called in this iteration, if the
 * iteration is already in progress
 */
public abstract class SetListenerProxy<T> implements ListenerProxy<T> {
    /**
     * CopyOnWriteArraySet lets a callback add or remove listeners while the set is being iterated,
     * because iterators see a snapshot. Each change copies the backing array.
     */
    @SuppressWarnings("checkstyle:visibilitymodifier")
    private final Set<T> mListeners = new CopyOnWriteArraySet<T>();

    /**
     * Returns the live set, not a copy. Subclasses iterate it to notify listeners.
     */
    @Nonnull
    protected Set<T> getListeners() {
        return mListeners;
    }

    @Override
    public void addListener(@Nonnull final T listener) {
        Preconditions.checkNotNull(listener);
        
        // Equal listeners are stored once, so adding the same one again has no effect.
        mListeners.add(listener);
    }
    
    @Override
    public void removeListener(@Nonnull final T listener) {
        Preconditions.checkNotNull(listener);
        
        mListeners.remove(listener);
    }
    
    /**
     * To be used for completely clearing a listener set, if necessary
     */
    public void clear() {
        mListeners.clear();
    }
    
    public int getListenerCount() {
        return mListeners.size();
    }
}
