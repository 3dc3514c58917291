/*
 * Supplies MultiNetworkHistoryManager instances by taking a Context from the injected provider.
 */
package com.amazon.avod.media.framework.network;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MultiNetworkHistoryManager_Factory implements Factory<MultiNetworkHistoryManager> {
  private final Provider<Context> contextProvider;

  public MultiNetworkHistoryManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MultiNetworkHistoryManager get() {
    // Asks the provider for a Context on each call and builds a new manager from it.
    return newInstance(contextProvider.get());
  }

  public static MultiNetworkHistoryManager_Factory create(Provider<Context> contextProvider) {
    return new MultiNetworkHistoryManager_Factory(contextProvider);
  }

  /**
   * Skips the provider, so the caller must supply the Context directly.
   */
  public static MultiNetworkHistoryManager newInstance(Context context) {
    return new MultiNetworkHistoryManager(context);
  }
}
