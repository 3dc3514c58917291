/*
 * Wraps the URI of an iframe resource and rejects null with a NullPointerException at
 * construction.
 */
package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;

import java.net.URI;

import javax.annotation.Nonnull;

public class VastResourceIFrame implements VastResource {
    
    private final URI mUri;

    public VastResourceIFrame(final @Nonnull URI uri) {
        mUri = Preconditions.checkNotNull(uri, "uri");
    }

    public @Nonnull URI getUri() {
        return mUri;
    }
}
