/*
 * Produces the ad-enabled presentation factory as a VideoPresentationFactory. It takes an
 * AdEnabledVideoPresentationFactory from its provider and runs it through the module method, which
 * returns it unchanged. get() only feeds the provider's current value to the static method, and
 * the static method holds the null check.
 */
package com.amazon.avod.media.guice;

import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.playback.session.AdEnabledVideoPresentationFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaModule_Dagger_ProvideAdEnabledVideoPresentationFactoryFactory implements Factory<VideoPresentationFactory> {
    private final MediaModule_Dagger module;

    /**
     * Resolved once per get() call; nothing is stored between calls.
     */
    private final Provider<AdEnabledVideoPresentationFactory> adEnabledVideoPresentationFactoryProvider;

    public MediaModule_Dagger_ProvideAdEnabledVideoPresentationFactoryFactory(MediaModule_Dagger module,
            Provider<AdEnabledVideoPresentationFactory> adEnabledVideoPresentationFactoryProvider) {
        this.module = module;
        this.adEnabledVideoPresentationFactoryProvider = adEnabledVideoPresentationFactoryProvider;
    }

    @Override
    public VideoPresentationFactory get() {
        // Repeated get() calls give the same object only if the provider itself returns the same
        // object.
        return provideAdEnabledVideoPresentationFactory(module, adEnabledVideoPresentationFactoryProvider.get());
    }

    /**
     * Static equivalent of the constructor.
     */
    public static MediaModule_Dagger_ProvideAdEnabledVideoPresentationFactoryFactory create(MediaModule_Dagger module,
            Provider<AdEnabledVideoPresentationFactory> adEnabledVideoPresentationFactoryProvider) {
        return new MediaModule_Dagger_ProvideAdEnabledVideoPresentationFactoryFactory(module, adEnabledVideoPresentationFactoryProvider);
    }

    public static VideoPresentationFactory provideAdEnabledVideoPresentationFactory(MediaModule_Dagger instance,
            AdEnabledVideoPresentationFactory adEnabledVideoPresentationFactory) {
        // A null from the provider comes straight back from the module, and
        // checkNotNullFromProvides turns it into a NullPointerException.
        return Preconditions.checkNotNullFromProvides(instance.provideAdEnabledVideoPresentationFactory(adEnabledVideoPresentationFactory));
    }
}
