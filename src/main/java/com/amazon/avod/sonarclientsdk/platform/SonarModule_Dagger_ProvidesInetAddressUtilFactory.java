/*
 * Supplies an InetAddressUtil by calling SonarModule_Dagger.providesInetAddressUtil. That method
 * needs no dependencies, so only the module is held, and a null result is rejected.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.platform.util.InetAddressUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for InetAddressUtil: asks the module's providesInetAddressUtil.
 */
public final class SonarModule_Dagger_ProvidesInetAddressUtilFactory implements Factory<InetAddressUtil> {
  private final SonarModule_Dagger module;

  public SonarModule_Dagger_ProvidesInetAddressUtilFactory(SonarModule_Dagger module) {
    this.module = module;
  }

  @Override
  public InetAddressUtil get() {
    // Each call asks the module again; any reuse of one instance is up to the module.
    return providesInetAddressUtil(module);
  }

  public static SonarModule_Dagger_ProvidesInetAddressUtilFactory create(SonarModule_Dagger module) {
    return new SonarModule_Dagger_ProvidesInetAddressUtilFactory(module);
  }

  public static InetAddressUtil providesInetAddressUtil(SonarModule_Dagger module) {
    // Throws NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(module.providesInetAddressUtil());
  }
}
