/*
 * Exposes PlayReadyAvodLicensingService as the PlayReadyLicensingService interface. get() takes
 * the concrete service from its provider, and the static method runs it through the module method,
 * which returns it unchanged, then applies a null check.
 */
package com.amazon.avod.media.guice;

import com.amazon.avod.drm.playready.PlayReadyLicensingService;
import com.amazon.avod.media.service.PlayReadyAvodLicensingService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaModule_Dagger_ProvidePlayReadyLicensingServiceFactory implements Factory<PlayReadyLicensingService> {
    private final MediaModule_Dagger module;

    private final Provider<PlayReadyAvodLicensingService> playReadyAvodLicensingServiceProvider;

    public MediaModule_Dagger_ProvidePlayReadyLicensingServiceFactory(MediaModule_Dagger module,
            Provider<PlayReadyAvodLicensingService> playReadyAvodLicensingServiceProvider) {
        this.module = module;
        this.playReadyAvodLicensingServiceProvider = playReadyAvodLicensingServiceProvider;
    }

    @Override
    public PlayReadyLicensingService get() {
        // Calling get() directly twice may yield two services if the provider is unscoped.
        return providePlayReadyLicensingService(module, playReadyAvodLicensingServiceProvider.get());
    }

    /**
     * Static equivalent of the constructor.
     */
    public static MediaModule_Dagger_ProvidePlayReadyLicensingServiceFactory create(MediaModule_Dagger module,
            Provider<PlayReadyAvodLicensingService> playReadyAvodLicensingServiceProvider) {
        return new MediaModule_Dagger_ProvidePlayReadyLicensingServiceFactory(module, playReadyAvodLicensingServiceProvider);
    }

    public static PlayReadyLicensingService providePlayReadyLicensingService(MediaModule_Dagger instance,
            PlayReadyAvodLicensingService playReadyAvodLicensingService) {
        // A null service from the provider returns as null and is rejected with
        // NullPointerException.
        return Preconditions.checkNotNullFromProvides(instance.providePlayReadyLicensingService(playReadyAvodLicensingService));
    }
}
