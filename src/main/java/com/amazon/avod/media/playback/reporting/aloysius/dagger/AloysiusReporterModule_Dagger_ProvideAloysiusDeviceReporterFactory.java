/*
 * Supplies AloysiusDeviceReporter under its own type, for code that injects the reporter directly
 * instead of through the producer set. The factory holds the module and three providers. get
 * resolves the providers and passes them to the static helper, which calls
 * provideAloysiusDeviceReporter and throws if the result is null. Because that module method
 * caches its first reporter, this factory and the producer-set factory yield the same object from
 * one module.
 */
package com.amazon.avod.media.playback.reporting.aloysius.dagger;

import android.content.Context;

import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDeviceReporter;
import com.amazon.avod.media.playback.support.RendererSchemeController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AloysiusReporterModule_Dagger_ProvideAloysiusDeviceReporterFactory implements Factory<AloysiusDeviceReporter> {
  private final AloysiusReporterModule_Dagger module;

  private final Provider<MediaEventQueue> mediaEventQueueProvider;

  private final Provider<Context> contextProvider;

  private final Provider<RendererSchemeController> rendererSchemeControllerProvider;

  public AloysiusReporterModule_Dagger_ProvideAloysiusDeviceReporterFactory(
      AloysiusReporterModule_Dagger module, Provider<MediaEventQueue> mediaEventQueueProvider,
      Provider<Context> contextProvider,
      Provider<RendererSchemeController> rendererSchemeControllerProvider) {
    this.module = module;
    this.mediaEventQueueProvider = mediaEventQueueProvider;
    this.contextProvider = contextProvider;
    this.rendererSchemeControllerProvider = rendererSchemeControllerProvider;
  }

  @Override
  public AloysiusDeviceReporter get() {
    // Resolving the providers on each call does not change which object is returned: after the
    // first build, the module returns its stored reporter.
    return provideAloysiusDeviceReporter(module, mediaEventQueueProvider.get(), contextProvider.get(), rendererSchemeControllerProvider.get());
  }

  public static AloysiusReporterModule_Dagger_ProvideAloysiusDeviceReporterFactory create(AloysiusReporterModule_Dagger module,
      Provider<MediaEventQueue> mediaEventQueueProvider, Provider<Context> contextProvider,
      Provider<RendererSchemeController> rendererSchemeControllerProvider) {
    return new AloysiusReporterModule_Dagger_ProvideAloysiusDeviceReporterFactory(module, mediaEventQueueProvider, contextProvider, rendererSchemeControllerProvider);
  }

  /**
   * Returns the concrete AloysiusDeviceReporter type, whereas the other factories in this package
   * all return MediaEventProducer.
   */
  public static AloysiusDeviceReporter provideAloysiusDeviceReporter(AloysiusReporterModule_Dagger module,
      MediaEventQueue mediaEventQueue, Context context, RendererSchemeController rendererSchemeController) {
    return Preconditions.checkNotNullFromProvides(
        module.provideAloysiusDeviceReporter(mediaEventQueue, context, rendererSchemeController));
  }
}
