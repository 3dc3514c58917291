/*
 * A Dagger Factory that holds six unresolved Providers and builds a SyeVideoPresentationFactory
 * from them. On each get() call it asks every provider for one value and passes all six, in a
 * fixed order, to the SyeVideoPresentationFactory constructor through newInstance. The static
 * create method wraps the provider constructor. The static newInstance lets a caller that already
 * holds resolved dependencies build the presentation factory without any providers. The class
 * keeps no state apart from the provider references, which are final and set once.
 */
package com.amazon.avod.playback.sye;

import android.content.Context;

import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.media.playback.reporting.aloysius.SyeAloysiusReporters;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.playback.session.PlaybackSessionFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each call to get() builds a new SyeVideoPresentationFactory. Whether its dependencies are shared
 * with earlier calls depends only on how each Provider scopes its value.
 */
public final class SyeVideoPresentationFactory_Factory implements Factory<SyeVideoPresentationFactory> {
  /**
   * Providers are stored unresolved, so no dependency is created while this factory is being
   * built. Each one is read only when get() runs.
   */
  private final Provider<SyeAloysiusReporters.Factory> reporterFactoryProvider;

  private final Provider<Context> contextProvider;

  private final Provider<EventReporterFactory> qosReporterFactoryProvider;

  private final Provider<AdvertisingIdCollector> advertisingIdCollectorProvider;

  private final Provider<MediaSystemSharedContext> sharedContextProvider;

  private final Provider<PlaybackSessionFactory> playbackSessionFactoryProvider;

  public SyeVideoPresentationFactory_Factory(
      Provider<SyeAloysiusReporters.Factory> reporterFactoryProvider,
      Provider<Context> contextProvider,
      Provider<EventReporterFactory> qosReporterFactoryProvider,
      Provider<AdvertisingIdCollector> advertisingIdCollectorProvider,
      Provider<MediaSystemSharedContext> sharedContextProvider,
      Provider<PlaybackSessionFactory> playbackSessionFactoryProvider) {
    // The constructor only stores the references and does no null checks. A null provider fails
    // later, at the first get() call.
    this.reporterFactoryProvider = reporterFactoryProvider;
    this.contextProvider = contextProvider;
    this.qosReporterFactoryProvider = qosReporterFactoryProvider;
    this.advertisingIdCollectorProvider = advertisingIdCollectorProvider;
    this.sharedContextProvider = sharedContextProvider;
    this.playbackSessionFactoryProvider = playbackSessionFactoryProvider;
  }

  @Override
  public SyeVideoPresentationFactory get() {
    // The arguments are resolved left to right in the same order as the newInstance parameters.
    // Reordering either side would pass a dependency into the wrong slot wherever two parameter
    // types happen to match.
    return newInstance(reporterFactoryProvider.get(), contextProvider.get(), qosReporterFactoryProvider.get(), advertisingIdCollectorProvider.get(), sharedContextProvider.get(), playbackSessionFactoryProvider.get());
  }

  /**
   * Static counterpart of the constructor. It is equivalent to calling new with the same six
   * providers.
   */
  public static SyeVideoPresentationFactory_Factory create(
      Provider<SyeAloysiusReporters.Factory> reporterFactoryProvider,
      Provider<Context> contextProvider,
      Provider<EventReporterFactory> qosReporterFactoryProvider,
      Provider<AdvertisingIdCollector> advertisingIdCollectorProvider,
      Provider<MediaSystemSharedContext> sharedContextProvider,
      Provider<PlaybackSessionFactory> playbackSessionFactoryProvider) {
    return new SyeVideoPresentationFactory_Factory(reporterFactoryProvider, contextProvider, qosReporterFactoryProvider, advertisingIdCollectorProvider, sharedContextProvider, playbackSessionFactoryProvider);
  }

  /**
   * Builds the presentation factory directly from already-resolved values. get() routes through
   * this method, so construction happens in exactly one place.
   */
  public static SyeVideoPresentationFactory newInstance(
      SyeAloysiusReporters.Factory reporterFactory, Context context,
      EventReporterFactory qosReporterFactory, AdvertisingIdCollector advertisingIdCollector,
      MediaSystemSharedContext sharedContext, PlaybackSessionFactory playbackSessionFactory) {
    return new SyeVideoPresentationFactory(reporterFactory, context, qosReporterFactory, advertisingIdCollector, sharedContext, playbackSessionFactory);
  }
}
