/*
 * Builds a PingMonitor for Dagger by taking a TargetServerPing and an InetAddressUtil from their
 * providers and passing them to the module's providePingMonitor method. The constructor and
 * create() only store the module and both providers. Resolution happens on every get() call, and
 * the result is checked for null before it is returned.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.monitor.active.ping.PingMonitor;
import com.amazon.avod.sonarclientsdk.monitor.active.ping.TargetServerPing;
import com.amazon.avod.sonarclientsdk.platform.util.InetAddressUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SonarModule_Dagger_ProvidePingMonitorFactory implements Factory<PingMonitor> {
  private final SonarModule_Dagger module;

  private final Provider<TargetServerPing> targetServerPingProvider;

  private final Provider<InetAddressUtil> inetAddressUtilProvider;

  public SonarModule_Dagger_ProvidePingMonitorFactory(SonarModule_Dagger module,
      Provider<TargetServerPing> targetServerPingProvider,
      Provider<InetAddressUtil> inetAddressUtilProvider) {
    this.module = module;
    this.targetServerPingProvider = targetServerPingProvider;
    this.inetAddressUtilProvider = inetAddressUtilProvider;
  }

  @Override
  public PingMonitor get() {
    // Left-to-right argument evaluation resolves the ping before the address utility, and both
    // before the module method runs.
    return providePingMonitor(module, targetServerPingProvider.get(), inetAddressUtilProvider.get());
  }

  public static SonarModule_Dagger_ProvidePingMonitorFactory create(SonarModule_Dagger module,
      Provider<TargetServerPing> targetServerPingProvider,
      Provider<InetAddressUtil> inetAddressUtilProvider) {
    return new SonarModule_Dagger_ProvidePingMonitorFactory(module, targetServerPingProvider, inetAddressUtilProvider);
  }

  public static PingMonitor providePingMonitor(SonarModule_Dagger instance,
      TargetServerPing targetServerPing, InetAddressUtil inetAddressUtil) {
    // A null monitor from the module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.providePingMonitor(targetServerPing, inetAddressUtil));
  }
}
