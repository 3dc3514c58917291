/*
 * Creates AVODContentUrlFetcher instances for a Dagger-style graph. It holds one Provider for each
 * argument of the fetcher's injected constructor. Each get() pulls a value from every provider and
 * hands them to newInstance, which calls that constructor. create() only wraps the four providers;
 * it builds no fetcher.
 */
package com.amazon.avod.media.service;

import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.QOSCommunicationService;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.mobileads.AdvertisingIdCollector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AVODContentUrlFetcher_Factory implements Factory<AVODContentUrlFetcher> {
  private final Provider<MediaProfiler> mediaProfilerProvider;

  private final Provider<PlaybackSupportEvaluator> supportEvaluatorProvider;

  private final Provider<AdvertisingIdCollector> advertisingIdCollectorProvider;

  private final Provider<QOSCommunicationService> qosCommunicationServiceProvider;

  public AVODContentUrlFetcher_Factory(
      Provider<MediaProfiler> mediaProfilerProvider,
      Provider<PlaybackSupportEvaluator> supportEvaluatorProvider,
      Provider<AdvertisingIdCollector> advertisingIdCollectorProvider,
      Provider<QOSCommunicationService> qosCommunicationServiceProvider) {
    this.mediaProfilerProvider = mediaProfilerProvider;
    this.supportEvaluatorProvider = supportEvaluatorProvider;
    this.advertisingIdCollectorProvider = advertisingIdCollectorProvider;
    this.qosCommunicationServiceProvider = qosCommunicationServiceProvider;
  }

  @Override
  public AVODContentUrlFetcher get() {
    // Every get() call builds a new fetcher, and through its constructor a new v1 and v2 service
    // client, taking a fresh value from each provider.
    return newInstance(
        mediaProfilerProvider.get(),
        supportEvaluatorProvider.get(),
        advertisingIdCollectorProvider.get(),
        qosCommunicationServiceProvider.get());
  }

  public static AVODContentUrlFetcher_Factory create(
      Provider<MediaProfiler> mediaProfilerProvider,
      Provider<PlaybackSupportEvaluator> supportEvaluatorProvider,
      Provider<AdvertisingIdCollector> advertisingIdCollectorProvider,
      Provider<QOSCommunicationService> qosCommunicationServiceProvider) {
    return new AVODContentUrlFetcher_Factory(
        mediaProfilerProvider,
        supportEvaluatorProvider,
        advertisingIdCollectorProvider,
        qosCommunicationServiceProvider);
  }

  public static AVODContentUrlFetcher newInstance(
      MediaProfiler mediaProfiler,
      PlaybackSupportEvaluator supportEvaluator,
      AdvertisingIdCollector advertisingIdCollector,
      QOSCommunicationService qosCommunicationService) {
    // The arguments go to the public four-argument constructor, which fills in config, reporting
    // and cache from their singletons.
    return new AVODContentUrlFetcher(
        mediaProfiler, supportEvaluator, advertisingIdCollector, qosCommunicationService);
  }
}
