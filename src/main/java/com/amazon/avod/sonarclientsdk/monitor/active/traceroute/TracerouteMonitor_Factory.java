/*
 * Builds TracerouteMonitor objects for dependency injection: get pulls a Traceroute from the
 * stored provider and hands it to the constructor, while newInstance builds one straight from an
 * existing Traceroute.
 */
package com.amazon.avod.sonarclientsdk.monitor.active.traceroute;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TracerouteMonitor_Factory implements Factory<TracerouteMonitor> {
  private final Provider<Traceroute> tracerouteProvider;

  public TracerouteMonitor_Factory(Provider<Traceroute> tracerouteProvider) {
    this.tracerouteProvider = tracerouteProvider;
  }

  @Override
  public TracerouteMonitor get() {
    // Each call constructs a new monitor. Whether the Traceroute inside is shared depends on what
    // the provider returns.
    return newInstance(tracerouteProvider.get());
  }

  public static TracerouteMonitor_Factory create(Provider<Traceroute> tracerouteProvider) {
    return new TracerouteMonitor_Factory(tracerouteProvider);
  }

  public static TracerouteMonitor newInstance(Traceroute traceroute) {
    return new TracerouteMonitor(traceroute);
  }
}
