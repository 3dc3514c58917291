package com.amazon.avod.ads.api.internal;

/**
 * Marks the ad info nodes of the parsed ad tree.
 */
public interface AdInfoNodeMarker {
}
