/*
 * Supplies AdPlanFactory by taking an AdManagerBasedAdPlanFactory from its Provider on each get.
 * It passes that factory through the module method, which returns it unchanged as the interface
 * type.
 */
package com.amazon.avod.media.ads.internal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdEnabledVideoModule_Dagger_ProvideAdPlanFactoryFactory implements Factory<AdPlanFactory> {
  private final AdEnabledVideoModule_Dagger module;

  /**
   * Kept as a Provider, so the concrete factory is obtained only when get runs, not when this
   * factory is constructed.
   */
  private final Provider<AdManagerBasedAdPlanFactory> adManagerBasedAdPlanFactoryProvider;

  public AdEnabledVideoModule_Dagger_ProvideAdPlanFactoryFactory(AdEnabledVideoModule_Dagger module,
      Provider<AdManagerBasedAdPlanFactory> adManagerBasedAdPlanFactoryProvider) {
    this.module = module;
    this.adManagerBasedAdPlanFactoryProvider = adManagerBasedAdPlanFactoryProvider;
  }

  @Override
  public AdPlanFactory get() {
    return provideAdPlanFactory(module, adManagerBasedAdPlanFactoryProvider.get());
  }

  public static AdEnabledVideoModule_Dagger_ProvideAdPlanFactoryFactory create(
      AdEnabledVideoModule_Dagger module,
      Provider<AdManagerBasedAdPlanFactory> adManagerBasedAdPlanFactoryProvider) {
    return new AdEnabledVideoModule_Dagger_ProvideAdPlanFactoryFactory(module, adManagerBasedAdPlanFactoryProvider);
  }

  public static AdPlanFactory provideAdPlanFactory(AdEnabledVideoModule_Dagger instance,
      AdManagerBasedAdPlanFactory adManagerBasedAdPlanFactory) {
    // checkNotNullFromProvides throws if the module method returns null, because the binding is
    // not marked nullable.
    return Preconditions.checkNotNullFromProvides(instance.provideAdPlanFactory(adManagerBasedAdPlanFactory));
  }
}
