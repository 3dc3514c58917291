/*
 * Dagger factory for MediaReportDispatcherServices. get() resolves the report client and passes it
 * to the module's provideMediaReportDispatcherServices, which adds a default config and the
 * network connection manager. The static helper rejects a null result.
 */
package com.amazon.avod.media.events.dagger;

import com.amazon.avod.media.events.MediaReportDispatcherServices;
import com.amazon.avod.media.events.clientapi.MediaReportClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaEventModule_Dagger_ProvideMediaReportDispatcherServicesFactory implements Factory<MediaReportDispatcherServices> {
    private final MediaEventModule_Dagger module;
    private final Provider<MediaReportClient> mediaReportClientProvider;

    public MediaEventModule_Dagger_ProvideMediaReportDispatcherServicesFactory(MediaEventModule_Dagger module, Provider<MediaReportClient> mediaReportClientProvider) {
        this.module = module;
        this.mediaReportClientProvider = mediaReportClientProvider;
    }

    public MediaReportDispatcherServices get() {
        // The client is fetched from its provider on each get(), so the services see whatever
        // client instance the component hands out.
        return provideMediaReportDispatcherServices(this.module, this.mediaReportClientProvider.get());
    }

    public static MediaEventModule_Dagger_ProvideMediaReportDispatcherServicesFactory create(MediaEventModule_Dagger module, Provider<MediaReportClient> mediaReportClientProvider) {
        return new MediaEventModule_Dagger_ProvideMediaReportDispatcherServicesFactory(module, mediaReportClientProvider);
    }

    public static MediaReportDispatcherServices provideMediaReportDispatcherServices(MediaEventModule_Dagger instance, MediaReportClient mediaReportClient) {
        // Throws NullPointerException if the module method returns null.
        return Preconditions.checkNotNullFromProvides(instance.provideMediaReportDispatcherServices(mediaReportClient));
    }
}
