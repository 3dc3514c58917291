/*
 * Yields the application Context by getting a MediaSystemSharedContext from its provider and
 * having the module read getAppContext() from it. The static method is where the null check lives.
 */
package com.amazon.avod.media.guice;

import android.content.Context;

import com.amazon.avod.media.framework.MediaSystemSharedContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaModule_Dagger_ProvideAppContextFactory implements Factory<Context> {
    private final MediaModule_Dagger module;

    /**
     * The shared context is fetched again for every Context request.
     */
    private final Provider<MediaSystemSharedContext> mediaSystemSharedContextProvider;

    public MediaModule_Dagger_ProvideAppContextFactory(MediaModule_Dagger module,
            Provider<MediaSystemSharedContext> mediaSystemSharedContextProvider) {
        this.module = module;
        this.mediaSystemSharedContextProvider = mediaSystemSharedContextProvider;
    }

    @Override
    public Context get() {
        // No caching: each get() re-resolves the shared context and re-reads its Context.
        return provideAppContext(module, mediaSystemSharedContextProvider.get());
    }

    public static MediaModule_Dagger_ProvideAppContextFactory create(MediaModule_Dagger module,
            Provider<MediaSystemSharedContext> mediaSystemSharedContextProvider) {
        return new MediaModule_Dagger_ProvideAppContextFactory(module, mediaSystemSharedContextProvider);
    }

    public static Context provideAppContext(MediaModule_Dagger instance, MediaSystemSharedContext mediaSystemSharedContext) {
        // If getAppContext() returns null, checkNotNullFromProvides throws NullPointerException
        // rather than letting consumers receive null.
        return Preconditions.checkNotNullFromProvides(instance.provideAppContext(mediaSystemSharedContext));
    }
}
