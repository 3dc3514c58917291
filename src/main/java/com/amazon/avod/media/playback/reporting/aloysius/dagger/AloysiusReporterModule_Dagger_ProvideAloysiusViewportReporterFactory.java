/*
 * Supplies the viewport reporter to the producer set. get resolves the queue and Context providers
 * and passes them to the static helper, which calls the module and throws NullPointerException on
 * null. The module caches its first viewport reporter, so later calls return that object and
 * ignore the values resolved here.
 */
package com.amazon.avod.media.playback.reporting.aloysius.dagger;

import android.content.Context;

import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AloysiusReporterModule_Dagger_ProvideAloysiusViewportReporterFactory implements Factory<MediaEventProducer> {
  private final AloysiusReporterModule_Dagger module;

  private final Provider<MediaEventQueue> mediaEventQueueProvider;

  private final Provider<Context> contextProvider;

  public AloysiusReporterModule_Dagger_ProvideAloysiusViewportReporterFactory(
      AloysiusReporterModule_Dagger module, Provider<MediaEventQueue> mediaEventQueueProvider,
      Provider<Context> contextProvider) {
    this.module = module;
    this.mediaEventQueueProvider = mediaEventQueueProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public MediaEventProducer get() {
    // Both providers are asked on each call, but after the first build only the cached reporter
    // comes back.
    return provideAloysiusViewportReporter(module, mediaEventQueueProvider.get(), contextProvider.get());
  }

  public static AloysiusReporterModule_Dagger_ProvideAloysiusViewportReporterFactory create(AloysiusReporterModule_Dagger module,
      Provider<MediaEventQueue> mediaEventQueueProvider, Provider<Context> contextProvider) {
    return new AloysiusReporterModule_Dagger_ProvideAloysiusViewportReporterFactory(module, mediaEventQueueProvider, contextProvider);
  }

  /**
   * Static, so it can be called without a factory instance. It adds only the null check to the
   * module call.
   */
  public static MediaEventProducer provideAloysiusViewportReporter(AloysiusReporterModule_Dagger module,
      MediaEventQueue mediaEventQueue, Context context) {
    return Preconditions.checkNotNullFromProvides(
        module.provideAloysiusViewportReporter(mediaEventQueue, context));
  }
}
