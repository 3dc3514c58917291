package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.BoltConfig;
import com.amazon.bolthttp.ThreadingModel;
import com.amazon.bolthttp.ThreadingModel.ExecutorType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * This {@link Commander} implementation handles commands on an {@link ExecutorService} for
 * the given {@link ExecutorType}. This allows commanders to be associated with thread pools of
 * various sizes.
 *
 * @param <T> The affinity.
 * @param <S> The shared state.
 */
class ExecutorCommander<T extends Affinity, S extends Commander.SharedState<T>> extends Commander<T, S> {
  private final ExecutorService mExecutor;

  /**
   * Sole ctor. A {@code ExecutorCommander} instance has an {@link ExecutorService} associated with
   * {@code executorType}.
   *
   * @param state The {@code SharedState}.
   * @param executorType The {@code ExecutorType} of the {@code ExecutorService} with which this
   *     {@code ExecutorCommander} will be associated.
   */
  ExecutorCommander(@Nonnull S state, @Nonnull ExecutorType executorType) {
    super(state);
    checkNotNull(executorType, "executorType");
    // getExecutor is called from this constructor, so overrides must not rely on subclass fields;
    // the shared state is already set by super.
    mExecutor = getExecutor(executorType);
  }

  /**
   * Return an {@code ExecutorService} based on the given {@code ExecutorType}. Can be overridden
   * by sub-classes.
   */
  ThreadPoolExecutor getExecutor(ExecutorType executorType) {
    final BoltConfig config = getSharedState().getConfig();
    final ThreadingModel threadingModel = config.getThreadingModel();
    final ThreadPoolExecutor executor = threadingModel.getExecutor(executorType);
    checkNotNull(executor, "executor");
    final BlockingQueue<Runnable> queue = executor.getQueue();
    // Queued runnables are ExecuteCommandRunnable, which implements Comparable, so the executor
    // must use a priority queue; other queue types are rejected at construction.
    if (!(queue instanceof PriorityBlockingQueue)) {
      throw new IllegalStateException("Executor " + executorType + " is not using a PriorityBlockingQueue");
    }

    return executor;
  }

  /** Handle a command by submitting it to the {@code ExecutorService}. */
  @Override
  void handleCommand(@Nonnull Command<T, S> cmd) {
    mExecutor.execute(new ExecuteCommandRunnable(cmd));
  }

  /**
   * Wraps a call to {@link Command#execute(Commander.SharedState)} to coerce it to runnable.
   */
  private final class ExecuteCommandRunnable implements Runnable, Comparable {
    private final Command<T, S> mCommand;

    public ExecuteCommandRunnable(Command<T, S> command) {
      mCommand = command;
    }

    @Override
    public void run() {
      try {
          // Each run passes the commander's shared state to the command.
          mCommand.execute(getSharedState());
      } catch (RuntimeException e) {
        // The exception is logged with the thread name, then rethrown so the executor still sees
        // the failure.
        final S sharedState = getSharedState();
        final Logger logger = sharedState.getLogger();
        logger.log(Logger.Type.ERROR, "Uncaught exception on thread %s", Thread.currentThread().getName());
        logger.log(Logger.Type.ERROR, logger.getStackTraceString(e));
        throw e;
      }
    }

    @Override
    public String toString() {
      // Shows the command's trace name when the executor or its queue is printed.
      return mCommand.getTraceName();
    }

    @Override
    public int compareTo(Object o) {
      // Every command compares equal, so the priority queue gives them no ranking and does not
      // guarantee their order.
      return 0;
    }
  }

}
