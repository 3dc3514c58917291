/*
 * Wraps the module's provideGatewayPing method as a Dagger Factory of TargetServerPing. get()
 * calls the module each time it runs and keeps no instance.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.monitor.active.ping.TargetServerPing;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SonarModule_Dagger_ProvideGatewayPingFactory implements Factory<TargetServerPing> {
  private final SonarModule_Dagger module;

  public SonarModule_Dagger_ProvideGatewayPingFactory(SonarModule_Dagger module) {
    this.module = module;
  }

  @Override
  public TargetServerPing get() {
    return provideGatewayPing(module);
  }

  public static SonarModule_Dagger_ProvideGatewayPingFactory create(SonarModule_Dagger module) {
    return new SonarModule_Dagger_ProvideGatewayPingFactory(module);
  }

  public static TargetServerPing provideGatewayPing(SonarModule_Dagger module) {
    // Turns a null from the module into a NullPointerException, so get() never returns null.
    return Preconditions.checkNotNullFromProvides(module.provideGatewayPing());
  }
}
