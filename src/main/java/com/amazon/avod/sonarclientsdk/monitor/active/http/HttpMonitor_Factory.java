/*
 * Produces HttpMonitor instances. get() draws an HttpGet from the held Provider and passes it to
 * newInstance, which calls the HttpMonitor constructor.
 */
package com.amazon.avod.sonarclientsdk.monitor.active.http;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HttpMonitor_Factory
    implements Factory<HttpMonitor> {
  private final Provider<HttpGet> httpGetProvider;

  public HttpMonitor_Factory(Provider<HttpGet> httpGetProvider) {
    this.httpGetProvider = httpGetProvider;
  }

  @Override
  public HttpMonitor get() {
    return newInstance(httpGetProvider.get());
  }

  public static HttpMonitor_Factory create(Provider<HttpGet> httpGetProvider) {
    return new HttpMonitor_Factory(httpGetProvider);
  }

  /**
   * Builds a monitor from an existing HttpGet, bypassing the Provider.
   */
  public static HttpMonitor newInstance(HttpGet httpGet) {
    return new HttpMonitor(httpGet);
  }
}
