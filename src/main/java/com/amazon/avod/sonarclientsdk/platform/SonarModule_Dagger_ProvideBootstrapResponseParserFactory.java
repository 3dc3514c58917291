/*
 * Adapts the module's provideBootstrapResponseParser method to Dagger's Factory interface: get()
 * delegates to the static helper, which calls the module and rejects a null result.
 */
package com.amazon.avod.sonarclientsdk.platform;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SonarModule_Dagger_ProvideBootstrapResponseParserFactory implements Factory<BootstrapResponseParser> {
  private final SonarModule_Dagger module;

  public SonarModule_Dagger_ProvideBootstrapResponseParserFactory(SonarModule_Dagger module) {
    this.module = module;
  }

  @Override
  public BootstrapResponseParser get() {
    return provideBootstrapResponseParser(module);
  }

  public static SonarModule_Dagger_ProvideBootstrapResponseParserFactory create(
      SonarModule_Dagger module) {
    return new SonarModule_Dagger_ProvideBootstrapResponseParserFactory(module);
  }

  public static BootstrapResponseParser provideBootstrapResponseParser(
      SonarModule_Dagger module) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so
    // callers of get() never receive null.
    return Preconditions.checkNotNullFromProvides(module.provideBootstrapResponseParser());
  }
}
