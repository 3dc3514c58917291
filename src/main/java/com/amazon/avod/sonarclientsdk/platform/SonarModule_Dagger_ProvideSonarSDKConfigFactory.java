/*
 * Supplies the Sonar SDK configuration by calling provideSonarSDKConfig on the held
 * SonarModule_Dagger. Both get and the static provideSonarSDKConfig route through that call, and a
 * null result is rejected by checkNotNullFromProvides with a NullPointerException.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for SonarConfigInterface: asks the module's provideSonarSDKConfig.
 */
public final class SonarModule_Dagger_ProvideSonarSDKConfigFactory implements Factory<SonarConfigInterface> {
  private final SonarModule_Dagger module;

  public SonarModule_Dagger_ProvideSonarSDKConfigFactory(SonarModule_Dagger module) {
    this.module = module;
  }

  @Override
  public SonarConfigInterface get() {
    return provideSonarSDKConfig(module);
  }

  public static SonarModule_Dagger_ProvideSonarSDKConfigFactory create(SonarModule_Dagger module) {
    return new SonarModule_Dagger_ProvideSonarSDKConfigFactory(module);
  }

  public static SonarConfigInterface provideSonarSDKConfig(SonarModule_Dagger module) {
    // Nothing is cached here, so every call asks the module again.
    return Preconditions.checkNotNullFromProvides(module.provideSonarSDKConfig());
  }
}
