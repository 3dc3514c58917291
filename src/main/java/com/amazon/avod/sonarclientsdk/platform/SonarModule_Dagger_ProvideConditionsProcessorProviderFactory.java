/*
 * Exposes the module's provideConditionsProcessorProvider method as a Dagger Factory. get() takes
 * no dependencies and calls the module through the static helper each time it runs.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.condition.ConditionsProcessorProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SonarModule_Dagger_ProvideConditionsProcessorProviderFactory implements Factory<ConditionsProcessorProvider> {
  private final SonarModule_Dagger module;

  public SonarModule_Dagger_ProvideConditionsProcessorProviderFactory(
      SonarModule_Dagger module) {
    this.module = module;
  }

  @Override
  public ConditionsProcessorProvider get() {
    return provideConditionsProcessorProvider(module);
  }

  public static SonarModule_Dagger_ProvideConditionsProcessorProviderFactory create(
      SonarModule_Dagger module) {
    return new SonarModule_Dagger_ProvideConditionsProcessorProviderFactory(module);
  }

  public static ConditionsProcessorProvider provideConditionsProcessorProvider(
      SonarModule_Dagger module) {
    // A null return from the module fails fast with NullPointerException instead of spreading into
    // the object graph.
    return Preconditions.checkNotNullFromProvides(module.provideConditionsProcessorProvider());
  }
}
