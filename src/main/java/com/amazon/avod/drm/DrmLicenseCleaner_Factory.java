/*
 * Supplies DrmLicenseCleaner instances to the injection graph from three providers, one per
 * constructor argument. get pulls a value from each provider on every call and hands them to
 * newInstance, which calls the constructor. The factory caches nothing, so each get builds a new
 * cleaner.
 */
package com.amazon.avod.drm;

import com.amazon.avod.drm.playready.PlayReadyLicensingService;

import dagger.internal.Factory;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

public final class DrmLicenseCleaner_Factory implements Factory<DrmLicenseCleaner> {
  private final Provider<BaseDrmSystem> drmSystemProvider;

  private final Provider<PlayReadyLicensingService> licensingServiceProvider;

  private final Provider<ExecutorService> executorProvider;

  public DrmLicenseCleaner_Factory(
      Provider<BaseDrmSystem> drmSystemProvider,
      Provider<PlayReadyLicensingService> licensingServiceProvider,
      Provider<ExecutorService> executorProvider) {
    this.drmSystemProvider = drmSystemProvider;
    this.licensingServiceProvider = licensingServiceProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public DrmLicenseCleaner get() {
    // Providers are read in constructor argument order; a null from any of them makes the
    // cleaner's constructor throw NullPointerException.
    return newInstance(drmSystemProvider.get(), licensingServiceProvider.get(), executorProvider.get());
  }

  public static DrmLicenseCleaner_Factory create(
      Provider<BaseDrmSystem> drmSystemProvider,
      Provider<PlayReadyLicensingService> licensingServiceProvider,
      Provider<ExecutorService> executorProvider) {
    return new DrmLicenseCleaner_Factory(drmSystemProvider, licensingServiceProvider, executorProvider);
  }

  /**
   * Builds a cleaner directly from ready values, skipping the providers.
   */
  public static DrmLicenseCleaner newInstance(BaseDrmSystem drmSystem,
      PlayReadyLicensingService licensingService, ExecutorService executor) {
    return new DrmLicenseCleaner(drmSystem, licensingService, executor);
  }
}
