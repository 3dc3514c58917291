/*
 * Produces CdnRankMonitor instances. Each wraps a SonarCdnRankController that get() obtains from
 * the held Provider and passes through newInstance to the monitor constructor.
 */
package com.amazon.avod.sonarclientsdk.monitor.active.cdnRank;

import com.amazon.avod.sonarclientsdk.controller.SonarCdnRankController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CdnRankMonitor_Factory
    implements Factory<CdnRankMonitor> {
  private final Provider<SonarCdnRankController> cdnRankProvider;

  public CdnRankMonitor_Factory(Provider<SonarCdnRankController> cdnRankProvider) {
    this.cdnRankProvider = cdnRankProvider;
  }

  @Override
  public CdnRankMonitor get() {
    return newInstance(cdnRankProvider.get());
  }

  public static CdnRankMonitor_Factory create(
      Provider<SonarCdnRankController> cdnRankProvider) {
    return new CdnRankMonitor_Factory(cdnRankProvider);
  }

  /**
   * Builds a monitor around a controller already in hand, without going through the Provider.
   */
  public static CdnRankMonitor newInstance(SonarCdnRankController cdnRank) {
    return new CdnRankMonitor(cdnRank);
  }
}
