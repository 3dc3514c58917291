/*
 * Shared state for overlord-affinity commands, adding a single ResponseHandlerMultimap from
 * requests to their response handlers.
 */
package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.BoltConfig;

import javax.annotation.Nonnull;

public class OverlordSharedState extends BaseSharedState<Affinity.OverlordAffinity> {
  private final ResponseHandlerMultimap mResponseHandlerMultimap;

  OverlordSharedState(@Nonnull Dispatcher dispatcher, @Nonnull BoltConfig config) {
    super(dispatcher, config);
    mResponseHandlerMultimap = new ResponseHandlerMultimap();
  }

  @Nonnull
  public ResponseHandlerMultimap getResponseHandlerMultimap() {
    return mResponseHandlerMultimap;
  }
}
