/*
 * Builds DrmSystemImpl for dependency injection. The instance factory holds one Provider per
 * constructor argument, and on each get it pulls a value from every provider and passes them to
 * newInstance. The static create wraps six providers in such a factory, while newInstance skips
 * providers and calls the constructor directly with ready values. Every method keeps the argument
 * order of the DrmSystemImpl constructor.
 */
package com.amazon.avod.drm.playready;

import com.amazon.avod.drm.widevine.WidevineLicensingService;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.media.playback.support.RendererSchemeController;

import dagger.internal.Factory;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

/**
 * Builds a DrmSystemImpl from providers. This factory does no caching, so every get() constructs
 * a new system; the component scopes it.
 */
public final class DrmSystemImpl_Factory implements Factory<DrmSystemImpl> {
  /**
   * Providers are stored, not resolved, so nothing is fetched until get is called. No null checks
   * are made here, so a null provider fails only when get runs.
   */
  private final Provider<RendererSchemeController> rendererSchemeControllerProvider;

  private final Provider<EventReporterFactory> eventReporterFactoryProvider;

  private final Provider<ExecutorService> executorServiceProvider;

  private final Provider<PlayReadyLicensingService> playReadyLicensingServiceProvider;

  private final Provider<WidevineLicensingService> widevineLicensingServiceProvider;

  private final Provider<MediaProfiler> mediaProfilerProvider;

  public DrmSystemImpl_Factory(
      Provider<RendererSchemeController> rendererSchemeControllerProvider,
      Provider<EventReporterFactory> eventReporterFactoryProvider,
      Provider<ExecutorService> executorServiceProvider,
      Provider<PlayReadyLicensingService> playReadyLicensingServiceProvider,
      Provider<WidevineLicensingService> widevineLicensingServiceProvider,
      Provider<MediaProfiler> mediaProfilerProvider) {
    this.rendererSchemeControllerProvider = rendererSchemeControllerProvider;
    this.eventReporterFactoryProvider = eventReporterFactoryProvider;
    this.executorServiceProvider = executorServiceProvider;
    this.playReadyLicensingServiceProvider = playReadyLicensingServiceProvider;
    this.widevineLicensingServiceProvider = widevineLicensingServiceProvider;
    this.mediaProfilerProvider = mediaProfilerProvider;
  }

  @Override
  public DrmSystemImpl get() {
    // Every call asks each provider again, so whether the six dependencies are shared between
    // systems depends on the providers themselves. A failure in any provider propagates, and no
    // system is built.
    return newInstance(rendererSchemeControllerProvider.get(), eventReporterFactoryProvider.get(),
        executorServiceProvider.get(), playReadyLicensingServiceProvider.get(),
        widevineLicensingServiceProvider.get(), mediaProfilerProvider.get());
  }

  public static DrmSystemImpl_Factory create(
      Provider<RendererSchemeController> rendererSchemeControllerProvider,
      Provider<EventReporterFactory> eventReporterFactoryProvider,
      Provider<ExecutorService> executorServiceProvider,
      Provider<PlayReadyLicensingService> playReadyLicensingServiceProvider,
      Provider<WidevineLicensingService> widevineLicensingServiceProvider,
      Provider<MediaProfiler> mediaProfilerProvider) {
    // Does the same as calling the constructor with the six providers.
    return new DrmSystemImpl_Factory(rendererSchemeControllerProvider, eventReporterFactoryProvider,
        executorServiceProvider, playReadyLicensingServiceProvider, widevineLicensingServiceProvider,
        mediaProfilerProvider);
  }

  public static DrmSystemImpl newInstance(RendererSchemeController rendererSchemeController,
      EventReporterFactory eventReporterFactory, ExecutorService executorService,
      PlayReadyLicensingService playReadyLicensingService,
      WidevineLicensingService widevineLicensingService, MediaProfiler mediaProfiler) {
    // The DrmSystemImpl constructor rejects any null argument with a NullPointerException and
    // registers the Widevine service as a reset observer, so both happen on every call.
    return new DrmSystemImpl(rendererSchemeController, eventReporterFactory, executorService,
        playReadyLicensingService, widevineLicensingService, mediaProfiler);
  }
}
