/*
 * Hands out the ExecutorService held by MediaSystemSharedContext. get() fetches the shared context
 * from its provider, the module reads getExecutorService() from it, and the static method rejects
 * a null result.
 */
package com.amazon.avod.media.guice;

import com.amazon.avod.media.framework.MediaSystemSharedContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

public final class MediaModule_Dagger_ProvideExecutorServiceFactory implements Factory<ExecutorService> {
    private final MediaModule_Dagger module;

    /**
     * Re-resolved on each get(), so nothing here pins a particular shared context.
     */
    private final Provider<MediaSystemSharedContext> mediaSystemSharedContextProvider;

    public MediaModule_Dagger_ProvideExecutorServiceFactory(MediaModule_Dagger module,
            Provider<MediaSystemSharedContext> mediaSystemSharedContextProvider) {
        this.module = module;
        this.mediaSystemSharedContextProvider = mediaSystemSharedContextProvider;
    }

    @Override
    public ExecutorService get() {
        // With no caching, every call re-reads the executor; identical results depend on the
        // shared context returning the same one.
        return provideExecutorService(module, mediaSystemSharedContextProvider.get());
    }

    /**
     * Static equivalent of the constructor.
     */
    public static MediaModule_Dagger_ProvideExecutorServiceFactory create(MediaModule_Dagger module,
            Provider<MediaSystemSharedContext> mediaSystemSharedContextProvider) {
        return new MediaModule_Dagger_ProvideExecutorServiceFactory(module, mediaSystemSharedContextProvider);
    }

    public static ExecutorService provideExecutorService(MediaModule_Dagger instance,
            MediaSystemSharedContext mediaSystemSharedContext) {
        // A null executor from the shared context results in a NullPointerException here.
        return Preconditions.checkNotNullFromProvides(instance.provideExecutorService(mediaSystemSharedContext));
    }
}
