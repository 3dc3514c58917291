/*
 * Builds FirstMatchVideoPresentationFactory for Dagger from two providers: one for the Sye factory
 * and one for the set of other factories. get() resolves both providers on every call and passes
 * the results to newInstance, which calls the constructor directly. This class caches nothing, so
 * each get() on it creates a new instance.
 */
package com.amazon.avod.media.playback;

import com.amazon.avod.playback.sye.SyeVideoPresentationFactory;

import dagger.internal.Factory;

import java.util.Set;

import javax.inject.Provider;

public final class FirstMatchVideoPresentationFactory_Factory
    implements Factory<FirstMatchVideoPresentationFactory> {
  private final Provider<SyeVideoPresentationFactory> syeVideoPresentationFactoryProvider;

  /**
   * Supplies the set that becomes mFactories. Its iteration order later decides which of several
   * capable factories is chosen.
   */
  private final Provider<Set<VideoPresentationFactory>> factoriesProvider;

  public FirstMatchVideoPresentationFactory_Factory(
      Provider<SyeVideoPresentationFactory> syeVideoPresentationFactoryProvider,
      Provider<Set<VideoPresentationFactory>> factoriesProvider) {
    this.syeVideoPresentationFactoryProvider = syeVideoPresentationFactoryProvider;
    this.factoriesProvider = factoriesProvider;
  }

  @Override
  public FirstMatchVideoPresentationFactory get() {
    // Resolves the Sye provider before the set provider, the same order as the constructor's
    // parameters.
    return newInstance(
        syeVideoPresentationFactoryProvider.get(), factoriesProvider.get());
  }

  public static FirstMatchVideoPresentationFactory_Factory create(
      Provider<SyeVideoPresentationFactory> syeVideoPresentationFactoryProvider,
      Provider<Set<VideoPresentationFactory>> factoriesProvider) {
    return new FirstMatchVideoPresentationFactory_Factory(syeVideoPresentationFactoryProvider, factoriesProvider);
  }

  /**
   * Static so a caller that already holds both dependencies can build the factory without
   * providers.
   */
  public static FirstMatchVideoPresentationFactory newInstance(
      SyeVideoPresentationFactory syeVideoPresentationFactory,
      Set<VideoPresentationFactory> factories) {
    return new FirstMatchVideoPresentationFactory(syeVideoPresentationFactory, factories);
  }
}
