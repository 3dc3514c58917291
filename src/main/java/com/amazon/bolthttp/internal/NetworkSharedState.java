/*
 * Builds one OkHttpClient from the configuration, plus a connectivity checker and a Wi-Fi lock
 * holder, for network-affinity commands to share. Commands get per-request clients through
 * newOkHttpClientBuilder, which starts from the base client, so they reuse its connection pool and
 * proxy setting.
 */
package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.BoltConfig;
import com.amazon.bolthttp.internal.net.ConnectivityChecker;
import com.amazon.bolthttp.internal.net.WifiLockHolder;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public final class NetworkSharedState extends BaseSharedState<Affinity.NetworkAffinity> {
  private final OkHttpClient mOkHttpClient;
  private final ConnectivityChecker mConnectivityChecker;
  private final WifiLockHolder mWifiLockHolder;

  NetworkSharedState(@Nonnull Dispatcher dispatcher, @Nonnull BoltConfig config) {
    super(dispatcher, config);

    final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

    // Without a custom pool, the builder keeps OkHttp's default connection pool; the configured
    // keep-alive is read as milliseconds.
    if (config.useCustomConnectionPool()) {
      builder.connectionPool(
          new ConnectionPool(
              config.getMaxIdleConnections(),
              config.getKeepAliveDurationMillis(),
              TimeUnit.MILLISECONDS));
    }
    if (config.getProxy() != null) {
      builder.proxy(config.getProxy());
    }

    this.mOkHttpClient = builder.build();
    // getLogger already works here because the superclass constructor has created the logger.
    this.mConnectivityChecker = new ConnectivityChecker(config, getLogger());
    this.mWifiLockHolder = new WifiLockHolder(getConfig());
  }

  /**
   * Return a new {@link OkHttpClient.Builder} based on the base instance that shares the
   * connection pool.
   */
  @Nonnull
  public OkHttpClient.Builder newOkHttpClientBuilder() {
    return mOkHttpClient.newBuilder();
  }

  @Nonnull
  public ConnectivityChecker getConnectivityChecker() {
    return mConnectivityChecker;
  }

  @Nonnull
  public WifiLockHolder getWifiLockHolder() {
    return mWifiLockHolder;
  }
}
