/*
 * Supplies SyeAloysiusReporters.Factory instances to Dagger injection from providers, one for each
 * Factory constructor parameter. get resolves each provider at call time and builds a new Factory
 * through newInstance. The periodic scheduler provider is the exception: it is handed over
 * unresolved, so a scheduler is fetched only when the Factory's create runs. The static create and
 * newInstance methods build the provider holder and the Factory directly, without going through
 * get.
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

public final class SyeAloysiusReporters_Factory_Factory implements Factory<SyeAloysiusReporters.Factory> {
  /**
   * Providers are stored rather than their values, so each get call asks every provider again.
   */
  private final Provider<MediaEventQueue> eventQueueProvider;

  private final Provider<MediaEventDispatcher> mediaEventDispatcherProvider;

  private final Provider<PeriodicMediaEventScheduler> periodicSchedulerProvider;

  private final Provider<Set<MediaEventProducer>> producersProvider;

  private final Provider<AloysiusBootstrapLoader> aloysiusBootstrapLoaderProvider;

  private final Provider<Context> contextProvider;

  private final Provider<AloysiusDeviceReporter> aloysiusDeviceReporterProvider;

  private final Provider<RendererSchemeController> rendererSchemeControllerProvider;

  public SyeAloysiusReporters_Factory_Factory(
      Provider<MediaEventQueue> eventQueueProvider,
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
  public SyeAloysiusReporters.Factory get() {
    // Each call builds a new Factory; whether the injected values are shared across calls depends
    // on the providers themselves.
    return newInstance(
        eventQueueProvider.get(), 
        mediaEventDispatcherProvider.get(), 
        periodicSchedulerProvider, 
        producersProvider.get(), 
        aloysiusBootstrapLoaderProvider.get(), 
        contextProvider.get(), 
        aloysiusDeviceReporterProvider.get(), 
        rendererSchemeControllerProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the same providers in the same order.
   */
  public static SyeAloysiusReporters_Factory_Factory create(
      Provider<MediaEventQueue> eventQueueProvider,
      Provider<MediaEventDispatcher> mediaEventDispatcherProvider,
      Provider<PeriodicMediaEventScheduler> periodicSchedulerProvider,
      Provider<Set<MediaEventProducer>> producersProvider,
      Provider<AloysiusBootstrapLoader> aloysiusBootstrapLoaderProvider,
      Provider<Context> contextProvider,
      Provider<AloysiusDeviceReporter> aloysiusDeviceReporterProvider,
      Provider<RendererSchemeController> rendererSchemeControllerProvider) {
    return new SyeAloysiusReporters_Factory_Factory(eventQueueProvider, mediaEventDispatcherProvider, periodicSchedulerProvider, producersProvider, aloysiusBootstrapLoaderProvider, contextProvider, aloysiusDeviceReporterProvider, rendererSchemeControllerProvider);
  }

  /**
   * Builds a Factory straight from resolved values, with the scheduler still passed as a Provider,
   * which the Factory constructor requires.
   */
  public static SyeAloysiusReporters.Factory newInstance(
      MediaEventQueue eventQueue,
      MediaEventDispatcher mediaEventDispatcher,
      Provider<PeriodicMediaEventScheduler> periodicSchedulerProvider,
      Set<MediaEventProducer> producers,
      AloysiusBootstrapLoader aloysiusBootstrapLoader,
      Context context,
      AloysiusDeviceReporter aloysiusDeviceReporter,
      RendererSchemeController rendererSchemeController) {
    return new SyeAloysiusReporters.Factory(eventQueue, mediaEventDispatcher, periodicSchedulerProvider, producers, aloysiusBootstrapLoader, context, aloysiusDeviceReporter, rendererSchemeController);
  }
}
