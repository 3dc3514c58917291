/*
 * Dependency-injection factory for AloysiusInitializer that holds providers for the bootstrap
 * loader and event queue. Each get() pulls fresh values from both providers and builds a new
 * initializer through the injected two-argument constructor. Nothing is cached, so scoping is left
 * to whoever wraps this factory.
 */
package com.amazon.avod.media.aloysius;

import com.amazon.avod.media.events.AloysiusBootstrapLoader;
import com.amazon.avod.media.events.MediaEventQueue;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AloysiusInitializer_Factory implements Factory<AloysiusInitializer> {
    private final Provider<AloysiusBootstrapLoader> aloysiusBootstrapLoaderProvider;
    private final Provider<MediaEventQueue> eventQueueProvider;

    public AloysiusInitializer_Factory(final Provider<AloysiusBootstrapLoader> aloysiusBootstrapLoaderProvider,
                                       final Provider<MediaEventQueue> eventQueueProvider) {
        this.aloysiusBootstrapLoaderProvider = aloysiusBootstrapLoaderProvider;
        this.eventQueueProvider = eventQueueProvider;
    }

    @Override
    public AloysiusInitializer get() {
        // Both providers are consulted on every call, so two calls give two separate initializers,
        // each with its own reporters and latch.
        return newInstance(aloysiusBootstrapLoaderProvider.get(), eventQueueProvider.get());
    }

    public static AloysiusInitializer_Factory create(final Provider<AloysiusBootstrapLoader> aloysiusBootstrapLoaderProvider,
                                                     final Provider<MediaEventQueue> eventQueueProvider) {
        return new AloysiusInitializer_Factory(aloysiusBootstrapLoaderProvider,
                                               eventQueueProvider);
    }

    public static AloysiusInitializer newInstance(final AloysiusBootstrapLoader aloysiusBootstrapLoader,
                                                  final MediaEventQueue eventQueue) {
        // Uses the constructor that builds its own reporters on the queue and reads the config
        // singleton.
        return new AloysiusInitializer(aloysiusBootstrapLoader, eventQueue);
    }
}
