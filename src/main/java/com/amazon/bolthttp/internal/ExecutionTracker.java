package com.amazon.bolthttp.internal;

import android.os.SystemClock;

import com.amazon.bolthttp.EventListener;
import com.amazon.bolthttp.EventListener.ExecutionCompleteEvent;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.Response;

import java.util.List;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Tracks the start time and status of an operation.
 */
public class ExecutionTracker {
  /**
   * Creates a new {@code ExecutionTracker} and returns it in an unfinished state.
   *
   * @return The new {@code ExecutionTracker}.
   */
  @Nonnull
  public static ExecutionTracker start() {
    // Timing starts at creation, so create the tracker when the request is issued.
    return new ExecutionTracker();
  }

  private final long mStartTime;

  private ExecutionTracker() {
    // elapsedRealtime is monotonic and counts deep sleep, so changes to the wall clock do not skew
    // the measured time.
    this.mStartTime = SystemClock.elapsedRealtime();
  }

  /**
   * @param response The {@link Response} representing the final status of the request execution.
   */
  public void notifyOnCompletion(@Nonnull Response<?> response) {
    final Request<?> request = checkNotNull(response, "response").getRequest();
    final List<EventListener> eventListeners = request.getEventListeners();

    // With no listeners, no event is built and no time is read.
    if (eventListeners.isEmpty()) {
      return;
    }

    final ExecutionCompleteEvent.State state =
        response.hasException()
            ? ExecutionCompleteEvent.State.FAILURE
            : ExecutionCompleteEvent.State.SUCCESS;

    // Example: started at 1000 ms and completed at 1250 ms gives 250 ms.
    final long elapsedMillis = SystemClock.elapsedRealtime() - mStartTime;
    final ExecutionCompleteEvent evt =
        new ExecutionCompleteEvent(
            state,
            elapsedMillis,
            response.getException(),
            response.getDownloadStatistics());

    // Listeners run synchronously, in list order, on the thread reporting completion.
    for (EventListener eventListener : eventListeners) {
      eventListener.onExecutionCompleteEvent(evt, request);
    }
  }
}
