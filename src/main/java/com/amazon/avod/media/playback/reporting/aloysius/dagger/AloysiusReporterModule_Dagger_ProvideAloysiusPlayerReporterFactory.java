/*
 * Supplies the player reporter to the producer set. get resolves the queue, Context and
 * RendererSchemeController providers and passes them to the static helper, which calls the module
 * and throws if the result is null. The module keeps its first player reporter in a field and the
 * binding is @Singleton. After the first build, this factory's result therefore does not change
 * for a given module.
 */
package com.amazon.avod.media.playback.reporting.aloysius.dagger;

import android.content.Context;

import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.playback.support.RendererSchemeController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AloysiusReporterModule_Dagger_ProvideAloysiusPlayerReporterFactory implements Factory<MediaEventProducer> {
  private final AloysiusReporterModule_Dagger module;

  private final Provider<MediaEventQueue> mediaEventQueueProvider;

  private final Provider<Context> contextProvider;

  private final Provider<RendererSchemeController> rendererSchemeControllerProvider;

  public AloysiusReporterModule_Dagger_ProvideAloysiusPlayerReporterFactory(
      AloysiusReporterModule_Dagger module, Provider<MediaEventQueue> mediaEventQueueProvider,
      Provider<Context> contextProvider,
      Provider<RendererSchemeController> rendererSchemeControllerProvider) {
    this.module = module;
    this.mediaEventQueueProvider = mediaEventQueueProvider;
    this.contextProvider = contextProvider;
    this.rendererSchemeControllerProvider = rendererSchemeControllerProvider;
  }

  @Override
  public MediaEventProducer get() {
    // The providers are resolved even when the module is about to return its cached reporter, so
    // any work they do still happens on each call.
    return provideAloysiusPlayerReporter(module, mediaEventQueueProvider.get(), contextProvider.get(), rendererSchemeControllerProvider.get());
  }

  public static AloysiusReporterModule_Dagger_ProvideAloysiusPlayerReporterFactory create(AloysiusReporterModule_Dagger module,
      Provider<MediaEventQueue> mediaEventQueueProvider, Provider<Context> contextProvider,
      Provider<RendererSchemeController> rendererSchemeControllerProvider) {
    return new AloysiusReporterModule_Dagger_ProvideAloysiusPlayerReporterFactory(module, mediaEventQueueProvider, contextProvider, rendererSchemeControllerProvider);
  }

  /**
   * Static, so it can be called without a factory instance. The null check guards against the
   * module returning an empty cache field.
   */
  public static MediaEventProducer provideAloysiusPlayerReporter(AloysiusReporterModule_Dagger module,
      MediaEventQueue mediaEventQueue, Context context, RendererSchemeController rendererSchemeController) {
    return Preconditions.checkNotNullFromProvides(
        module.provideAloysiusPlayerReporter(mediaEventQueue, context, rendererSchemeController));
  }
}
