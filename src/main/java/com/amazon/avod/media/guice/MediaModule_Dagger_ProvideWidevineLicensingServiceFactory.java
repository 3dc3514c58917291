/*
 * Supplies a WidevineLicensingService to a Dagger graph. It takes a WidevineAvodLicensingService
 * from an injected provider and passes it to the module's provideWidevineLicensingService. A null
 * result from the module throws NullPointerException through checkNotNullFromProvides instead of
 * being injected.
 */
package com.amazon.avod.media.guice;

import com.amazon.avod.drm.widevine.WidevineLicensingService;
import com.amazon.avod.media.service.WidevineAvodLicensingService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaModule_Dagger_ProvideWidevineLicensingServiceFactory implements Factory<WidevineLicensingService> {
  private final MediaModule_Dagger module;

  private final Provider<WidevineAvodLicensingService> serviceProvider;

  public MediaModule_Dagger_ProvideWidevineLicensingServiceFactory(
      MediaModule_Dagger module, Provider<WidevineAvodLicensingService> serviceProvider) {
    this.module = module;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public WidevineLicensingService get() {
    // The service provider is resolved on every get(), so instance sharing depends on that
    // provider's scope, not on this factory.
    return provideWidevineLicensingService(module, serviceProvider.get());
  }

  public static MediaModule_Dagger_ProvideWidevineLicensingServiceFactory create(
      MediaModule_Dagger module, Provider<WidevineAvodLicensingService> serviceProvider) {
    return new MediaModule_Dagger_ProvideWidevineLicensingServiceFactory(module, serviceProvider);
  }

  /**
   * Static entry point that takes an already built service, for callers that do not go through the
   * provider.
   */
  public static WidevineLicensingService provideWidevineLicensingService(
      MediaModule_Dagger instance, WidevineAvodLicensingService service) {
    return Preconditions.checkNotNullFromProvides(instance.provideWidevineLicensingService(service));
  }
}
