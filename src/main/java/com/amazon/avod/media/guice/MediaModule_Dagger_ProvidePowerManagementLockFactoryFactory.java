/*
 * Supplies a PowerManagementLockFactory to a Dagger graph. It takes an AndroidLockFactory from an
 * injected provider and passes it to the module's providePowerManagementLockFactory. The module
 * decides what is returned, and a null result throws NullPointerException through
 * checkNotNullFromProvides.
 */
package com.amazon.avod.media.guice;

import com.amazon.avod.media.framework.platform.power.AndroidLockFactory;
import com.amazon.avod.media.framework.platform.power.PowerManagementLockFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaModule_Dagger_ProvidePowerManagementLockFactoryFactory implements Factory<PowerManagementLockFactory> {
  private final MediaModule_Dagger module;

  private final Provider<AndroidLockFactory> factoryProvider;

  public MediaModule_Dagger_ProvidePowerManagementLockFactoryFactory(
      MediaModule_Dagger module, Provider<AndroidLockFactory> factoryProvider) {
    this.module = module;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public PowerManagementLockFactory get() {
    // The provider is asked on every get(), so whether the module receives the same
    // AndroidLockFactory each time depends on how that provider is scoped.
    return providePowerManagementLockFactory(module, factoryProvider.get());
  }

  public static MediaModule_Dagger_ProvidePowerManagementLockFactoryFactory create(
      MediaModule_Dagger module, Provider<AndroidLockFactory> factoryProvider) {
    return new MediaModule_Dagger_ProvidePowerManagementLockFactoryFactory(module, factoryProvider);
  }

  /**
   * Takes an already resolved AndroidLockFactory, so callers that hold one can skip the provider
   * altogether.
   */
  public static PowerManagementLockFactory providePowerManagementLockFactory(
      MediaModule_Dagger instance, AndroidLockFactory factory) {
    return Preconditions.checkNotNullFromProvides(instance.providePowerManagementLockFactory(factory));
  }
}
