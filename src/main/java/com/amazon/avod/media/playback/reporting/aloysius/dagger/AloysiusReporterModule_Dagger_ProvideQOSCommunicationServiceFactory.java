/*
 * Dagger factory that supplies a QOSCommunicationService by calling the module's
 * provideQOSCommunicationService method. Both get() and the static helper route through
 * checkNotNullFromProvides, so a null from the module fails at injection time.
 */
package com.amazon.avod.media.playback.reporting.aloysius.dagger;

import com.amazon.avod.media.playback.QOSCommunicationService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AloysiusReporterModule_Dagger_ProvideQOSCommunicationServiceFactory
    implements Factory<QOSCommunicationService> {
  private final AloysiusReporterModule_Dagger module;

  public AloysiusReporterModule_Dagger_ProvideQOSCommunicationServiceFactory(
      AloysiusReporterModule_Dagger module) {
    this.module = module;
  }

  @Override
  public QOSCommunicationService get() {
    return provideQOSCommunicationService(module);
  }

  public static AloysiusReporterModule_Dagger_ProvideQOSCommunicationServiceFactory create(
      AloysiusReporterModule_Dagger module) {
    return new AloysiusReporterModule_Dagger_ProvideQOSCommunicationServiceFactory(module);
  }

  /**
   * Called on each get() with no caching here, so any reuse of one service instance is up to the
   * module.
   */
  public static QOSCommunicationService provideQOSCommunicationService(
      AloysiusReporterModule_Dagger instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideQOSCommunicationService());
  }
}
