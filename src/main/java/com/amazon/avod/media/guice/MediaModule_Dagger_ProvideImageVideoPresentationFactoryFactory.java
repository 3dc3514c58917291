/*
 * Supplies the image presentation factory under the VideoPresentationFactory type for the set
 * contribution. get() takes an ImageVideoPresentationFactory from its provider and passes it to
 * the static method. The static method calls the module method, which returns it unchanged, and
 * checks the result for null.
 */
package com.amazon.avod.media.guice;

import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.media.playback.image.ImageVideoPresentationFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaModule_Dagger_ProvideImageVideoPresentationFactoryFactory implements Factory<VideoPresentationFactory> {
    private final MediaModule_Dagger module;

    /**
     * Consulted every time get() runs; no result is stored.
     */
    private final Provider<ImageVideoPresentationFactory> imageVideoPresentationFactoryProvider;

    public MediaModule_Dagger_ProvideImageVideoPresentationFactoryFactory(MediaModule_Dagger module,
            Provider<ImageVideoPresentationFactory> imageVideoPresentationFactoryProvider) {
        this.module = module;
        this.imageVideoPresentationFactoryProvider = imageVideoPresentationFactoryProvider;
    }

    @Override
    public VideoPresentationFactory get() {
        // Repeated calls return the same object only if the provider does.
        return provideImageVideoPresentationFactory(module, imageVideoPresentationFactoryProvider.get());
    }

    /**
     * Static equivalent of the constructor.
     */
    public static MediaModule_Dagger_ProvideImageVideoPresentationFactoryFactory create(MediaModule_Dagger module,
            Provider<ImageVideoPresentationFactory> imageVideoPresentationFactoryProvider) {
        return new MediaModule_Dagger_ProvideImageVideoPresentationFactoryFactory(module, imageVideoPresentationFactoryProvider);
    }

    public static VideoPresentationFactory provideImageVideoPresentationFactory(MediaModule_Dagger instance,
            ImageVideoPresentationFactory imageVideoPresentationFactory) {
        // A null from the provider surfaces here as a NullPointerException.
        return Preconditions.checkNotNullFromProvides(instance.provideImageVideoPresentationFactory(imageVideoPresentationFactory));
    }
}
