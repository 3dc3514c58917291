/*
 * Wraps the module's cleaner contribution to the MediaComponent set as a factory. get fetches a
 * DrmLicenseCleaner from its provider and passes it through the module method, and the static
 * helper rejects a null result.
 */
package com.amazon.avod.drm;

import com.amazon.avod.media.framework.MediaComponent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DrmModule_Dagger_ProvideLicenseCleanerFactory implements Factory<MediaComponent> {
  private final DrmModule_Dagger module;

  private final Provider<DrmLicenseCleaner> drmLicenseCleanerProvider;

  public DrmModule_Dagger_ProvideLicenseCleanerFactory(
      DrmModule_Dagger module, Provider<DrmLicenseCleaner> drmLicenseCleanerProvider) {
    this.module = module;
    this.drmLicenseCleanerProvider = drmLicenseCleanerProvider;
  }

  @Override
  public MediaComponent get() {
    // Whether repeated calls yield the same cleaner depends entirely on the provider passed in.
    return provideLicenseCleaner(module, drmLicenseCleanerProvider.get());
  }

  public static DrmModule_Dagger_ProvideLicenseCleanerFactory create(
      DrmModule_Dagger module, Provider<DrmLicenseCleaner> drmLicenseCleanerProvider) {
    return new DrmModule_Dagger_ProvideLicenseCleanerFactory(module, drmLicenseCleanerProvider);
  }

  public static MediaComponent provideLicenseCleaner(DrmModule_Dagger instance,
      DrmLicenseCleaner drmLicenseCleaner) {
    // A null from the module method throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideLicenseCleaner(drmLicenseCleaner));
  }
}
