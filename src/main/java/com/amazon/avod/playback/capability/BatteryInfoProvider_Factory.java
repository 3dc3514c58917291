package com.amazon.avod.playback.capability;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that keeps a Context provider and builds a new BatteryInfoProvider on each get.
 */
public final class BatteryInfoProvider_Factory implements Factory<BatteryInfoProvider> {
  private final Provider<Context> contextProvider;

  public BatteryInfoProvider_Factory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BatteryInfoProvider get() {
    // The Context is fetched from the provider at each call, not at construction.
    return newInstance(contextProvider.get());
  }

  public static BatteryInfoProvider_Factory create(Provider<Context> contextProvider) {
    return new BatteryInfoProvider_Factory(contextProvider);
  }

  /**
   * Skips the provider; a null context fails in BatteryInfoProvider's constructor.
   */
  public static BatteryInfoProvider newInstance(Context context) {
    return new BatteryInfoProvider(context);
  }
}
