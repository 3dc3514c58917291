/*
 * Receives the result of preparing a cached video presentation: either the created presentation or
 * the failure that stopped it.
 */
package com.amazon.avod.core;

import com.amazon.avod.playbackclient.presentation.CachedVideoPresentation;
import com.amazon.avod.playbackclient.presentation.PrepareFailedException;

import javax.annotation.Nonnull;

public interface CachedPresentationCallback {
     void onCachedPresentationCreated(@Nonnull final CachedVideoPresentation cachedVideoPresentation);

    void onPresentationError(@Nonnull final PrepareFailedException error);
}
