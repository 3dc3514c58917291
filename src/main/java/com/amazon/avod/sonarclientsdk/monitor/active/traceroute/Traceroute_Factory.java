/*
 * Supplies Traceroute objects for dependency injection: get asks the provider for an
 * AutobahnTracerouteJni and passes it to the Traceroute constructor. create wraps a provider, and
 * newInstance builds directly from an existing bridge.
 */
package com.amazon.avod.sonarclientsdk.monitor.active.traceroute;

import com.amazon.avod.sonarclientsdk.platform.AutobahnTracerouteJni;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Traceroute_Factory implements Factory<Traceroute> {
  private final Provider<AutobahnTracerouteJni> autobahnTracerouteJniProvider;

  public Traceroute_Factory(Provider<AutobahnTracerouteJni> autobahnTracerouteJniProvider) {
    this.autobahnTracerouteJniProvider = autobahnTracerouteJniProvider;
  }

  @Override
  public Traceroute get() {
    // A new Traceroute is built on every call. The bridge may still be shared if the provider
    // hands out the same instance each time.
    return newInstance(autobahnTracerouteJniProvider.get());
  }

  public static Traceroute_Factory create(
      Provider<AutobahnTracerouteJni> autobahnTracerouteJniProvider) {
    return new Traceroute_Factory(autobahnTracerouteJniProvider);
  }

  public static Traceroute newInstance(AutobahnTracerouteJni autobahnTracerouteJni) {
    return new Traceroute(autobahnTracerouteJni);
  }
}
