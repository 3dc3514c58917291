package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * This class is the factory class for the Dagger2 provideAutobahnTracerouteJni factory generation
 */
public final class SonarModule_Dagger_ProvideAutobahnTracerouteJniFactory implements Factory<AutobahnTracerouteJni> {
    private final SonarModule_Dagger module;
    /**
     * The loader is fetched from its provider on every get(), not captured once.
     */
    private final Provider<PlaybackNativeLibrariesLoader> playbackNativeLibrariesLoaderProvider;

    /**
     * Constructor to create the factory.
     *
     * @param module The module variable to pick the provider from.
     * @param playbackNativeLibrariesLoaderProvider loader provider module.
     */
    public SonarModule_Dagger_ProvideAutobahnTracerouteJniFactory(final SonarModule_Dagger module,
                                                                  final Provider<PlaybackNativeLibrariesLoader> playbackNativeLibrariesLoaderProvider) {
        this.module = module;
        // Stored without null checks; a null provider surfaces on the first get().
        this.playbackNativeLibrariesLoaderProvider = playbackNativeLibrariesLoaderProvider;
    }

    /**
     * The loader is resolved before the module method runs. Each call then builds a new
     * AutobahnTracerouteJni, so sharing depends on whatever wraps this factory.
     */
    @Override
    public AutobahnTracerouteJni get() {
        return provideAutobahnTracerouteJni(module, this.playbackNativeLibrariesLoaderProvider.get());
    }

    /**
     * This method create a factory with the specified above.
     *
     * @param module The module to be used against the factory.
     * @param playbackNativeLibrariesLoaderProvider loaderLibraries provider.
     * @return {@code SonarModule_Dagger_ProvideAutobahnTracerouteJniFactory} the factory created from this method.
     */
    public static SonarModule_Dagger_ProvideAutobahnTracerouteJniFactory create(final SonarModule_Dagger module,
                                                                                final Provider<PlaybackNativeLibrariesLoader> playbackNativeLibrariesLoaderProvider) {
        // This is the same as calling the constructor directly.
        return new SonarModule_Dagger_ProvideAutobahnTracerouteJniFactory(module, playbackNativeLibrariesLoaderProvider);
    }

    /**
     * This method provide the autobahn traceroute jni.
     *
     * @param module autobahn traceroute jni module.
     * @param playbackNativeLibrariesLoader loader libraries.
     * @return {@code AutobahnTracerouteJni} the autobahn traceroute jni object.
     */
    public static AutobahnTracerouteJni provideAutobahnTracerouteJni(final SonarModule_Dagger module,
                                                                     final PlaybackNativeLibrariesLoader playbackNativeLibrariesLoader) {
        // A null return from the @Provides method fails here with a NullPointerException, not at
        // the caller.
        return Preconditions.checkNotNullFromProvides(module.provideAutobahnTracerouteJni(playbackNativeLibrariesLoader));
    }
}
