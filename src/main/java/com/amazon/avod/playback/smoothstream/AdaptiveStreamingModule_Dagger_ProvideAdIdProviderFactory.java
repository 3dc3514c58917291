/*
 * Exposes the module's advertising-id method as a Factory; get() and the static helper both route
 * through the module, and a null result is rejected.
 */
package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.mobileads.AdvertisingIdCollector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AdaptiveStreamingModule_Dagger_ProvideAdIdProviderFactory implements Factory<AdvertisingIdCollector> {
  private final AdaptiveStreamingModule_Dagger module;

  public AdaptiveStreamingModule_Dagger_ProvideAdIdProviderFactory(
      AdaptiveStreamingModule_Dagger module) {
    this.module = module;
  }

  @Override
  public AdvertisingIdCollector get() {
    return provideAdIdProvider(module);
  }

  public static AdaptiveStreamingModule_Dagger_ProvideAdIdProviderFactory create(
      AdaptiveStreamingModule_Dagger module) {
    return new AdaptiveStreamingModule_Dagger_ProvideAdIdProviderFactory(module);
  }

  public static AdvertisingIdCollector provideAdIdProvider(AdaptiveStreamingModule_Dagger instance) {
    // checkNotNullFromProvides throws if the module method returns null, because the binding is
    // not marked nullable.
    return Preconditions.checkNotNullFromProvides(instance.provideAdIdProvider());
  }
}
