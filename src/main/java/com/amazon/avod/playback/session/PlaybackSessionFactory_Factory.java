/*
 * Dagger Factory binding for PlaybackSessionFactory that keeps one Provider for each of the
 * fourteen constructor dependencies. get() resolves ten of them immediately and passes four
 * through unresolved: the reporter, URL fetcher, ad plan factory and media event reporters
 * factory. PlaybackSessionFactory then resolves those four on each newPlaybackSession call. create
 * wraps the providers, and newInstance calls the constructor directly with already resolved
 * values.
 */
package com.amazon.avod.playback.session;

import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.media.ads.internal.AdPlanFactory;
import com.amazon.avod.media.ads.internal.AdUriProxy;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.QOSCommunicationService;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.qos.SmoothStreamingVideoPresentationEventReporter;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Creates {@link PlaybackSessionFactory} instances.
 */
public final class PlaybackSessionFactory_Factory implements Factory<PlaybackSessionFactory> {
  /**
   * Every dependency is stored as a Provider. Whether a provider is resolved or forwarded is
   * decided only in get().
   */
  private final Provider<MediaSystemSharedContext> sharedContextProvider;

  private final Provider<ContentSessionFactory> contentSessionFactoryProvider;

  private final Provider<MediaProfiler> profilerProvider;

  private final Provider<BaseDrmSystem> drmSystemProvider;

  private final Provider<VideoCacheManager> cacheManagerProvider;

  private final Provider<DownloadService> downloadServiceProvider;

  /**
   * Forwarded without calling get(), so a fresh lookup happens per session rather than once per
   * factory.
   */
  private final Provider<SmoothStreamingVideoPresentationEventReporter> reporterProvider;

  /**
   * Forwarded as a Provider, like the reporter provider.
   */
  private final Provider<ContentUrlFetcher> urlFetcherProvider;

  private final Provider<PlaybackSupportEvaluator> playbackEvaluatorProvider;

  private final Provider<RendererSchemeController> rendererSchemeControllerProvider;

  /**
   * Forwarded as a Provider and resolved later, while the session is being built.
   */
  private final Provider<AdPlanFactory> adPlanFactoryProvider;

  private final Provider<AdUriProxy> adUriProxyProvider;

  /**
   * Forwarded as a Provider. PlaybackSessionFactory calls get() on it twice per session.
   */
  private final Provider<PlaybackMediaEventReporters.Factory> playbackMediaEventReportersFactoryProvider;

  private final Provider<QOSCommunicationService> qosCommunicationServiceProvider;

  /**
   * Stores the providers without null checks. A null provider that get() resolves throws there,
   * and a null forwarded provider is caught by checkNotNull in the PlaybackSessionFactory
   * constructor.
   */
  public PlaybackSessionFactory_Factory(Provider<MediaSystemSharedContext> sharedContextProvider,
      Provider<ContentSessionFactory> contentSessionFactoryProvider,
      Provider<MediaProfiler> profilerProvider, Provider<BaseDrmSystem> drmSystemProvider,
      Provider<VideoCacheManager> cacheManagerProvider,
      Provider<DownloadService> downloadServiceProvider,
      Provider<SmoothStreamingVideoPresentationEventReporter> reporterProvider,
      Provider<ContentUrlFetcher> urlFetcherProvider,
      Provider<PlaybackSupportEvaluator> playbackEvaluatorProvider,
      Provider<RendererSchemeController> rendererSchemeControllerProvider,
      Provider<AdPlanFactory> adPlanFactoryProvider, Provider<AdUriProxy> adUriProxyProvider,
      Provider<PlaybackMediaEventReporters.Factory> playbackMediaEventReportersFactoryProvider,
      Provider<QOSCommunicationService> qosCommunicationServiceProvider) {
    this.sharedContextProvider = sharedContextProvider;
    this.contentSessionFactoryProvider = contentSessionFactoryProvider;
    this.profilerProvider = profilerProvider;
    this.drmSystemProvider = drmSystemProvider;
    this.cacheManagerProvider = cacheManagerProvider;
    this.downloadServiceProvider = downloadServiceProvider;
    this.reporterProvider = reporterProvider;
    this.urlFetcherProvider = urlFetcherProvider;
    this.playbackEvaluatorProvider = playbackEvaluatorProvider;
    this.rendererSchemeControllerProvider = rendererSchemeControllerProvider;
    this.adPlanFactoryProvider = adPlanFactoryProvider;
    this.adUriProxyProvider = adUriProxyProvider;
    this.playbackMediaEventReportersFactoryProvider = playbackMediaEventReportersFactoryProvider;
    this.qosCommunicationServiceProvider = qosCommunicationServiceProvider;
  }

