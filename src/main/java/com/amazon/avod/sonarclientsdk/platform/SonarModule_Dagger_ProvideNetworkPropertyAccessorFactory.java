/*
 * Exposes the module's provideNetworkPropertyAccessor method as a Dagger Factory. get() forwards
 * to the static helper, which calls the module with no arguments.
 */
package com.amazon.avod.sonarclientsdk.platform;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SonarModule_Dagger_ProvideNetworkPropertyAccessorFactory implements Factory<NetworkPropertyAccessor> {
  private final SonarModule_Dagger module;

  public SonarModule_Dagger_ProvideNetworkPropertyAccessorFactory(SonarModule_Dagger module) {
    this.module = module;
  }

  @Override
  public NetworkPropertyAccessor get() {
    return provideNetworkPropertyAccessor(module);
  }

  public static SonarModule_Dagger_ProvideNetworkPropertyAccessorFactory create(
      SonarModule_Dagger module) {
    return new SonarModule_Dagger_ProvideNetworkPropertyAccessorFactory(module);
  }

  public static NetworkPropertyAccessor provideNetworkPropertyAccessor(
      SonarModule_Dagger module) {
    // Rejects a null accessor with NullPointerException so that every consumer gets a non-null
    // value.
    return Preconditions.checkNotNullFromProvides(module.provideNetworkPropertyAccessor());
  }
}
