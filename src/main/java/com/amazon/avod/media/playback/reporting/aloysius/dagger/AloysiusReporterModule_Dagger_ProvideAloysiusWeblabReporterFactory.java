/*
 * Supplies a weblab reporter built from the current queue. Neither this factory nor the module
 * caches, so each get creates a new AloysiusWeblabReporter. The static helper throws
 * NullPointerException if the module returns null.
 */
package com.amazon.avod.media.playback.reporting.aloysius.dagger;

import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AloysiusReporterModule_Dagger_ProvideAloysiusWeblabReporterFactory implements Factory<MediaEventProducer> {
  private final AloysiusReporterModule_Dagger module;

  /**
   * The only dependency. It is stored as a provider so the queue is fetched when get runs, not
   * when the factory is built.
   */
  private final Provider<MediaEventQueue> mediaEventQueueProvider;

  public AloysiusReporterModule_Dagger_ProvideAloysiusWeblabReporterFactory(
      AloysiusReporterModule_Dagger module, Provider<MediaEventQueue> mediaEventQueueProvider) {
    this.module = module;
    this.mediaEventQueueProvider = mediaEventQueueProvider;
  }

  @Override
  public MediaEventProducer get() {
    // Each call resolves the queue and builds a separate reporter around it.
    return provideAloysiusWeblabReporter(module, mediaEventQueueProvider.get());
  }

  public static AloysiusReporterModule_Dagger_ProvideAloysiusWeblabReporterFactory create(AloysiusReporterModule_Dagger module,
      Provider<MediaEventQueue> mediaEventQueueProvider) {
    return new AloysiusReporterModule_Dagger_ProvideAloysiusWeblabReporterFactory(module, mediaEventQueueProvider);
  }

  /**
   * Static, so it can be called without a factory instance. A null module result fails here
   * instead of entering the set.
   */
  public static MediaEventProducer provideAloysiusWeblabReporter(AloysiusReporterModule_Dagger module,
      MediaEventQueue mediaEventQueue) {
    return Preconditions.checkNotNullFromProvides(
        module.provideAloysiusWeblabReporter(mediaEventQueue));
  }
}
