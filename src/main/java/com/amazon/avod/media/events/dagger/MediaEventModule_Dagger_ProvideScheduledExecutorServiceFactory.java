/*
 * Supplies a ScheduledExecutorService by delegating to the held MediaEventModule_Dagger, so a
 * Provider of the executor can be passed to other factories.
 */
package com.amazon.avod.media.events.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.ScheduledExecutorService;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MediaEventModule_Dagger_ProvideScheduledExecutorServiceFactory implements Factory<ScheduledExecutorService> {
  private final MediaEventModule_Dagger module;

  public MediaEventModule_Dagger_ProvideScheduledExecutorServiceFactory(
      MediaEventModule_Dagger module) {
    this.module = module;
  }

  @Override
  public ScheduledExecutorService get() {
    // Nothing is cached here: each get() calls the module method again.
    return provideScheduledExecutorService(module);
  }

  public static MediaEventModule_Dagger_ProvideScheduledExecutorServiceFactory create(
      MediaEventModule_Dagger module) {
    return new MediaEventModule_Dagger_ProvideScheduledExecutorServiceFactory(module);
  }

  public static ScheduledExecutorService provideScheduledExecutorService(
      MediaEventModule_Dagger instance) {
    // A null return from the module fails with a NullPointerException instead of reaching
    // dependents.
    return Preconditions.checkNotNullFromProvides(instance.provideScheduledExecutorService());
  }
}
