/*
 * Builds BootstrapController instances for dependency injection. The factory keeps one Provider
 * for each constructor argument. Each get() call asks every provider for a value, in constructor
 * order, and passes them to newInstance, which calls the constructor directly. Because the
 * providers are queried on every get(), the providers supplied decide whether dependencies are
 * shared between controllers, not this class.
 */
package com.amazon.avod.sonarclientsdk.bootstrap;

import com.amazon.avod.http.HttpRequestBuilder;
import com.amazon.avod.http.PlaybackHttpRequestBuilder;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.sonarclientsdk.platform.BootstrapResponseParser;
import com.amazon.pvsonaractionservice.BootstrapResponse;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BootstrapController_Factory implements Factory<BootstrapController> {
  /**
   * Providers are stored as given without null checks, so a null provider fails only when get()
   * runs.
   */
  private final Provider<ServiceClient> httpServiceClientProvider;

  private final Provider<PlaybackHttpRequestBuilder<BootstrapResponse>> playbackHttpRequestBuilderProvider;

  private final Provider<HttpRequestBuilder<BootstrapResponse>> httpRequestBuilderProvider;

  private final Provider<BootstrapResponseParser> bootstrapResponseParserProvider;

  private final Provider<BootstrapSynchronizer> bootstrapSynchronizerProvider;

  public BootstrapController_Factory(
      Provider<ServiceClient> httpServiceClientProvider,
      Provider<PlaybackHttpRequestBuilder<BootstrapResponse>> playbackHttpRequestBuilderProvider,
      Provider<HttpRequestBuilder<BootstrapResponse>> httpRequestBuilderProvider,
      Provider<BootstrapResponseParser> bootstrapResponseParserProvider,
      Provider<BootstrapSynchronizer> bootstrapSynchronizerProvider) {
    this.httpServiceClientProvider = httpServiceClientProvider;
    this.playbackHttpRequestBuilderProvider = playbackHttpRequestBuilderProvider;
    this.httpRequestBuilderProvider = httpRequestBuilderProvider;
    this.bootstrapResponseParserProvider = bootstrapResponseParserProvider;
    this.bootstrapSynchronizerProvider = bootstrapSynchronizerProvider;
  }

  @Override
  public BootstrapController get() {
    // Each call pulls fresh values from all five providers, so the providers decide how often
    // controllers are built and with which dependencies.
    return newInstance(httpServiceClientProvider.get(), playbackHttpRequestBuilderProvider.get(), httpRequestBuilderProvider.get(), bootstrapResponseParserProvider.get(), bootstrapSynchronizerProvider.get());
  }

  /**
   * Static entry point that only wraps the five providers, the same as calling the constructor.
   */
  public static BootstrapController_Factory create(
      Provider<ServiceClient> httpServiceClientProvider,
      Provider<PlaybackHttpRequestBuilder<BootstrapResponse>> playbackHttpRequestBuilderProvider,
      Provider<HttpRequestBuilder<BootstrapResponse>> httpRequestBuilderProvider,
      Provider<BootstrapResponseParser> bootstrapResponseParserProvider,
      Provider<BootstrapSynchronizer> bootstrapSynchronizerProvider) {
    return new BootstrapController_Factory(httpServiceClientProvider, playbackHttpRequestBuilderProvider, httpRequestBuilderProvider, bootstrapResponseParserProvider, bootstrapSynchronizerProvider);
  }

  /**
   * Lets callers that already hold the dependencies build a controller without any providers.
   */
  public static BootstrapController newInstance(ServiceClient httpServiceClient,
      PlaybackHttpRequestBuilder<BootstrapResponse> playbackHttpRequestBuilder,
      HttpRequestBuilder<BootstrapResponse> httpRequestBuilder,
      BootstrapResponseParser bootstrapResponseParser,
      BootstrapSynchronizer bootstrapSynchronizer) {
    return new BootstrapController(httpServiceClient, playbackHttpRequestBuilder, httpRequestBuilder, bootstrapResponseParser, bootstrapSynchronizer);
  }
}
