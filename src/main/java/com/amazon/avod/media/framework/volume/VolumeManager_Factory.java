/*
 * Supplies VolumeManager instances to Dagger. Each get() call fetches a Context from the provider
 * and passes it to the constructor that looks up the AudioManager itself, so every call yields a
 * new manager.
 */
package com.amazon.avod.media.framework.volume;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VolumeManager_Factory implements Factory<VolumeManager> {
  private final Provider<Context> contextProvider;

  public VolumeManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VolumeManager get() {
    return newInstance(contextProvider.get());
  }

  public static VolumeManager_Factory create(Provider<Context> contextProvider) {
    return new VolumeManager_Factory(contextProvider);
  }

  /**
   * Builds a manager straight from a given Context without going through a provider.
   */
  public static VolumeManager newInstance(Context context) {
    return new VolumeManager(context);
  }
}
