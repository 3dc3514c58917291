package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.BoltConfig;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.ThreadingModel;
import com.amazon.bolthttp.internal.command.CheckDuplicateRequests;
import com.amazon.bolthttp.internal.command.ExecuteAsyncRequestBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Routes {@link Command}s to the {@link Commander} registered for their {@link Affinity}, which
 * maintains the appropriate state for the execution of the {@code Command}.
 */
public final class Dispatcher {
  private final Logger mLogger;
  private final Map<Class<? extends Affinity>, Commander<?, ?>> mCommanders;

  /**
   * Each affinity maps to exactly one commander, and the map is written only here. Any other
   * affinity class fails in dispatch. Each shared state receives this dispatcher, so commands can
   * dispatch follow-up commands.
   */
  public Dispatcher(@Nonnull BoltConfig config, @Nonnull Logger logger) {
    checkNotNull(config, "config");
    this.mLogger = checkNotNull(logger, "logger");
    mCommanders = new HashMap<>();

    mCommanders.put(
        Affinity.OverlordAffinity.class,
        new Overlord(new OverlordSharedState(this, config)));
    mCommanders.put(
        Affinity.NetworkAffinity.class,
        new ExecutorCommander<>(
            new NetworkSharedState(this, config),
            ThreadingModel.ExecutorType.NETWORK));
    mCommanders.put(
        Affinity.CPUAffinity.class,
        new ExecutorCommander<>(new CPUSharedState(this, config), ThreadingModel.ExecutorType.CPU));
    mCommanders.put(
        Affinity.DiskAffinity.class,
        new ExecutorCommander<>(
            new DiskSharedState(this, config),
            ThreadingModel.ExecutorType.DISK));
  }

  // -- initiateRequest overloads --

  /**
   * A request is dispatched to a {@link ResponseHandler}, which forwards the result to the
   * user-provided callback.
   */
  public <T> void initiateRequest(
      @Nonnull Request<T> request,
      @Nonnull ResponseHandler<T> handler) {
    checkNotNull(request, "request");
    checkNotNull(handler, "responseHandler");
    // Logs the caller's thread, since everything past this point runs on executor threads.
    mLogger.log(Logger.Type.DEBUG, "Received %s from thread %s", request, Thread.currentThread().getName());
    // Every plain request enters through a CheckDuplicateRequests command.
    dispatch(new CheckDuplicateRequests<T>(request, handler));
  }

  /**
   * A request is dispatched to a {@link ResponseHandler}, which forwards the result to the
   * user-provided callback.
   */
  public <T> void initiateRequest(
      @Nonnull Request.AsyncBuilder<T> requestBuilder,
      @Nonnull ResponseHandler<T> handler) {
    checkNotNull(requestBuilder, "requestBuilder");
    checkNotNull(handler, "responseHandler");
    mLogger.log(Logger.Type.DEBUG, "Received %s from thread %s", requestBuilder, Thread.currentThread().getName());
    // Builders take a separate entry command, ExecuteAsyncRequestBuilder.
    dispatch(new ExecuteAsyncRequestBuilder<T>(requestBuilder, handler));
  }

  /**
   * Dispatches a {@link Command} to the {@code Commander} registered for its affinity.
   */
  <T extends Affinity, S extends Commander.SharedState<T>> void dispatch(@Nonnull Command<T, S> command) {
    checkNotNull(command, "command");

    // An unregistered affinity throws here, on the caller's thread, before anything is queued.
    final Class<T> affinityClass = command.getAffinityClass();
    if (!mCommanders.containsKey(affinityClass)) {
      throw new IllegalStateException("unknown affinity class: " + affinityClass.getName());
    }

    // Holds because the constructor pairs each affinity class with a commander of that same
    // affinity.
    @SuppressWarnings("unchecked")
    final Commander<T, S> commander = (Commander<T, S>) mCommanders.get(affinityClass);
    mLogger.log(Logger.Type.VERBOSE, "Dispatching %s from thread %s", command, Thread.currentThread().getName());
    // May return before the command runs, since executor commanders only queue it.
    commander.handleCommand(command);
  }

  // -- Package Level Methods --

  Logger getLogger() {
    return mLogger;
  }
}
