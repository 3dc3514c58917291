/*
 * Supplies a CdnRankMonitor to Dagger by fetching a SonarCdnRankController from its provider and
 * handing it to the module's provideCdnRankMonitor method. Each get() call fetches the controller
 * again and calls the module again, and this class caches neither.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.controller.SonarCdnRankController;
import com.amazon.avod.sonarclientsdk.monitor.active.cdnRank.CdnRankMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SonarModule_Dagger_ProvideCdnRankMonitorFactory implements Factory<CdnRankMonitor> {
  private final SonarModule_Dagger module;

  private final Provider<SonarCdnRankController> sonarCdnRankControllerProvider;

  public SonarModule_Dagger_ProvideCdnRankMonitorFactory(
      SonarModule_Dagger module,
      Provider<SonarCdnRankController> sonarCdnRankControllerProvider) {
    this.module = module;
    this.sonarCdnRankControllerProvider = sonarCdnRankControllerProvider;
  }

  @Override
  public CdnRankMonitor get() {
    // The controller is resolved before the module method is entered, so a failure in its provider
    // stops creation before the module runs.
    return provideCdnRankMonitor(module, sonarCdnRankControllerProvider.get());
  }

  public static SonarModule_Dagger_ProvideCdnRankMonitorFactory create(
      SonarModule_Dagger module,
      Provider<SonarCdnRankController> sonarCdnRankControllerProvider) {
    return new SonarModule_Dagger_ProvideCdnRankMonitorFactory(module, sonarCdnRankControllerProvider);
  }

  public static CdnRankMonitor provideCdnRankMonitor(
      SonarModule_Dagger instance,
      SonarCdnRankController sonarCdnRankController) {
    // A null monitor from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideCdnRankMonitor(sonarCdnRankController));
  }
}
