/*
 * Dagger Factory that builds a PlaybackDownloadExecutorFactory from six providers, one per
 * constructor argument. The constructor and create only store the providers. get asks each
 * provider for a value at that moment and passes the values in constructor order to newInstance,
 * which calls the constructor. So each get returns a new PlaybackDownloadExecutorFactory, and
 * whether its collaborators are shared depends on what the providers return.
 */
package com.amazon.avod.download;

import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaybackDownloadExecutorFactory_Factory implements Factory<PlaybackDownloadExecutorFactory> {
  /**
   * Providers are held rather than values, so nothing is resolved until get runs.
   */
  private final Provider<BaseDrmSystem> drmSystemProvider;

  private final Provider<ContentStore> contentStoreProvider;

  private final Provider<ContentSessionFactory> sessionFactoryProvider;

  private final Provider<QoSEventManagerFactory> qosEventManagerFactoryProvider;

  private final Provider<ContentUrlFetcher> urlFetcherProvider;

  private final Provider<RendererSchemeController> rendererSchemeControllerProvider;

  public PlaybackDownloadExecutorFactory_Factory(
      Provider<BaseDrmSystem> drmSystemProvider,
      Provider<ContentStore> contentStoreProvider,
      Provider<ContentSessionFactory> sessionFactoryProvider,
      Provider<QoSEventManagerFactory> qosEventManagerFactoryProvider,
      Provider<ContentUrlFetcher> urlFetcherProvider,
      Provider<RendererSchemeController> rendererSchemeControllerProvider) {  
    this.drmSystemProvider = drmSystemProvider;
    this.contentStoreProvider = contentStoreProvider;
    this.sessionFactoryProvider = sessionFactoryProvider;
    this.qosEventManagerFactoryProvider = qosEventManagerFactoryProvider;
    this.urlFetcherProvider = urlFetcherProvider;
    this.rendererSchemeControllerProvider = rendererSchemeControllerProvider;
  }

  @Override 
  public PlaybackDownloadExecutorFactory get() {  
    // All six providers are queried afresh on every call and nothing is cached here.
    return newInstance(drmSystemProvider.get(), contentStoreProvider.get(), sessionFactoryProvider.get(), qosEventManagerFactoryProvider.get(), urlFetcherProvider.get(), rendererSchemeControllerProvider.get());
  }

  public static PlaybackDownloadExecutorFactory_Factory create(
      Provider<BaseDrmSystem> drmSystemProvider,
      Provider<ContentStore> contentStoreProvider,
      Provider<ContentSessionFactory> sessionFactoryProvider,
      Provider<QoSEventManagerFactory> qosEventManagerFactoryProvider,
      Provider<ContentUrlFetcher> urlFetcherProvider,
      Provider<RendererSchemeController> rendererSchemeControllerProvider) {  
    // Static equivalent of the constructor; the providers are not checked for null.
    return new PlaybackDownloadExecutorFactory_Factory(drmSystemProvider, contentStoreProvider, sessionFactoryProvider, qosEventManagerFactoryProvider, urlFetcherProvider, rendererSchemeControllerProvider);
  }

  /**
   * Lets code that already holds the six values build the factory without any providers.
   */
  public static PlaybackDownloadExecutorFactory newInstance(
      BaseDrmSystem baseDrmSystem,
      ContentStore contentStore,
      ContentSessionFactory contentSessionFactory,
      QoSEventManagerFactory qosEventManagerFactory,
      ContentUrlFetcher contentUrlFetcher,
      RendererSchemeController rendererSchemeController) {  
    return new PlaybackDownloadExecutorFactory(baseDrmSystem, contentStore, contentSessionFactory, qosEventManagerFactory, contentUrlFetcher, rendererSchemeController);
  }
}
