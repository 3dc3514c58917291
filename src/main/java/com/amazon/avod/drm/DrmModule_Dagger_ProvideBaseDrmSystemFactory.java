/*
 * Wraps the module's BaseDrmSystem binding as a factory. get obtains a DrmSystemImpl from its
 * provider and passes it through the module method. The static helper rejects a null result, so a
 * bad binding fails when it is provided instead of later when it is used.
 */
package com.amazon.avod.drm;

import com.amazon.avod.drm.playready.DrmSystemImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DrmModule_Dagger_ProvideBaseDrmSystemFactory implements Factory<BaseDrmSystem> {
  private final DrmModule_Dagger module;

  private final Provider<DrmSystemImpl> drmSystemProvider;

  public DrmModule_Dagger_ProvideBaseDrmSystemFactory(
      DrmModule_Dagger module, Provider<DrmSystemImpl> drmSystemProvider) {
    this.module = module;
    this.drmSystemProvider = drmSystemProvider;
  }

  @Override
  public BaseDrmSystem get() {
    return provideBaseDrmSystem(module, drmSystemProvider.get());
  }

  public static DrmModule_Dagger_ProvideBaseDrmSystemFactory create(
      DrmModule_Dagger module, Provider<DrmSystemImpl> drmSystemProvider) {
    return new DrmModule_Dagger_ProvideBaseDrmSystemFactory(module, drmSystemProvider);
  }

  public static BaseDrmSystem provideBaseDrmSystem(DrmModule_Dagger instance,
      DrmSystemImpl drmSystem) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideBaseDrmSystem(drmSystem));
  }
}
