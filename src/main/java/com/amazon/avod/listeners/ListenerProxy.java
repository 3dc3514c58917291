package com.amazon.avod.listeners;

import javax.annotation.Nonnull;

/**
 * ListenerProxy providing interface for add/remove of listener
 * @param <T> Type the listener. interface, or whatever
 */
public interface ListenerProxy<T> {
    /**
     * Add the given listener to callback list
     * @param listener Listener to be added
     */
    void addListener(@Nonnull T listener);

    /**
     * Remove the given listener from callback list
     * @param listener Listener to be removed
     */
    void removeListener(@Nonnull T listener);
}
