/*
 * Supplies the VideoPresentationFactory binding to a Dagger graph. It resolves a
 * FirstMatchVideoPresentationFactory from its provider and passes it to the module's
 * provideVideoPresentationFactory, which picks the object bound to the interface. A null result
 * throws NullPointerException through checkNotNullFromProvides.
 */
package com.amazon.avod.media.guice;

import com.amazon.avod.media.playback.FirstMatchVideoPresentationFactory;
import com.amazon.avod.media.playback.VideoPresentationFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaModule_Dagger_ProvideVideoPresentationFactoryFactory
    implements Factory<VideoPresentationFactory> {
  private final MediaModule_Dagger module;

  private final Provider<FirstMatchVideoPresentationFactory> factoryProvider;

  public MediaModule_Dagger_ProvideVideoPresentationFactoryFactory(
      MediaModule_Dagger module,
      Provider<FirstMatchVideoPresentationFactory> factoryProvider) {
    this.module = module;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public VideoPresentationFactory get() {
    // The FirstMatchVideoPresentationFactory provider is resolved on each get(); that class is
    // annotated @Singleton, so a scoped provider hands back one shared instance.
    return provideVideoPresentationFactory(module, factoryProvider.get());
  }

  public static MediaModule_Dagger_ProvideVideoPresentationFactoryFactory create(
      MediaModule_Dagger module,
      Provider<FirstMatchVideoPresentationFactory> factoryProvider) {
    return new MediaModule_Dagger_ProvideVideoPresentationFactoryFactory(module, factoryProvider);
  }

  /**
   * Takes the resolved factory directly, which lets a caller bypass the provider and still get the
   * null check.
   */
  public static VideoPresentationFactory provideVideoPresentationFactory(
      MediaModule_Dagger instance, FirstMatchVideoPresentationFactory factory) {
    return Preconditions.checkNotNullFromProvides(instance.provideVideoPresentationFactory(factory));
  }
}
