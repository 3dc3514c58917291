/*
 * Dagger factory for BatchDispatcherListener. get() reads the current producer set from its
 * provider and hands it to the module's provideBatchDispatcherListener, and the static helper
 * turns a null result into a NullPointerException.
 */
package com.amazon.avod.media.events.dagger;

import com.amazon.avod.media.events.BatchDispatcherListener;
import com.amazon.avod.media.events.MediaEventProducer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Set;

import javax.inject.Provider;

public final class MediaEventModule_Dagger_ProvideBatchDispatcherListenerFactory implements Factory<BatchDispatcherListener> {
    private final MediaEventModule_Dagger module;
    private final Provider<Set<MediaEventProducer>> producersProvider;

    public MediaEventModule_Dagger_ProvideBatchDispatcherListenerFactory(MediaEventModule_Dagger module, Provider<Set<MediaEventProducer>> producersProvider) {
        this.module = module;
        this.producersProvider = producersProvider;
    }

    public BatchDispatcherListener get() {
        // The set is fetched on each get() rather than at construction, so it is whatever the
        // provider returns at that moment.
        return provideBatchDispatcherListener(this.module, this.producersProvider.get());
    }

    public static MediaEventModule_Dagger_ProvideBatchDispatcherListenerFactory create(MediaEventModule_Dagger module, Provider<Set<MediaEventProducer>> producersProvider) {
        return new MediaEventModule_Dagger_ProvideBatchDispatcherListenerFactory(module, producersProvider);
    }

    public static BatchDispatcherListener provideBatchDispatcherListener(MediaEventModule_Dagger instance, Set<MediaEventProducer> producers) {
        // Throws NullPointerException if the module method returns null.
        return Preconditions.checkNotNullFromProvides(instance.provideBatchDispatcherListener(producers));
    }
}
