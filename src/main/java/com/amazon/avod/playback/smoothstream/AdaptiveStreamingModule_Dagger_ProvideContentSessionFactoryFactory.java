/*
 * Resolves ContentSessionFactory by first getting a CompositeContentSessionFactory from its
 * provider and then passing it through the module method. The constructor and create() only store
 * references; no work happens until get().
 */
package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.content.CompositeContentSessionFactory;
import com.amazon.avod.content.ContentSessionFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AdaptiveStreamingModule_Dagger_ProvideContentSessionFactoryFactory implements Factory<ContentSessionFactory> {
  private final AdaptiveStreamingModule_Dagger module;

  /**
   * Queried once per get() call, so whether the same composite comes back depends on how that type
   * is scoped.
   */
  private final Provider<CompositeContentSessionFactory> compositeContentSessionFactoryProvider;

  public AdaptiveStreamingModule_Dagger_ProvideContentSessionFactoryFactory(
      AdaptiveStreamingModule_Dagger module,
      Provider<CompositeContentSessionFactory> compositeContentSessionFactoryProvider) {
    this.module = module;
    this.compositeContentSessionFactoryProvider = compositeContentSessionFactoryProvider;
  }

  @Override
  public ContentSessionFactory get() {
    // The dependency must be resolved before the module method runs, since that method takes it as
    // an argument.
    return provideContentSessionFactory(module, compositeContentSessionFactoryProvider.get());
  }

  public static AdaptiveStreamingModule_Dagger_ProvideContentSessionFactoryFactory create(
      AdaptiveStreamingModule_Dagger module,
      Provider<CompositeContentSessionFactory> compositeContentSessionFactoryProvider) {
    return new AdaptiveStreamingModule_Dagger_ProvideContentSessionFactoryFactory(module, compositeContentSessionFactoryProvider);
  }

  public static ContentSessionFactory provideContentSessionFactory(
      AdaptiveStreamingModule_Dagger instance,
      CompositeContentSessionFactory compositeContentSessionFactory) {
    // Callers that already hold a composite can use this static form and skip the provider; a null
    // return throws.
    return Preconditions.checkNotNullFromProvides(instance.provideContentSessionFactory(compositeContentSessionFactory));
  }
}
