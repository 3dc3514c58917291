/*
 * Dagger factory for MediaReportClient. It has no providers because the module method takes no
 * arguments, so get() simply calls the module and rejects a null result.
 */
package com.amazon.avod.media.events.dagger;

import com.amazon.avod.media.events.clientapi.MediaReportClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MediaEventModule_Dagger_ProvideMediaReportClientFactory implements Factory<MediaReportClient> {
    private final MediaEventModule_Dagger module;

    public MediaEventModule_Dagger_ProvideMediaReportClientFactory(MediaEventModule_Dagger module) {
        this.module = module;
    }

    public MediaReportClient get() {
        // Calls the module method on every get(); any sharing of the client comes from how the
        // component wraps this factory.
        return provideMediaReportClient(this.module);
    }

    public static MediaEventModule_Dagger_ProvideMediaReportClientFactory create(MediaEventModule_Dagger module) {
        return new MediaEventModule_Dagger_ProvideMediaReportClientFactory(module);
    }

    public static MediaReportClient provideMediaReportClient(MediaEventModule_Dagger instance) {
        // Throws NullPointerException if the module method returns null.
        return Preconditions.checkNotNullFromProvides(instance.provideMediaReportClient());
    }
}
