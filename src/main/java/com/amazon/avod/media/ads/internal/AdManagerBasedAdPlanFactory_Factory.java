/*
 * Supplies AdManagerBasedAdPlanFactory instances to Dagger through the injected constructor. It
 * holds one Provider per constructor argument; get asks every provider for a value at call time
 * and passes the values, in constructor order, to newInstance. Nothing is cached here, so each get
 * call builds a new factory along with a new inner AdManagerBasedFactory.
 */
package com.amazon.avod.media.ads.internal;

import android.content.Context;

import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.playback.FirstMatchVideoPresentationFactory;
import com.amazon.avod.media.playback.QOSCommunicationService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdManagerBasedAdPlanFactory_Factory implements Factory<AdManagerBasedAdPlanFactory> {
  /**
   * One provider per constructor argument of AdManagerBasedAdPlanFactory, stored unchanged; none
   * is checked for null here.
   */
  private final Provider<MediaSystemSharedContext> sharedContextProvider;

  private final Provider<FirstMatchVideoPresentationFactory> videoPresentationFactoryProvider;

  private final Provider<AdUriProxy> adUriProxyProvider;

  private final Provider<DownloadService> downloadServiceProvider;

  private final Provider<QOSCommunicationService> qosCommunicationServiceProvider;

  private final Provider<MediaEventQueue> mediaEventQueueProvider;

  private final Provider<Context> contextProvider;

  public AdManagerBasedAdPlanFactory_Factory(
      Provider<MediaSystemSharedContext> sharedContextProvider,
      Provider<FirstMatchVideoPresentationFactory> videoPresentationFactoryProvider,
      Provider<AdUriProxy> adUriProxyProvider,
      Provider<DownloadService> downloadServiceProvider,
      Provider<QOSCommunicationService> qosCommunicationServiceProvider,
      Provider<MediaEventQueue> mediaEventQueueProvider,
      Provider<Context> contextProvider) {
    this.sharedContextProvider = sharedContextProvider;
    this.videoPresentationFactoryProvider = videoPresentationFactoryProvider;
    this.adUriProxyProvider = adUriProxyProvider;
    this.downloadServiceProvider = downloadServiceProvider;
    this.qosCommunicationServiceProvider = qosCommunicationServiceProvider;
    this.mediaEventQueueProvider = mediaEventQueueProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AdManagerBasedAdPlanFactory get() {
    return newInstance(sharedContextProvider.get(), videoPresentationFactoryProvider.get(), adUriProxyProvider.get(), downloadServiceProvider.get(), qosCommunicationServiceProvider.get(), mediaEventQueueProvider.get(), contextProvider.get());
  }

  /**
   * Static alternative to the constructor, taking the same seven providers in the same order.
   */
  public static AdManagerBasedAdPlanFactory_Factory create(Provider<MediaSystemSharedContext> sharedContextProvider, Provider<FirstMatchVideoPresentationFactory> videoPresentationFactoryProvider, Provider<AdUriProxy> adUriProxyProvider, Provider<DownloadService> downloadServiceProvider, Provider<QOSCommunicationService> qosCommunicationServiceProvider, Provider<MediaEventQueue> mediaEventQueueProvider, Provider<Context> contextProvider) {
    return new AdManagerBasedAdPlanFactory_Factory(sharedContextProvider, videoPresentationFactoryProvider, adUriProxyProvider, downloadServiceProvider, qosCommunicationServiceProvider, mediaEventQueueProvider, contextProvider);
  }

  /**
   * Builds directly from already resolved values without providers; the argument order must match
   * the injected constructor.
   */
  public static AdManagerBasedAdPlanFactory newInstance(MediaSystemSharedContext sharedContext, FirstMatchVideoPresentationFactory videoPresentationFactory, AdUriProxy adUriProxy, DownloadService downloadService, QOSCommunicationService qosCommunicationService, MediaEventQueue mediaEventQueue, Context context) {
    return new AdManagerBasedAdPlanFactory(sharedContext, videoPresentationFactory, adUriProxy, downloadService, qosCommunicationService, mediaEventQueue, context);
  }
}
