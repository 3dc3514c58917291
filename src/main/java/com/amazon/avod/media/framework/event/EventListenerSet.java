package com.amazon.avod.media.framework.event;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * This class represents a set of listeners for events on some event source.
 *
 * @param <T>
 *          the type of listeners which will be registered for callbacks.
 */
public abstract class EventListenerSet<T> {

    /**
     * Copy-on-write lets subclasses iterate the listeners while others are added or removed on
     * other threads; every add or remove copies the array. Duplicate listeners are kept once.
     */
    private final Set<T> mListeners = Sets.newCopyOnWriteArraySet();
    
    @Nonnull
    protected Set<T> getListeners() {
        return mListeners;
    }
    
    /**
     * Add a listener to the set.
     * 
     * @param listener
     *          the listener to add
     */
    public void addListener(@Nonnull final T listener) {
        Preconditions.checkNotNull(listener);
        mListeners.add(listener);
    }
    
    /**
     * Remove a listener from the set.
     * 
     * @param listener
     *          the listener to remove
     */
    public void removeListener(@Nonnull final T listener) {
        Preconditions.checkNotNull(listener);
        mListeners.remove(listener);
    }
    
    /**
     * Removes all listeners from this listener set.
     */
    public void clear() {
        mListeners.clear();
    }
    
    /**
     * @return the number of listeners in this listener set.
     */
    public int getListenerCount() {
        return mListeners.size();
    }
}
