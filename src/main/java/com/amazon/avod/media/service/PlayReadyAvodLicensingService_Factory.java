/*
 * Dagger factory that creates PlayReadyAvodLicensingService through its injected constructor,
 * taking the support evaluator and QOS service from providers.
 */
package com.amazon.avod.media.service;

import com.amazon.avod.media.playback.QOSCommunicationService;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayReadyAvodLicensingService_Factory implements Factory<PlayReadyAvodLicensingService> {
  private final Provider<PlaybackSupportEvaluator> supportEvaluatorProvider;

  private final Provider<QOSCommunicationService> qosCommunicationServiceProvider;

  public PlayReadyAvodLicensingService_Factory(
      Provider<PlaybackSupportEvaluator> supportEvaluatorProvider,
      Provider<QOSCommunicationService> qosCommunicationServiceProvider) {
    this.supportEvaluatorProvider = supportEvaluatorProvider;
    this.qosCommunicationServiceProvider = qosCommunicationServiceProvider;
  }

  /**
   * Both providers are resolved on every call, so each get returns a new service with its own
   * cached challenge state.
   */
  @Override
  public PlayReadyAvodLicensingService get() {
    return newInstance(supportEvaluatorProvider.get(), qosCommunicationServiceProvider.get());
  }

  /**
   * Wraps the two providers in a factory without resolving them yet.
   */
  public static PlayReadyAvodLicensingService_Factory create(
      Provider<PlaybackSupportEvaluator> supportEvaluatorProvider,
      Provider<QOSCommunicationService> qosCommunicationServiceProvider) {
    return new PlayReadyAvodLicensingService_Factory(
        supportEvaluatorProvider, qosCommunicationServiceProvider);
  }

  /**
   * Builds a service directly from already-resolved dependencies, skipping the providers.
   */
  public static PlayReadyAvodLicensingService newInstance(
      PlaybackSupportEvaluator supportEvaluator,
      QOSCommunicationService qosCommunicationService) {
    return new PlayReadyAvodLicensingService(supportEvaluator, qosCommunicationService);
  }
}
