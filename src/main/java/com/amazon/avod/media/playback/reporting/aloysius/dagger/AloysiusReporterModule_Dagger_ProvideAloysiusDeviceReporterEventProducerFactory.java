/*
 * Supplies the device reporter as a MediaEventProducer set entry. get resolves the queue, Context
 * and RendererSchemeController providers each time and passes the values to the static helper,
 * which calls the module and rejects null. The module routes this call through its cached
 * AloysiusDeviceReporter. Repeated calls on one module therefore return the same reporter, even
 * though the providers are asked again.
 */
package com.amazon.avod.media.playback.reporting.aloysius.dagger;

import android.content.Context;

import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.playback.support.RendererSchemeController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AloysiusReporterModule_Dagger_ProvideAloysiusDeviceReporterEventProducerFactory implements Factory<MediaEventProducer> {
  private final AloysiusReporterModule_Dagger module;

  private final Provider<MediaEventQueue> mediaEventQueueProvider;

  /**
   * This provider and the controller provider below are only stored here. Neither is resolved
   * until get runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<RendererSchemeController> rendererSchemeControllerProvider;

  public AloysiusReporterModule_Dagger_ProvideAloysiusDeviceReporterEventProducerFactory(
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
    // All three providers are called before the module sees their values, even on calls where the
    // module returns its cached reporter and ignores them.
    return provideAloysiusDeviceReporterEventProducer(module, mediaEventQueueProvider.get(), contextProvider.get(), rendererSchemeControllerProvider.get());
  }

  /**
   * Takes providers rather than values, so building the factory resolves no dependency.
   */
  public static AloysiusReporterModule_Dagger_ProvideAloysiusDeviceReporterEventProducerFactory create(AloysiusReporterModule_Dagger module,
      Provider<MediaEventQueue> mediaEventQueueProvider, Provider<Context> contextProvider,
      Provider<RendererSchemeController> rendererSchemeControllerProvider) {
    return new AloysiusReporterModule_Dagger_ProvideAloysiusDeviceReporterEventProducerFactory(module, mediaEventQueueProvider, contextProvider, rendererSchemeControllerProvider);
  }

  /**
   * Static, so it can be called without a factory instance. The null check is the only step beyond
   * the module call.
   */
  public static MediaEventProducer provideAloysiusDeviceReporterEventProducer(AloysiusReporterModule_Dagger module,
      MediaEventQueue mediaEventQueue, Context context, RendererSchemeController rendererSchemeController) {
    return Preconditions.checkNotNullFromProvides(
        module.provideAloysiusDeviceReporterEventProducer(mediaEventQueue, context, rendererSchemeController));
  }
}
