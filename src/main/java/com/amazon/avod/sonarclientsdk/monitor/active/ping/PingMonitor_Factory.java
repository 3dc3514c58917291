/*
 * Produces PingMonitor instances from two dependencies, a TargetServerPing and an InetAddressUtil,
 * each held behind its own Provider. get() resolves both, target ping first, and newInstance
 * forwards them to the PingMonitor constructor in that order.
 */
package com.amazon.avod.sonarclientsdk.monitor.active.ping;

import com.amazon.avod.sonarclientsdk.platform.util.InetAddressUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PingMonitor_Factory
    implements Factory<PingMonitor> {
  private final Provider<TargetServerPing> targetServerPingProvider;

  private final Provider<InetAddressUtil> inetAddressUtilProvider;

  public PingMonitor_Factory(Provider<TargetServerPing> targetServerPingProvider,
      Provider<InetAddressUtil> inetAddressUtilProvider) {
    this.targetServerPingProvider = targetServerPingProvider;
    this.inetAddressUtilProvider = inetAddressUtilProvider;
  }

  @Override
  public PingMonitor get() {
    // Both Providers are queried on every call. If the first one throws, the InetAddressUtil
    // Provider is never asked.
    return newInstance(targetServerPingProvider.get(), inetAddressUtilProvider.get());
  }

  public static PingMonitor_Factory create(
      Provider<TargetServerPing> targetServerPingProvider,
      Provider<InetAddressUtil> inetAddressUtilProvider) {
    return new PingMonitor_Factory(targetServerPingProvider, inetAddressUtilProvider);
  }

  public static PingMonitor newInstance(TargetServerPing targetServerPing,
      InetAddressUtil inetAddressUtil) {
    return new PingMonitor(targetServerPing, inetAddressUtil);
  }
}
