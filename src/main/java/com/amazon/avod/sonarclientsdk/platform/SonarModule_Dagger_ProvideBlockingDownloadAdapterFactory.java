package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.media.downloadservice.BlockingDownloadAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * This class is Factory for the blocking download adapter class generated from the Dagger2 library to make
 * the provideBlockingDownloadAdapter fill up through dependency inversion.
 */
public final class SonarModule_Dagger_ProvideBlockingDownloadAdapterFactory implements Factory<BlockingDownloadAdapter> {
    private final SonarModule_Dagger module;

    /**
     * Constructor to create the factory.
     *
     * @param module The module variable to pick the provider from.
     */
    public SonarModule_Dagger_ProvideBlockingDownloadAdapterFactory(final SonarModule_Dagger module) {
        // Only the module is kept, because the adapter needs no injected dependencies.
        this.module = module;
    }

    /**
     * Each call yields a new adapter, each wrapping PrioritizingDownloadService.getInstance().
     * This factory does not cache.
     */
    @Override
    public BlockingDownloadAdapter get() {
        return provideBlockingDownloadAdapter(module);
    }

    /**
     * This method create a factory with the specified above.
     *
     * @param module The module to be used against the factory.
     * @return {@code SonarModule_Dagger_ProvideBlockingDownloadAdapterFactory} the factory created from this method.
     */
    public static SonarModule_Dagger_ProvideBlockingDownloadAdapterFactory create(final SonarModule_Dagger module) {
        return new SonarModule_Dagger_ProvideBlockingDownloadAdapterFactory(module);
    }

    /**
     * This method provide the blocking download adapter.
     *
     * @param module blocking download adapter module.
     * @return {@code BlockingDownloadAdapter} the blocking download object.
     */
    public static BlockingDownloadAdapter provideBlockingDownloadAdapter(final SonarModule_Dagger module) {
        // A null return from the @Provides method fails here with a NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.provideBlockingDownloadAdapter());
    }
}
