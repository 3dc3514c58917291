/*
 * Carries one manifest as an immutable event, set once at construction and only read afterwards.
 */
package com.amazon.avod.content.event;

import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * An event that holds a {@link Manifest}.
 */
public class ManifestFetchedEvent {
    private final Manifest mManifest;

    public ManifestFetchedEvent(final @Nonnull Manifest manifest) {
        // Throws NullPointerException on null input, so getManifest never returns null.
        mManifest = Preconditions.checkNotNull(manifest, "manifest");
    }

    public Manifest getManifest() {
        return mManifest;
    }
}
