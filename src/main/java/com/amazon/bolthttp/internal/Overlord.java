package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.ThreadingModel.ExecutorType;

import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Nonnull;

/**
 * The {@code Overlord} commander runs overlord-affinity commands on a single thread.
 */
final class Overlord extends ExecutorCommander<Affinity.OverlordAffinity, OverlordSharedState> {
  /**
   * Runs overlord-affinity commands, which share one unsynchronized ResponseHandlerMultimap.
   */
  Overlord(@Nonnull OverlordSharedState sharedState) {
    super(sharedState, ExecutorType.OVERLORD);
  }

  /**
   * The overlord executor must be a single-thread executor.
   */
  @Override
  ThreadPoolExecutor getExecutor(ExecutorType executorType) {
    final ThreadPoolExecutor executor = super.getExecutor(executorType);
    final int corePoolSize = executor.getCorePoolSize();
    final int maxPoolSize = executor.getMaximumPoolSize();

    // More than one thread would let overlord commands touch the shared multimap at the same time,
    // so any other pool size fails at construction.
    if (corePoolSize != 1 || maxPoolSize != 1) {
      throw new IllegalStateException("Overlord executor has a thread pool greater than 1.");
    }

    return executor;
  }
}
