/*
 * Dagger Factory for AmazonVideoPlayerFactory that resolves the shared context and lock factory
 * providers on each get and passes them to the injected constructor, which builds the diagnostics
 * controller provider itself. create wraps the two providers, and newInstance builds the target
 * directly from resolved values.
 */
package com.amazon.avod.playback.session;

import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.platform.power.PowerManagementLockFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AmazonVideoPlayerFactory_Factory
    implements Factory<AmazonVideoPlayerFactory> {
  private final Provider<MediaSystemSharedContext> sharedContextProvider;

  private final Provider<PowerManagementLockFactory> lockFactoryProvider;

  public AmazonVideoPlayerFactory_Factory(
      Provider<MediaSystemSharedContext> sharedContextProvider,
      Provider<PowerManagementLockFactory> lockFactoryProvider) {
    this.sharedContextProvider = sharedContextProvider;
    this.lockFactoryProvider = lockFactoryProvider;
  }

  @Override
  public AmazonVideoPlayerFactory get() {
    // Each call resolves both providers, shared context first, and returns a new
    // AmazonVideoPlayerFactory; nothing is cached in this class.
    return newInstance(sharedContextProvider.get(), lockFactoryProvider.get());
  }

  public static AmazonVideoPlayerFactory_Factory create(
      Provider<MediaSystemSharedContext> sharedContextProvider,
      Provider<PowerManagementLockFactory> lockFactoryProvider) {
    return new AmazonVideoPlayerFactory_Factory(sharedContextProvider, lockFactoryProvider);
  }

  public static AmazonVideoPlayerFactory newInstance(
      MediaSystemSharedContext mediaSystemSharedContext, PowerManagementLockFactory lockFactory) {
    return new AmazonVideoPlayerFactory(mediaSystemSharedContext, lockFactory);
  }
}
