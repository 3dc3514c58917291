/*
 * Supplies a network reporter built from the queue provider's current value. Nothing is cached
 * here or in the module, so each get yields a new AloysiusNetworkReporter. The static helper
 * throws NullPointerException if the module returns null.
 */
package com.amazon.avod.media.playback.reporting.aloysius.dagger;

import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AloysiusReporterModule_Dagger_ProvideAloysiusNetworkReporterEventProducerFactory implements Factory<MediaEventProducer> {
  private final AloysiusReporterModule_Dagger module;

  /**
   * This is the only dependency the factory needs, because the module obtains its
   * NetworkConnectionManager through getInstance() itself.
   */
  private final Provider<MediaEventQueue> mediaEventQueueProvider;

  public AloysiusReporterModule_Dagger_ProvideAloysiusNetworkReporterEventProducerFactory(
      AloysiusReporterModule_Dagger module, Provider<MediaEventQueue> mediaEventQueueProvider) {
    this.module = module;
    this.mediaEventQueueProvider = mediaEventQueueProvider;
  }

  @Override
  public MediaEventProducer get() {
    // The queue is resolved on each call, and each resolved value goes into a newly built
    // reporter.
    return provideAloysiusNetworkReporterEventProducer(module, mediaEventQueueProvider.get());
  }

  public static AloysiusReporterModule_Dagger_ProvideAloysiusNetworkReporterEventProducerFactory create(AloysiusReporterModule_Dagger module,
      Provider<MediaEventQueue> mediaEventQueueProvider) {
    return new AloysiusReporterModule_Dagger_ProvideAloysiusNetworkReporterEventProducerFactory(module, mediaEventQueueProvider);
  }

  /**
   * Static, so it can be called without a factory. A null result from the module fails here rather
   * than later.
   */
  public static MediaEventProducer provideAloysiusNetworkReporterEventProducer(AloysiusReporterModule_Dagger module,
      MediaEventQueue mediaEventQueue) {
    return Preconditions.checkNotNullFromProvides(
        module.provideAloysiusNetworkReporterEventProducer(mediaEventQueue));
  }
}
