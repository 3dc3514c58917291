package com.amazon.bolthttp.internal;

import android.os.Handler;
import android.os.Looper;

import com.amazon.bolthttp.Response;

import java.util.concurrent.Executor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * {@link ResponseHandler} implementation for asynchronous request execution.
 *
 * @param <T> The expected type of the response body.
 */
public final class AsyncResponseHandler<T> implements ResponseHandler<T> {
  /**
   * Notified before any callback is scheduled, so event listeners see completion first.
   */
  private final ExecutionTracker mTracker;
  @Nullable
  private final Response.Callback<T> mCallback;
  @Nullable
  private final Handler mHandler;
  @Nullable
  private final Executor mExecutor;

  /**
   * @param tracker The {@link ExecutionTracker}.
   */
  public AsyncResponseHandler(@Nonnull ExecutionTracker tracker) {
    mTracker = checkNotNull(tracker, "tracker");
    mCallback = null;
    mHandler = null;
    mExecutor = null;
  }

  /**
   * @param tracker The {@link ExecutionTracker}.
   * @param callback The user specified {@link Response.Callback}.
   */
  public AsyncResponseHandler(
      @Nonnull ExecutionTracker tracker,
      @Nullable Response.Callback<T> callback) {
    // Captures the constructing thread's looper, so the callback later runs on the thread that
    // built this handler, not on the thread that completes the request.
    final Looper looper = Looper.myLooper();
    // A callback with no looper to post to is rejected here rather than when the response arrives.
    checkState(
        callback == null || looper != null,
        "execute invoked on non-looper thread");
    mTracker = checkNotNull(tracker, "tracker");
    mCallback = callback;
    // A handler is created whenever a looper exists, even without a callback; it is then unused.
    mHandler = looper != null ? new Handler(looper) : null;
    mExecutor = null;
  }

  /**
   * @param tracker The {@link ExecutionTracker}.
   * @param callback The user specified {@link Response.Callback}.
   * @param handler The handler on which to invoke the user's Callback instance.
   */
  public AsyncResponseHandler(
      @Nonnull ExecutionTracker tracker,
      @Nullable Response.Callback<T> callback,
      @Nullable Handler handler) {
    // Unlike the looper constructor, the caller chooses the callback thread; a callback without a
    // handler is rejected up front.
    checkState(
        callback == null || handler != null,
        "callback non-null but handler is null");
    mTracker = checkNotNull(tracker, "tracker");
    mCallback = callback;
    mHandler = handler;
    mExecutor = null;
  }

  /**
   * @param tracker The {@link ExecutionTracker}.
   * @param callback The user specified {@link Response.Callback}.
   * @param executor The executor on which to invoke the user's Callback instance.
   */
  public AsyncResponseHandler(
      @Nonnull ExecutionTracker tracker,
      @Nullable Response.Callback<T> callback,
      @Nullable Executor executor) {
    // Same rule as the Handler constructor, with the callback run by the executor instead.
    checkState(
        callback == null || executor != null,
        "callback non-null but executor is null");
    mTracker = checkNotNull(tracker, "tracker");
    mCallback = callback;
    mHandler = null;
    mExecutor = executor;
  }

  @Override
  public void handleResponse(@Nonnull Response<T> response) {
    checkNotNull(response, "response");
    // Runs synchronously on the completing thread, even when no callback is set.
    mTracker.notifyOnCompletion(response);

    if (mCallback == null) {
      return;
    }

    InvokeCallback invokeCb = new InvokeCallback(response);

    // A handler takes precedence; no constructor sets both a handler and an executor.
    if (mHandler != null) {
      mHandler.post(invokeCb);
    } else if (mExecutor != null) {
      mExecutor.execute(invokeCb);
    } else {
      // The constructors guarantee a handler or executor whenever mCallback is non-null, so this
      // is reached only if that rule is broken.
      throw new IllegalStateException("callback is nonnull, but looper and executor are null");
    }
  }

  /**
   * Defers the user callback to the chosen handler or executor thread.
   */
  private class InvokeCallback implements Runnable {
    private final Response<T> mResponse;

    private InvokeCallback(Response<T> response) {
      mResponse = response;
    }

    @Override
    public void run() {
      if (mCallback != null) {
        mCallback.onResponse(mResponse);
      }
    }
  }
}
