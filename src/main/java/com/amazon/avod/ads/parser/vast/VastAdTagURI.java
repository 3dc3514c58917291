/*
 * Wraps the URI of an ad tag and rejects null at construction, so getURI never returns null.
 */
package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;

import java.net.URI;

import javax.annotation.Nonnull;

/**
 * Represents &lt;AdTagURI&gt; elements
 */
public class VastAdTagURI {

    private final URI mURI;

    public VastAdTagURI(@Nonnull final URI uri) {
        this.mURI = Preconditions.checkNotNull(uri, "uri");
    }

    @Nonnull
    public URI getURI() {
        return mURI;
    }
}