  @Override
  public PlaybackSessionFactory get() {
    // Each call builds a new PlaybackSessionFactory with no caching here. The ten resolved
    // providers are queried in argument order, so any provider failure happens before
    // construction.
    return newInstance(sharedContextProvider.get(),
        contentSessionFactoryProvider.get(), profilerProvider.get(), drmSystemProvider.get(),
        cacheManagerProvider.get(), downloadServiceProvider.get(), reporterProvider, urlFetcherProvider,
        playbackEvaluatorProvider.get(), rendererSchemeControllerProvider.get(), adPlanFactoryProvider, adUriProxyProvider.get(), playbackMediaEventReportersFactoryProvider, qosCommunicationServiceProvider.get());
  }

  /**
   * Only wraps the providers; nothing is resolved until get() is called.
   */
  public static PlaybackSessionFactory_Factory create(
      Provider<MediaSystemSharedContext> sharedContextProvider,
      Provider<ContentSessionFactory> contentSessionFactoryProvider,
      Provider<MediaProfiler> profilerProvider, Provider<BaseDrmSystem> drmSystemProvider,
      Provider<VideoCacheManager> cacheManagerProvider,
      Provider<DownloadService> downloadServiceProvider,
      Provider<SmoothStreamingVideoPresentationEventReporter> reporterProvider,
      Provider<ContentUrlFetcher> urlFetcherProvider,
      Provider<PlaybackSupportEvaluator> playbackEvaluatorProvider,
      Provider<RendererSchemeController> rendererSchemeControllerProvider,
      Provider<AdPlanFactory> adPlanFactoryProvider, Provider<AdUriProxy> adUriProxyProvider,
      Provider<PlaybackMediaEventReporters.Factory> playbackMediaEventReportersFactoryProvider,
      Provider<QOSCommunicationService> qosCommunicationServiceProvider) {
    return new PlaybackSessionFactory_Factory(sharedContextProvider, contentSessionFactoryProvider,
        profilerProvider, drmSystemProvider, cacheManagerProvider, downloadServiceProvider,
        reporterProvider, urlFetcherProvider, playbackEvaluatorProvider,
        rendererSchemeControllerProvider, adPlanFactoryProvider, adUriProxyProvider,
        playbackMediaEventReportersFactoryProvider, qosCommunicationServiceProvider);
  }

  /**
   * Lets callers build the factory directly from resolved values. The four Provider-typed
   * parameters must still be providers, because the factory resolves them per session.
   */
  public static PlaybackSessionFactory newInstance(
      MediaSystemSharedContext sharedContext, ContentSessionFactory contentSessionFactory,
      MediaProfiler profiler, BaseDrmSystem drmSystem, VideoCacheManager cacheManager,
      DownloadService downloadService,
      Provider<SmoothStreamingVideoPresentationEventReporter> reporterProvider,
      Provider<ContentUrlFetcher> urlFetcherProvider, PlaybackSupportEvaluator playbackEvaluator,
      RendererSchemeController rendererSchemeController, Provider<AdPlanFactory> adPlanFactoryProvider,
      AdUriProxy adUriProxy, Provider<PlaybackMediaEventReporters.Factory> playbackMediaEventReportersFactoryProvider,
      QOSCommunicationService qosCommunicationService) {
    // Arguments are passed in the exact positional order of the PlaybackSessionFactory
    // constructor.
    return new PlaybackSessionFactory(sharedContext, contentSessionFactory, profiler, drmSystem, cacheManager, downloadService, reporterProvider, urlFetcherProvider, playbackEvaluator, rendererSchemeController, adPlanFactoryProvider, adUriProxy, playbackMediaEventReportersFactoryProvider, qosCommunicationService);
  }
}
