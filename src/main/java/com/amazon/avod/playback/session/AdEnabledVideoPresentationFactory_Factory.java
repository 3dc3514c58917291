/*
 * Dagger Factory for AdEnabledVideoPresentationFactory that holds one Provider for each parameter
 * of the injected constructor. On get, five providers are resolved to values. The ad-enabled
 * player, ad plan factory and volume manager providers are passed through unresolved, so the
 * presentation factory can call them later for each presentation. create builds this factory from
 * providers, and newInstance builds the target directly from values.
 */
package com.amazon.avod.playback.session;

import com.amazon.avod.media.ads.internal.AdEnabledVideoPlayer;
import com.amazon.avod.media.ads.internal.AdPlanFactory;
import com.amazon.avod.media.ads.internal.AdUriProxy;
import com.amazon.avod.media.framework.volume.VolumeManager;
import com.amazon.avod.mobileads.AdvertisingIdCollector;

import dagger.internal.Factory;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

public final class AdEnabledVideoPresentationFactory_Factory
    implements Factory<AdEnabledVideoPresentationFactory> {
  /**
   * Providers are only stored here and are not called until get, so building this factory resolves
   * nothing.
   */
  private final Provider<PlaybackSessionFactory> playbackSessionFactoryProvider;

  private final Provider<AmazonVideoPlayerFactory> amazonVideoPlayerFactoryProvider;

  private final Provider<AdEnabledVideoPlayer> adEnabledVideoPlayerProvider;

  private final Provider<AdPlanFactory> adPlanFactoryProvider;

  private final Provider<VolumeManager> volumeManagerProvider;

  private final Provider<AdvertisingIdCollector> advertisingIdCollectorProvider;

  private final Provider<ExecutorService> executorProvider;

  private final Provider<AdUriProxy> adUriProxyProvider;

  /**
   * No null checks here. A null provider among the five resolved ones fails when get calls it. A
   * null pass-through provider, such as adPlanFactoryProvider, fails inside the target
   * constructor's checkNotNull with a NullPointerException named "adPlanFactoryProvider".
   */
  public AdEnabledVideoPresentationFactory_Factory(
      Provider<PlaybackSessionFactory> playbackSessionFactoryProvider,
      Provider<AmazonVideoPlayerFactory> amazonVideoPlayerFactoryProvider,
      Provider<AdEnabledVideoPlayer> adEnabledVideoPlayerProvider,
      Provider<AdPlanFactory> adPlanFactoryProvider,
      Provider<VolumeManager> volumeManagerProvider,
      Provider<AdvertisingIdCollector> advertisingIdCollectorProvider,
      Provider<ExecutorService> executorProvider,
      Provider<AdUriProxy> adUriProxyProvider) {
    this.playbackSessionFactoryProvider = playbackSessionFactoryProvider;
    this.amazonVideoPlayerFactoryProvider = amazonVideoPlayerFactoryProvider;
    this.adEnabledVideoPlayerProvider = adEnabledVideoPlayerProvider;
    this.adPlanFactoryProvider = adPlanFactoryProvider;
    this.volumeManagerProvider = volumeManagerProvider;
    this.advertisingIdCollectorProvider = advertisingIdCollectorProvider;
    this.executorProvider = executorProvider;
    this.adUriProxyProvider = adUriProxyProvider;
  }

  /**
   * Every call resolves the providers again and builds a new AdEnabledVideoPresentationFactory;
   * nothing is cached in this class.
   */
  @Override
  public AdEnabledVideoPresentationFactory get() {
    return newInstance(
        playbackSessionFactoryProvider.get(),
        amazonVideoPlayerFactoryProvider.get(),
        adEnabledVideoPlayerProvider,
        adPlanFactoryProvider,
        volumeManagerProvider,
        advertisingIdCollectorProvider.get(),
        executorProvider.get(),
        adUriProxyProvider.get());
  }

  /**
   * Same as calling the constructor; gives callers a static entry point with identical arguments.
   */
  public static AdEnabledVideoPresentationFactory_Factory create(
      Provider<PlaybackSessionFactory> playbackSessionFactoryProvider,
      Provider<AmazonVideoPlayerFactory> amazonVideoPlayerFactoryProvider,
      Provider<AdEnabledVideoPlayer> adEnabledVideoPlayerProvider,
      Provider<AdPlanFactory> adPlanFactoryProvider,
      Provider<VolumeManager> volumeManagerProvider,
      Provider<AdvertisingIdCollector> advertisingIdCollectorProvider,
      Provider<ExecutorService> executorProvider,
      Provider<AdUriProxy> adUriProxyProvider) {
    return new AdEnabledVideoPresentationFactory_Factory(
        playbackSessionFactoryProvider,
        amazonVideoPlayerFactoryProvider,
        adEnabledVideoPlayerProvider,
        adPlanFactoryProvider,
        volumeManagerProvider,
        advertisingIdCollectorProvider,
        executorProvider,
        adUriProxyProvider);
  }

  /**
   * Calls the public injected constructor, so the six remaining dependencies come from its
   * getInstance singletons and freshly created objects rather than from these arguments.
   */
  public static AdEnabledVideoPresentationFactory newInstance(
      PlaybackSessionFactory playbackSessionFactory,
      AmazonVideoPlayerFactory amazonVideoPlayerFactory,
      Provider<AdEnabledVideoPlayer> adEnabledVideoPlayerProvider,
      Provider<AdPlanFactory> adPlanFactoryProvider,
      Provider<VolumeManager> volumeManagerProvider,
      AdvertisingIdCollector advertisingIdCollectorProvider,
      ExecutorService executor,
      AdUriProxy adUriProxy) {
    return new AdEnabledVideoPresentationFactory(
        playbackSessionFactory,
        amazonVideoPlayerFactory,
        adEnabledVideoPlayerProvider,
        adPlanFactoryProvider,
        volumeManagerProvider,
        advertisingIdCollectorProvider,
        executor,
        adUriProxy);
  }
}
