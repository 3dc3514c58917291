package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.Response;

import javax.annotation.Nonnull;

/**
 * The base interface used to handle the result of an execution.
 *
 * @param <T> The expected type of the response body.
 */
public interface ResponseHandler<T> {
  /**
   * Receives the final Response of an execution, whether it succeeded or failed.
   */
  void handleResponse(@Nonnull Response<T> response);
}
