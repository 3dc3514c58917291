/*
 * Presents an AVODContentUrlFetcher as the ContentUrlFetcher interface. It fetches the concrete
 * object from its provider and returns it through the module method after a null check.
 */
package com.amazon.avod.media.guice;

import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.media.service.AVODContentUrlFetcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaModule_Dagger_ProvideContentUrlFetcherFactory implements Factory<ContentUrlFetcher> {
    private final MediaModule_Dagger module;

    /**
     * Asked for a fetcher on each get().
     */
    private final Provider<AVODContentUrlFetcher> contentUrlFetcherProvider;

    public MediaModule_Dagger_ProvideContentUrlFetcherFactory(MediaModule_Dagger module,
            Provider<AVODContentUrlFetcher> contentUrlFetcherProvider) {
        this.module = module;
        this.contentUrlFetcherProvider = contentUrlFetcherProvider;
    }

    @Override
    public ContentUrlFetcher get() {
        // Whether callers share a fetcher depends entirely on what this provider returns.
        return provideContentUrlFetcher(module, contentUrlFetcherProvider.get());
    }

    /**
     * Static equivalent of the constructor.
     */
    public static MediaModule_Dagger_ProvideContentUrlFetcherFactory create(MediaModule_Dagger module,
            Provider<AVODContentUrlFetcher> contentUrlFetcherProvider) {
        return new MediaModule_Dagger_ProvideContentUrlFetcherFactory(module, contentUrlFetcherProvider);
    }

    public static ContentUrlFetcher provideContentUrlFetcher(MediaModule_Dagger instance, AVODContentUrlFetcher contentUrlFetcher) {
        // A null from the provider passes straight through the module and fails here with
        // NullPointerException.
        return Preconditions.checkNotNullFromProvides(instance.provideContentUrlFetcher(contentUrlFetcher));
    }
}
