/*
 * Shared state for CPU-affinity commands; it adds nothing to the inherited dispatcher, config and
 * logger.
 */
package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.BoltConfig;

import javax.annotation.Nonnull;

public final class CPUSharedState extends BaseSharedState<Affinity.CPUAffinity> {
  CPUSharedState(@Nonnull Dispatcher dispatcher, @Nonnull BoltConfig config) {
    super(dispatcher, config);
  }
}
