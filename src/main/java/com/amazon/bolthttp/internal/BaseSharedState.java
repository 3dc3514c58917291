/*
 * Holds the dispatcher, the configuration and a logger built from that configuration, which
 * commands read through the SharedState interface; subclasses fix the affinity type and may add
 * state of their own.
 */
package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.BoltConfig;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

abstract class BaseSharedState<T extends Affinity> implements Commander.SharedState<T> {
  private final Dispatcher mDispatcher;
  private final BoltConfig mConfig;
  private final Logger mLogger;

  BaseSharedState(@Nonnull Dispatcher dispatcher, @Nonnull BoltConfig config) {
    this.mDispatcher = checkNotNull(dispatcher, "dispatcher");
    this.mConfig = checkNotNull(config, "config");
    // Each shared-state instance creates its own Logger from the config given here.
    this.mLogger = new Logger(config);
  }

  @Override
  @Nonnull
  public Dispatcher getDispatcher() {
    return mDispatcher;
  }

  @Override
  @Nonnull
  public BoltConfig getConfig() {
    return mConfig;
  }

  @Override
  @Nonnull
  public Logger getLogger() {
    return mLogger;
  }
}
