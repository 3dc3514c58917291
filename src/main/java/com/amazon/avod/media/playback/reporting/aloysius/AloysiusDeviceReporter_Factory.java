/*
 * Supplies AloysiusDeviceReporter instances to dependency injection, keeping one provider per
 * constructor argument. get() asks each provider for a value and passes the values in declaration
 * order to newInstance, which calls the injected public constructor. Each get() therefore builds a
 * new reporter, rereading package info and config. The static create() and newInstance() let
 * callers build the factory or a reporter without holding an instance.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import android.content.Context;

import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.purchase.AssociateTagProviderProxy;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AloysiusDeviceReporter_Factory implements Factory<AloysiusDeviceReporter> {
  /**
   * Providers are stored without null checks, so a null provider fails only when get() calls it.
   * Null values it yields are rejected by the reporter's constructor, except the SDK version,
   * which may be null.
   */
  private final Provider<MediaEventQueue> mediaEventQueueProvider;
  private final Provider<DeviceIdentity> deviceIdentityProvider;
  private final Provider<String> playerNameProvider;
  private final Provider<String> playerSdkVersionProvider;
  private final Provider<RendererSchemeController> rendererSchemeControllerProvider;
  private final Provider<Context> contextProvider;
  private final Provider<AssociateTagProviderProxy> associateTagProviderProxyProvider;

  public AloysiusDeviceReporter_Factory(
      Provider<MediaEventQueue> mediaEventQueueProvider,
      Provider<DeviceIdentity> deviceIdentityProvider,
      Provider<String> playerNameProvider,
      Provider<String> playerSdkVersionProvider,
      Provider<RendererSchemeController> rendererSchemeControllerProvider,
      Provider<Context> contextProvider,
      Provider<AssociateTagProviderProxy> associateTagProviderProxyProvider) {
    this.mediaEventQueueProvider = mediaEventQueueProvider;
    this.deviceIdentityProvider = deviceIdentityProvider;
    this.playerNameProvider = playerNameProvider;
    this.playerSdkVersionProvider = playerSdkVersionProvider;
    this.rendererSchemeControllerProvider = rendererSchemeControllerProvider;
    this.contextProvider = contextProvider;
    this.associateTagProviderProxyProvider = associateTagProviderProxyProvider;
  }

  @Override
  public AloysiusDeviceReporter get() {
    // Every provider is queried again on each call, so no value is cached between reporters.
    return newInstance(
        mediaEventQueueProvider.get(),
        deviceIdentityProvider.get(),
        playerNameProvider.get(),
        playerSdkVersionProvider.get(),
        rendererSchemeControllerProvider.get(),
        contextProvider.get(),
        associateTagProviderProxyProvider.get());
  }

  public static AloysiusDeviceReporter_Factory create(
      Provider<MediaEventQueue> mediaEventQueueProvider,
      Provider<DeviceIdentity> deviceIdentityProvider,
      Provider<String> playerNameProvider,
      Provider<String> playerSdkVersionProvider,
      Provider<RendererSchemeController> rendererSchemeControllerProvider,
      Provider<Context> contextProvider,
      Provider<AssociateTagProviderProxy> associateTagProviderProxyProvider) {
    return new AloysiusDeviceReporter_Factory(
        mediaEventQueueProvider,
        deviceIdentityProvider,
        playerNameProvider,
        playerSdkVersionProvider,
        rendererSchemeControllerProvider,
        contextProvider,
        associateTagProviderProxyProvider);
  }

  /**
   * Argument order must match the reporter's public constructor; player name and SDK version are
   * both strings, so swapping them would still compile but would feed the wrong value into version
   * selection.
   */
  public static AloysiusDeviceReporter newInstance(
      MediaEventQueue mediaEventQueue,
      DeviceIdentity deviceIdentity,
      String playerName,
      String playerSdkVersion,
      RendererSchemeController rendererSchemeController,
      Context context,
      AssociateTagProviderProxy associateTagProviderProxy) {
    return new AloysiusDeviceReporter(
        mediaEventQueue,
        deviceIdentity,
        playerName,
        playerSdkVersion,
        rendererSchemeController,
        context,
        associateTagProviderProxy);
  }
}
