/*
 * Maps each request to a list of response handlers kept in insertion order. Its typed get and
 * removeAll return new lists holding that key's handlers. Keys match by the request's equals and
 * hashCode, and the class does no locking of its own.
 */
package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.Request;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

public final class ResponseHandlerMultimap {
  private final Map<Request<?>, List<ResponseHandler<?>>> mMap;

  public ResponseHandlerMultimap() {
    mMap = new HashMap<>();
  }

  public <T> void put(@Nonnull Request<T> key, @Nonnull ResponseHandler<T> value) {
    checkNotNull(key, "key");
    checkNotNull(value, "value");

    final List<ResponseHandler<?>> values;

    // The first put for a key creates its list and later puts append to it, so a handler added
    // twice appears twice.
    if (!mMap.containsKey(key)) {
      values = new LinkedList<>();
      mMap.put(key, values);
    } else {
      values = mMap.get(key);
    }

    values.add(value);
  }

  public <T> Collection<ResponseHandler<T>> get(@Nonnull Request<T> key) {
    checkNotNull(key, "key");

    // A missing key yields an empty list, not null, and changing the returned list leaves the
    // stored one untouched.
    final List<ResponseHandler<T>> values = new LinkedList<>();

    if (mMap.containsKey(key)) {
      for (ResponseHandler<?> value : mMap.get(key)) {
        @SuppressWarnings("unchecked")
        final ResponseHandler<T> typedHandler = (ResponseHandler<T>) value;
        values.add(typedHandler);
      }
    }

    return values;
  }

  public <T> Collection<ResponseHandler<T>> removeAll(@Nonnull Request<T> key) {
    checkNotNull(key, "key");

    final List<ResponseHandler<T>> values = new LinkedList<>();

    if (mMap.containsKey(key)) {
      // remove drops the key entirely, so containsKey returns false afterward.
      for (ResponseHandler<?> value : mMap.remove(key)) {
        @SuppressWarnings("unchecked")
        final ResponseHandler<T> typedHandler = (ResponseHandler<T>) value;
        values.add(typedHandler);
      }
    }

    return values;
  }

  public boolean containsKey(@Nonnull Request<?> key) {
    checkNotNull(key, "key");

    if (!mMap.containsKey(key)) {
      return false;
    }

    // A key mapped to an empty list counts as absent.
    return !mMap.get(key).isEmpty();
  }
}
