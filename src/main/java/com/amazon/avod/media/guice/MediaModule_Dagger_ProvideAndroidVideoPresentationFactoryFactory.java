/*
 * Exposes the Android presentation factory under the VideoPresentationFactory type for the set
 * contribution. get() asks its provider for an AndroidVideoPresentationFactory and hands it to the
 * static method. The static method calls the module, which returns the argument as is, and rejects
 * a null result.
 */
package com.amazon.avod.media.guice;

import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.media.playback.android.AndroidVideoPresentationFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaModule_Dagger_ProvideAndroidVideoPresentationFactoryFactory implements Factory<VideoPresentationFactory> {
    private final MediaModule_Dagger module;

    /**
     * Consulted on each get(); this factory holds no instance of its own.
     */
    private final Provider<AndroidVideoPresentationFactory> androidVideoPresentationFactoryProvider;

    public MediaModule_Dagger_ProvideAndroidVideoPresentationFactoryFactory(MediaModule_Dagger module,
            Provider<AndroidVideoPresentationFactory> androidVideoPresentationFactoryProvider) {
        this.module = module;
        this.androidVideoPresentationFactoryProvider = androidVideoPresentationFactoryProvider;
    }

    @Override
    public VideoPresentationFactory get() {
        // Each call goes back to the provider, so any sharing comes from the provider's binding.
        return provideAndroidVideoPresentationFactory(module, androidVideoPresentationFactoryProvider.get());
    }

    /**
     * Static equivalent of the constructor.
     */
    public static MediaModule_Dagger_ProvideAndroidVideoPresentationFactoryFactory create(MediaModule_Dagger module,
            Provider<AndroidVideoPresentationFactory> androidVideoPresentationFactoryProvider) {
        return new MediaModule_Dagger_ProvideAndroidVideoPresentationFactoryFactory(module, androidVideoPresentationFactoryProvider);
    }

    public static VideoPresentationFactory provideAndroidVideoPresentationFactory(MediaModule_Dagger instance,
            AndroidVideoPresentationFactory androidVideoPresentationFactory) {
        // The module method adds no logic, so this check effectively verifies that the provider
        // did not return null; if it did, a NullPointerException is thrown.
        return Preconditions.checkNotNullFromProvides(instance.provideAndroidVideoPresentationFactory(androidVideoPresentationFactory));
    }
}
