/*
 * Returns the DownloadService by calling the module, which reads it from a static accessor. No
 * provider field is needed because the module method takes no arguments.
 */
package com.amazon.avod.media.guice;

import com.amazon.avod.media.downloadservice.DownloadService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MediaModule_Dagger_ProvideDownloadServiceFactory implements Factory<DownloadService> {
    private final MediaModule_Dagger module;

    public MediaModule_Dagger_ProvideDownloadServiceFactory(MediaModule_Dagger module) {
        this.module = module;
    }

    @Override
    public DownloadService get() {
        // Each call goes back to the module, which calls the static accessor again.
        return provideDownloadService(module);
    }

    public static MediaModule_Dagger_ProvideDownloadServiceFactory create(MediaModule_Dagger module) {
        return new MediaModule_Dagger_ProvideDownloadServiceFactory(module);
    }

    public static DownloadService provideDownloadService(MediaModule_Dagger instance) {
        // A null from the accessor fails here with NullPointerException.
        return Preconditions.checkNotNullFromProvides(instance.provideDownloadService());
    }
}
