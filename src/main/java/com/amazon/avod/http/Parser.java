/*
 * Defines how a response's request, headers and raw body become a typed result; NO_OP_PARSER
 * ignores its input and returns null.
 */
package com.amazon.avod.http;

import com.amazon.bolthttp.Request;

import javax.annotation.Nonnull;

import okhttp3.Headers;

public interface Parser<T> {
    public static final Parser<Void> NO_OP_PARSER =
        (final Request<Void> request, final Headers headers, final byte[] body) -> {
              return null;
    };

  /**
   * Parse a response body into a specific object.
   */
  T parse(@Nonnull Request<T> request,
          @Nonnull Headers headers,
          @Nonnull byte[] body) throws Exception;
}
