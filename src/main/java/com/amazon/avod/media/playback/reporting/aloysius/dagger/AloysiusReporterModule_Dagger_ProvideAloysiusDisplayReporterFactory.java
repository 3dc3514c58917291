/*
 * Supplies a display reporter by calling the module's unscoped provider. get resolves the queue
 * and Context providers and passes both to the static helper, which calls the module and throws
 * NullPointerException on a null result. Neither this factory nor the module caches, so each get
 * builds a new AloysiusDisplayReporter.
 */
package com.amazon.avod.media.playback.reporting.aloysius.dagger;

import android.content.Context;

import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AloysiusReporterModule_Dagger_ProvideAloysiusDisplayReporterFactory implements Factory<MediaEventProducer> {
  private final AloysiusReporterModule_Dagger module;

  private final Provider<MediaEventQueue> mediaEventQueueProvider;

  private final Provider<Context> contextProvider;

  public AloysiusReporterModule_Dagger_ProvideAloysiusDisplayReporterFactory(
      AloysiusReporterModule_Dagger module, Provider<MediaEventQueue> mediaEventQueueProvider,
      Provider<Context> contextProvider) {
    this.module = module;
    this.mediaEventQueueProvider = mediaEventQueueProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public MediaEventProducer get() {
    // Two calls give two distinct reporters, each tied to whatever queue and Context the providers
    // return at that moment.
    return provideAloysiusDisplayReporter(module, mediaEventQueueProvider.get(), contextProvider.get());
  }

  public static AloysiusReporterModule_Dagger_ProvideAloysiusDisplayReporterFactory create(AloysiusReporterModule_Dagger module,
      Provider<MediaEventQueue> mediaEventQueueProvider, Provider<Context> contextProvider) {
    return new AloysiusReporterModule_Dagger_ProvideAloysiusDisplayReporterFactory(module, mediaEventQueueProvider, contextProvider);
  }

  /**
   * Static, so the null check can be applied without a factory instance.
   */
  public static MediaEventProducer provideAloysiusDisplayReporter(AloysiusReporterModule_Dagger module,
      MediaEventQueue mediaEventQueue, Context context) {
    return Preconditions.checkNotNullFromProvides(
        module.provideAloysiusDisplayReporter(mediaEventQueue, context));
  }
}
