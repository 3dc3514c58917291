/*
 * Dagger factory that builds WidevineAvodLicensingService from two injected providers. get() reads
 * a value from each provider on every call and passes both to newInstance, which calls the
 * injected constructor; create only wraps the providers.
 */
package com.amazon.avod.media.service;

import com.amazon.avod.media.playback.QOSCommunicationService;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WidevineAvodLicensingService_Factory implements Factory<WidevineAvodLicensingService> {
  private final Provider<PlaybackSupportEvaluator> supportEvaluatorProvider;

  private final Provider<QOSCommunicationService> qosCommunicationServiceProvider;

  public WidevineAvodLicensingService_Factory(
      Provider<PlaybackSupportEvaluator> supportEvaluatorProvider,
      Provider<QOSCommunicationService> qosCommunicationServiceProvider) {
    this.supportEvaluatorProvider = supportEvaluatorProvider;
    this.qosCommunicationServiceProvider = qosCommunicationServiceProvider;
  }

  @Override
  public WidevineAvodLicensingService get() {
    // Each call constructs a new service; no instance is cached here.
    return newInstance(supportEvaluatorProvider.get(), qosCommunicationServiceProvider.get());
  }

  public static WidevineAvodLicensingService_Factory create(
      Provider<PlaybackSupportEvaluator> supportEvaluatorProvider,
      Provider<QOSCommunicationService> qosCommunicationServiceProvider) {
    return new WidevineAvodLicensingService_Factory(supportEvaluatorProvider, qosCommunicationServiceProvider);
  }

  public static WidevineAvodLicensingService newInstance(
      PlaybackSupportEvaluator supportEvaluator,
      QOSCommunicationService qosCommunicationService) {
    return new WidevineAvodLicensingService(supportEvaluator, qosCommunicationService);
  }
}
