/*
 * Shared state for disk-affinity commands; it adds nothing to the inherited dispatcher, config and
 * logger.
 */
package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.BoltConfig;

import javax.annotation.Nonnull;

public final class DiskSharedState extends BaseSharedState<Affinity.DiskAffinity> {
  DiskSharedState(@Nonnull Dispatcher dispatcher, @Nonnull BoltConfig config) {
    super(dispatcher, config);
  }
}
