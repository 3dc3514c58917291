package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.BoltConfig;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Runs commands of one affinity; all of them share one SharedState instance that lives as long as
 * the commander.
 */
public abstract class Commander<T extends Affinity, S extends Commander.SharedState<T>> {
  /** {@code SharedState} class provides state shared across a {@code Commander}'s commands */
  public interface SharedState<T extends Affinity> {
    @Nonnull
    Dispatcher getDispatcher();

    @Nonnull
    BoltConfig getConfig();

    @Nonnull
    Logger getLogger();
  }

  /**
   * Passed to every command this commander executes.
   */
  private final S mSharedState;

  Commander(@Nonnull S sharedState) {
    mSharedState = checkNotNull(sharedState, "sharedState");
  }

  @Nonnull
  S getSharedState() {
    return mSharedState;
  }

  /**
   * Handle a {@link Command}.
   *
   * @param cmd A {@code Command} with this commander's shared state.
   */
  abstract void handleCommand(@Nonnull Command<T, S> cmd);
}
