/*
 * Supplies a TracerouteMonitor by taking a Traceroute from its provider and handing it to
 * SonarModule_Dagger.provideTracerouteMonitor. The Traceroute is therefore always resolved before
 * the monitor that takes it is built. create builds the factory, and get goes through the static
 * provideTracerouteMonitor, which rejects a null result.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.sonarclientsdk.monitor.active.traceroute.Traceroute;
import com.amazon.avod.sonarclientsdk.monitor.active.traceroute.TracerouteMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for TracerouteMonitor: asks the module's provideTracerouteMonitor with the values of its providers.
 */
public final class SonarModule_Dagger_ProvideTracerouteMonitorFactory implements Factory<TracerouteMonitor> {
  private final SonarModule_Dagger module;
  private final Provider<Traceroute> tracerouteProvider;

  public SonarModule_Dagger_ProvideTracerouteMonitorFactory(SonarModule_Dagger module, Provider<Traceroute> tracerouteProvider) {
    this.module = module;
    this.tracerouteProvider = tracerouteProvider;
  }

  @Override
  public TracerouteMonitor get() {
    // No caching happens here: each call resolves the Traceroute again and asks the module for a
    // new monitor.
    return provideTracerouteMonitor(module, tracerouteProvider.get());
  }

  public static SonarModule_Dagger_ProvideTracerouteMonitorFactory create(SonarModule_Dagger module, Provider<Traceroute> tracerouteProvider) {
    return new SonarModule_Dagger_ProvideTracerouteMonitorFactory(module, tracerouteProvider);
  }

  public static TracerouteMonitor provideTracerouteMonitor(SonarModule_Dagger module, Traceroute traceroute) {
    // Throws NullPointerException when the module returns null, so get never yields null.
    return Preconditions.checkNotNullFromProvides(module.provideTracerouteMonitor(traceroute));
  }
}
