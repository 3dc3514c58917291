/*
 * Dagger factory that supplies a PeriodicMediaEventScheduler by calling the module's
 * providePeriodicMediaEventScheduler method. Both get() and the static helper go through
 * checkNotNullFromProvides, so a null from the module fails when it is injected, not later when it
 * is used.
 */
package com.amazon.avod.media.playback.reporting.aloysius.dagger;

import com.amazon.avod.media.events.PeriodicMediaEventScheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AloysiusReporterModule_Dagger_ProvidePeriodicMediaEventSchedulerFactory
    implements Factory<PeriodicMediaEventScheduler> {
  /**
   * Module whose provider method is called again on every get(), because this factory keeps no
   * copy of the result.
   */
  private final AloysiusReporterModule_Dagger module;

  public AloysiusReporterModule_Dagger_ProvidePeriodicMediaEventSchedulerFactory(
      AloysiusReporterModule_Dagger module) {
    this.module = module;
  }

  @Override
  public PeriodicMediaEventScheduler get() {
    return providePeriodicMediaEventScheduler(module);
  }

  public static AloysiusReporterModule_Dagger_ProvidePeriodicMediaEventSchedulerFactory create(
      AloysiusReporterModule_Dagger module) {
    return new AloysiusReporterModule_Dagger_ProvidePeriodicMediaEventSchedulerFactory(module);
  }

  public static PeriodicMediaEventScheduler providePeriodicMediaEventScheduler(
      AloysiusReporterModule_Dagger instance) {
    return Preconditions.checkNotNullFromProvides(instance.providePeriodicMediaEventScheduler());
  }
}
