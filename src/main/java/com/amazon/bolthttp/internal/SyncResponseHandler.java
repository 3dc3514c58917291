package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.Response;

import java.util.concurrent.CountDownLatch;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * {@link ResponseHandler} implementation for synchronous request execution.
 *
 * @param <T> The expected type of the response body.
 */
public final class SyncResponseHandler<T> implements ResponseHandler<T> {
  private final ExecutionTracker mTracker;
  private final CountDownLatch mLatch;
  /**
   * Written before the latch opens; volatile plus the latch ensure the awaiting thread sees the
   * value.
   */
  private volatile Response<T> mResponse;

  /**
   * Creates a new {@code SyncResponseHandler}.
   *
   * @param tracker The instance to use for tracking.
   */
  public SyncResponseHandler(@Nonnull ExecutionTracker tracker) {
    this.mTracker = checkNotNull(tracker, "tracker");
    this.mLatch = new CountDownLatch(1);
  }

  @Override
  public void handleResponse(@Nonnull Response<T> response) {
    // Stored before countDown, so awaitResponse never returns null. A later call overwrites the
    // response, but the latch stays open.
    this.mResponse = checkNotNull(response, "response");
    mTracker.notifyOnCompletion(response);
    mLatch.countDown();
  }

  /**
   * Blocks until the response has been handled, restoring the interrupt flag if interrupted.
   */
  @Nonnull
  public Response<T> awaitResponse() {
    awaitUninterrupted(mLatch);
    return mResponse;
  }

  private static void awaitUninterrupted(@Nonnull CountDownLatch latch) {
    boolean interrupted = false;
    try {
      // Interrupts do not end the wait; it loops until the latch opens.
      while (true) {
        try {
          latch.await();
          return;
        } catch (InterruptedException e) {
          interrupted = true;
        }
      }
    } finally {
      if (interrupted) {
        // Restores the interrupt flag once the wait ends, so callers can still see the interrupt.
        Thread.currentThread().interrupt();
      }
    }
  }

}
