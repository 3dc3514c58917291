/*
 * Builds PlaybackMediaEventReporters.Factory instances from eight injected providers. get()
 * resolves seven providers and hands the periodic scheduler provider itself to the factory,
 * unresolved. create() and newInstance() are static entry points: create() wraps providers, and
 * newInstance() takes values that are already resolved.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import android.content.Context;

import com.amazon.avod.media.events.AloysiusBootstrapLoader;
import com.amazon.avod.media.events.MediaEventDispatcher;
import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.PeriodicMediaEventScheduler;
import com.amazon.avod.media.playback.support.RendererSchemeController;

import dagger.internal.Factory;

import java.util.Set;

import javax.inject.Provider;

/**
 * Each get() call builds a new Factory and asks every provider again. Whether the queue, context
 * and other objects are shared between factories depends on how those providers are scoped.
 */
public final class PlaybackMediaEventReporters_Factory_Factory implements Factory<PlaybackMediaEventReporters.Factory> {
  private final Provider<MediaEventQueue> eventQueueProvider;

  private final Provider<MediaEventDispatcher> mediaEventDispatcherProvider;

  /**
   * Kept as a provider all the way through, unlike the others. The Factory receives the provider
   * and decides when or how often to ask it for a scheduler.
   */
  private final Provider<PeriodicMediaEventScheduler> periodicSchedulerProvider;

  private final Provider<Set<MediaEventProducer>> producersProvider;

  private final Provider<AloysiusBootstrapLoader> aloysiusBootstrapLoaderProvider;

  private final Provider<Context> contextProvider;

  private final Provider<AloysiusDeviceReporter> aloysiusDeviceReporterProvider;

  private final Provider<RendererSchemeController> rendererSchemeControllerProvider;

  /**
   * Stores the providers without calling them. No dependency is resolved until get() runs.
   */
  public PlaybackMediaEventReporters_Factory_Factory(Provider<MediaEventQueue> eventQueueProvider,
      Provider<MediaEventDispatcher> mediaEventDispatcherProvider,
      Provider<PeriodicMediaEventScheduler> periodicSchedulerProvider,
      Provider<Set<MediaEventProducer>> producersProvider,
      Provider<AloysiusBootstrapLoader> aloysiusBootstrapLoaderProvider,
      Provider<Context> contextProvider,
      Provider<AloysiusDeviceReporter> aloysiusDeviceReporterProvider,
      Provider<RendererSchemeController> rendererSchemeControllerProvider) {
    this.eventQueueProvider = eventQueueProvider;
    this.mediaEventDispatcherProvider = mediaEventDispatcherProvider;
    this.periodicSchedulerProvider = periodicSchedulerProvider;
    this.producersProvider = producersProvider;
    this.aloysiusBootstrapLoaderProvider = aloysiusBootstrapLoaderProvider;
    this.contextProvider = contextProvider;
    this.aloysiusDeviceReporterProvider = aloysiusDeviceReporterProvider;
    this.rendererSchemeControllerProvider = rendererSchemeControllerProvider;
  }

  @Override
  public PlaybackMediaEventReporters.Factory get() {
    // The argument order must match newInstance exactly. The third argument is
    // periodicSchedulerProvider itself, not periodicSchedulerProvider.get().
    return newInstance(eventQueueProvider.get(), mediaEventDispatcherProvider.get(), periodicSchedulerProvider, producersProvider.get(), aloysiusBootstrapLoaderProvider.get(), contextProvider.get(), aloysiusDeviceReporterProvider.get(), rendererSchemeControllerProvider.get());
  }

  /**
   * Gives the same result as calling the constructor with the same providers.
   */
  public static PlaybackMediaEventReporters_Factory_Factory create(
      Provider<MediaEventQueue> eventQueueProvider,
      Provider<MediaEventDispatcher> mediaEventDispatcherProvider,
      Provider<PeriodicMediaEventScheduler> periodicSchedulerProvider,
      Provider<Set<MediaEventProducer>> producersProvider,
      Provider<AloysiusBootstrapLoader> aloysiusBootstrapLoaderProvider,
      Provider<Context> contextProvider,
      Provider<AloysiusDeviceReporter> aloysiusDeviceReporterProvider,
      Provider<RendererSchemeController> rendererSchemeControllerProvider) {
    return new PlaybackMediaEventReporters_Factory_Factory(eventQueueProvider, mediaEventDispatcherProvider, periodicSchedulerProvider, producersProvider, aloysiusBootstrapLoaderProvider, contextProvider, aloysiusDeviceReporterProvider, rendererSchemeControllerProvider);
  }

  /**
   * Builds the Factory directly from resolved values plus the scheduler provider, skipping the
   * other providers. get() delegates here, so any change to the Factory's constructor signature
   * must be matched in this call.
   */
  public static PlaybackMediaEventReporters.Factory newInstance(MediaEventQueue eventQueue,
      MediaEventDispatcher mediaEventDispatcher,
      Provider<PeriodicMediaEventScheduler> periodicSchedulerProvider,
      Set<MediaEventProducer> producers, AloysiusBootstrapLoader aloysiusBootstrapLoader,
      Context context, AloysiusDeviceReporter aloysiusDeviceReporter,
      RendererSchemeController rendererSchemeController) {
    return new PlaybackMediaEventReporters.Factory(eventQueue, mediaEventDispatcher, periodicSchedulerProvider, producers, aloysiusBootstrapLoader, context, aloysiusDeviceReporter, rendererSchemeController);
  }
}
