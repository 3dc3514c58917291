/*
 * Assembles an ActionsProcessor from four monitors: HTTP, ping, traceroute and CDN rank. Each
 * monitor comes from its own Provider. get() resolves all four and hands them to newInstance,
 * which calls the ActionsProcessor constructor in the order HTTP, ping, traceroute, CDN rank.
 */
package com.amazon.avod.sonarclientsdk.monitor.active;

import com.amazon.avod.sonarclientsdk.monitor.active.cdnRank.CdnRankMonitor;
import com.amazon.avod.sonarclientsdk.monitor.active.http.HttpMonitor;
import com.amazon.avod.sonarclientsdk.monitor.active.ping.PingMonitor;
import com.amazon.avod.sonarclientsdk.monitor.active.traceroute.TracerouteMonitor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActionsProcessor_Factory
    implements Factory<ActionsProcessor> {
  /**
   * The Providers are stored untouched, and no monitor is requested until get() is called.
   */
  private final Provider<HttpMonitor> httpMonitorProvider;

  private final Provider<PingMonitor> pingMonitorProvider;

  private final Provider<TracerouteMonitor> tracerouteMonitorProvider;

  private final Provider<CdnRankMonitor> cdnRankMonitorProvider;

  public ActionsProcessor_Factory(Provider<HttpMonitor> httpMonitorProvider,
      Provider<PingMonitor> pingMonitorProvider,
      Provider<TracerouteMonitor> tracerouteMonitorProvider,
      Provider<CdnRankMonitor> cdnRankMonitorProvider) {
    this.httpMonitorProvider = httpMonitorProvider;
    this.pingMonitorProvider = pingMonitorProvider;
    this.tracerouteMonitorProvider = tracerouteMonitorProvider;
    this.cdnRankMonitorProvider = cdnRankMonitorProvider;
  }

  @Override
  public ActionsProcessor get() {
    // The four Providers are asked in argument order, with one get() call each for every
    // ActionsProcessor built. A Provider that throws stops construction before the later ones are
    // queried.
    return newInstance(httpMonitorProvider.get(), pingMonitorProvider.get(), tracerouteMonitorProvider.get(), cdnRankMonitorProvider.get());
  }

  public static ActionsProcessor_Factory create(
      Provider<HttpMonitor> httpMonitorProvider, Provider<PingMonitor> pingMonitorProvider,
      Provider<TracerouteMonitor> tracerouteMonitorProvider,
      Provider<CdnRankMonitor> cdnRankMonitorProvider) {
    return new ActionsProcessor_Factory(httpMonitorProvider, pingMonitorProvider, tracerouteMonitorProvider, cdnRankMonitorProvider);
  }

  /**
   * Builds the processor directly from monitors already in hand, with no Provider involved.
   */
  public static ActionsProcessor newInstance(HttpMonitor httpMonitor, PingMonitor pingMonitor,
      TracerouteMonitor tracerouteMonitor, CdnRankMonitor cdnRankMonitor) {
    return new ActionsProcessor(httpMonitor, pingMonitor, tracerouteMonitor, cdnRankMonitor);
  }
}
