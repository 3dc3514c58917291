/*
 * Supplies a TroubleshootingResolver by calling SonarModule_Dagger.provideTroubleshootingResolver.
 * That method takes no dependencies, so the factory holds only the module, and the static method
 * checks the result for null.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.troubleshooting.TroubleshootingResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for TroubleshootingResolver: asks the module's provideTroubleshootingResolver.
 */
public final class SonarModule_Dagger_ProvideTroubleshootingResolverFactory implements Factory<TroubleshootingResolver> {
  private final SonarModule_Dagger module;

  public SonarModule_Dagger_ProvideTroubleshootingResolverFactory(SonarModule_Dagger module) {
    this.module = module;
  }

  @Override
  public TroubleshootingResolver get() {
    // Each call asks the module again; nothing is cached in this factory.
    return provideTroubleshootingResolver(module);
  }

  public static SonarModule_Dagger_ProvideTroubleshootingResolverFactory create(SonarModule_Dagger module) {
    return new SonarModule_Dagger_ProvideTroubleshootingResolverFactory(module);
  }

  public static TroubleshootingResolver provideTroubleshootingResolver(SonarModule_Dagger module) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(module.provideTroubleshootingResolver());
  }
}
