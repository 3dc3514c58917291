/*
 * A one-shot unit of work whose affinity class tells the dispatcher which commander runs it. The
 * commander calls execute with its shared state, which stores that state, rejects a second run,
 * caches the dispatcher and logger, then runs the subclass's execute. The protected getLogger and
 * dispatch depend on those cached fields, which stay null until execute has been called.
 */
package com.amazon.bolthttp.internal;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

/** A unit of work executed once by a {@link Commander}. */
public abstract class Command<T extends Affinity, S extends Commander.SharedState<T>> {
  private final Class<T> mAffinityClass;
  private final AtomicBoolean mIsExecuted;

  private Dispatcher mDispatcher;
  private Logger mLogger;
  private S mSharedState;

  protected Command(@Nonnull Class<T> affinityClass) {
    mAffinityClass = checkNotNull(affinityClass, "affinityClass");
    mIsExecuted = new AtomicBoolean(false);
  }

  /** Returns the {@link Affinity} with which this command is associated. */
  @Nonnull
  Class<T> getAffinityClass() {
    return mAffinityClass;
  }

  final void execute(@Nonnull S sharedState) {
    mSharedState = checkNotNull(sharedState, "sharedState");
    // compareAndSet makes the once-only check atomic, so if two threads race to execute the same
    // command, only one succeeds.
    final boolean alreadyExcecuted = !mIsExecuted.compareAndSet(false, true);
    if (alreadyExcecuted) {
      throw new IllegalStateException("command already executed: " + getClass().getName());
    }
    mDispatcher = sharedState.getDispatcher();
    mLogger = sharedState.getLogger();
    execute();
  }

  @Nonnull
  protected S getSharedState() {
    return mSharedState;
  }

  @Nonnull
  protected Logger getLogger() {
    return mLogger;
  }

  protected void dispatch(@Nonnull Command<?, ?> command) {
    mDispatcher.dispatch(command);
  }

  protected abstract void execute();

  public abstract String getTraceName();
}
