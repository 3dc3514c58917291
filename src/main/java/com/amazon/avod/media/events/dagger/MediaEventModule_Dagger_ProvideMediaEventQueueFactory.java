/*
 * Dagger factory for MediaEventQueue. get() resolves the event DAO and calls the module's
 * provideMediaEventQueue, which returns the telemetry adapter around the extensions' queue rather
 * than the raw queue.
 */
package com.amazon.avod.media.events.dagger;

import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.dao.MediaEventDAO;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaEventModule_Dagger_ProvideMediaEventQueueFactory implements Factory<MediaEventQueue> {
    private final Provider<MediaEventDAO> mediaEventDAOProvider;
    private final MediaEventModule_Dagger module;

    public MediaEventModule_Dagger_ProvideMediaEventQueueFactory(MediaEventModule_Dagger module, Provider<MediaEventDAO> mediaEventDAOProvider) {
        this.module = module;
        this.mediaEventDAOProvider = mediaEventDAOProvider;
    }

    public MediaEventQueue get() {
        // Resolving the DAO first runs its own initialization waits before the module method runs
        // a further one.
        return provideMediaEventQueue(this.module, this.mediaEventDAOProvider.get());
    }

    public static MediaEventModule_Dagger_ProvideMediaEventQueueFactory create(MediaEventModule_Dagger module, Provider<MediaEventDAO> mediaEventDAOProvider) {
        return new MediaEventModule_Dagger_ProvideMediaEventQueueFactory(module, mediaEventDAOProvider);
    }

    public static MediaEventQueue provideMediaEventQueue(MediaEventModule_Dagger instance, MediaEventDAO mediaEventDAO) {
        // Throws NullPointerException if the module method returns null.
        return Preconditions.checkNotNullFromProvides(instance.provideMediaEventQueue(mediaEventDAO));
    }
}
