package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.http.HttpRequestBuilder;
import com.amazon.avod.http.PlaybackHttpRequestBuilder;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.sonarclientsdk.bootstrap.BootstrapController;
import com.amazon.avod.sonarclientsdk.bootstrap.BootstrapSynchronizer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * This class is the factory class for the Dagger2 provideBootstrapController factory generation
 */
public final class SonarModule_Dagger_ProvideBootstrapControllerFactory implements Factory<BootstrapController> {
    /**
     * Providers are stored instead of instances, so all five dependencies are resolved on each
     * get().
     */
    private final SonarModule_Dagger module;
    private final Provider<ServiceClient> serviceClientProvider;
    private final Provider<PlaybackHttpRequestBuilder> playbackHttpRequestBuilderProvider;
    private final Provider<HttpRequestBuilder> httpRequestBuilderProvider;
    private final Provider<BootstrapResponseParser> bootstrapResponseParserProvider;
    private final Provider<BootstrapSynchronizer> bootstrapSynchronizerProvider;

    /**
     * Constructor to create the factory.
     *
     * @param module The module variable to pick the provider from.
     * @param serviceClientProvider Service client provider.
     * @param playbackHttpRequestBuilderProvider Play back http request bulider provider.
     * @param httpRequestBuilderProvider Http request bulider provider.
     * @param bootstrapResponseParserProvider Bootstrap response parser provider.
     * @param bootstrapSynchronizerProvider Bootstrap synchronizer provider.
     */
    public SonarModule_Dagger_ProvideBootstrapControllerFactory(final SonarModule_Dagger module,
                                                                final Provider<ServiceClient> serviceClientProvider,
                                                                final Provider<PlaybackHttpRequestBuilder> playbackHttpRequestBuilderProvider,
                                                                final Provider<HttpRequestBuilder> httpRequestBuilderProvider,
                                                                final Provider<BootstrapResponseParser> bootstrapResponseParserProvider,
                                                                final Provider<BootstrapSynchronizer> bootstrapSynchronizerProvider) {
        // Stored without null checks; a null provider only fails when get() reaches it.
        this.module = module;
        this.serviceClientProvider = serviceClientProvider;
        this.playbackHttpRequestBuilderProvider = playbackHttpRequestBuilderProvider;
        this.httpRequestBuilderProvider = httpRequestBuilderProvider;
        this.bootstrapResponseParserProvider = bootstrapResponseParserProvider;
        this.bootstrapSynchronizerProvider = bootstrapSynchronizerProvider;
    }

    /**
     * Dependencies resolve in constructor order, with the synchronizer last. Resolving the
     * synchronizer also pulls in its own dependencies, including the bootstrap executor. If an
     * earlier provider throws, the later ones are never asked.
     */
    @Override
    public BootstrapController get() {
        // No caching happens here: every call builds a new BootstrapController unless the caller
        // wraps this factory.
        return provideBootstrapController(module,
                this.serviceClientProvider.get(),
                this.playbackHttpRequestBuilderProvider.get(),
                this.httpRequestBuilderProvider.get(),
                this.bootstrapResponseParserProvider.get(),
                this.bootstrapSynchronizerProvider.get());
    }

    /**
     * This method create a factory with the specified above.
     *
     * @param module The module to be used against the factory.
     * @param serviceClientProvider service client.
     * @param playbackHttpRequestBuilderProvider play back http request builder.
     * @param httpRequestBuilderProvider http request builder.
     * @param bootstrapResponseParserProvider bootstrap response parser provider.
     * @param bootstrapSynchronizerProvider bootstrap synchronizer.
     * @return {@code SonarModule_Dagger_ProvideBootstrapControllerFactory} the factory created from this method.
     */
    public static SonarModule_Dagger_ProvideBootstrapControllerFactory create(final SonarModule_Dagger module,
                                                                              final Provider<ServiceClient> serviceClientProvider,
                                                                              final Provider<PlaybackHttpRequestBuilder> playbackHttpRequestBuilderProvider,
                                                                              final Provider<HttpRequestBuilder> httpRequestBuilderProvider,
                                                                              final Provider<BootstrapResponseParser> bootstrapResponseParserProvider,
                                                                              final Provider<BootstrapSynchronizer> bootstrapSynchronizerProvider) {
        // This is equivalent to the constructor, with no validation of the providers.
        return new SonarModule_Dagger_ProvideBootstrapControllerFactory(module,
                serviceClientProvider,
                playbackHttpRequestBuilderProvider,
                httpRequestBuilderProvider,
                bootstrapResponseParserProvider,
                bootstrapSynchronizerProvider);
    }

    /**
     * This method provide the bootstrap controller.
     *
     * @param module bootstrap controller module.
     * @param serviceClient service client.
     * @param playbackHttpRequestBuilder play back http request builder.
     * @param httpRequestBuilder http request builder.
     * @param bootstrapResponseParser bootstrap response parser.
     * @param bootstrapSynchronizer bootstrap synchronizer.
     * @return {@code BootstrapController} the bootstrap controller object.
     */
    public static BootstrapController provideBootstrapController(final SonarModule_Dagger module,
                                                                 final ServiceClient serviceClient,
                                                                 final PlaybackHttpRequestBuilder playbackHttpRequestBuilder,
                                                                 final HttpRequestBuilder httpRequestBuilder,
                                                                 final BootstrapResponseParser bootstrapResponseParser,
                                                                 final BootstrapSynchronizer bootstrapSynchronizer) {
        // checkNotNullFromProvides raises a NullPointerException if the @Provides method returns
        // null. Because the method is static, callers holding the five dependencies can build a
        // controller without providers.
        return Preconditions.checkNotNullFromProvides(module.provideBootstrapController(serviceClient,
                playbackHttpRequestBuilder,
                httpRequestBuilder,
                bootstrapResponseParser,
                bootstrapSynchronizer));
    }
}
