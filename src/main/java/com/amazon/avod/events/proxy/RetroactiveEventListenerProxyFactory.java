/*
 * Builds a dynamic proxy for a listener interface and routes every call on it to a new
 * EventListenerProxy. The holding and replaying of events happens in that handler.
 */
package com.amazon.avod.events.proxy;

import com.google.common.base.Preconditions;

import java.lang.reflect.Proxy;

import javax.annotation.Nonnull;

/**
 * Creates listener proxies that hold every event sent to them until
 * {@link EventListenerProxy#startDispatchingEvents(Object[])} is called, then deliver the held
 * events, in order, and every later one to the listeners added by then, on the calling thread.
 */
public final class RetroactiveEventListenerProxyFactory {
    private RetroactiveEventListenerProxyFactory() {
    }

    @Nonnull
    @SuppressWarnings("unchecked")
    public static <T> T createProxy(@Nonnull final Class<T> clazz) {
        Preconditions.checkNotNull(clazz, "clazz");
        // Each proxy gets its own handler, so proxies never share held events;
        // Proxy.newProxyInstance requires clazz to be an interface.
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[] {clazz}, new EventListenerProxy<T>());
    }
}
