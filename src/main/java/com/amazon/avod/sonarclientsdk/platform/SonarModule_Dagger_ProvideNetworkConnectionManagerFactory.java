/*
 * Supplies a NetworkConnectionManager to Dagger by calling the module's
 * provideNetworkConnectionManager method each time get() runs. The factory needs no other
 * dependencies and keeps no instance.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.connectivity.NetworkConnectionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SonarModule_Dagger_ProvideNetworkConnectionManagerFactory implements Factory<NetworkConnectionManager> {
  private final SonarModule_Dagger module;

  public SonarModule_Dagger_ProvideNetworkConnectionManagerFactory(SonarModule_Dagger module) {
    this.module = module;
  }

  @Override
  public NetworkConnectionManager get() {
    return provideNetworkConnectionManager(module);
  }

  public static SonarModule_Dagger_ProvideNetworkConnectionManagerFactory create(
      SonarModule_Dagger module) {
    return new SonarModule_Dagger_ProvideNetworkConnectionManagerFactory(module);
  }

  public static NetworkConnectionManager provideNetworkConnectionManager(SonarModule_Dagger module) {
    // The null check turns a null from the module into a NullPointerException at creation time.
    return Preconditions.checkNotNullFromProvides(module.provideNetworkConnectionManager());
  }
}
