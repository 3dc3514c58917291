/*
 * Holds a static resource as its creative type and URI. Both are required, and the constructor
 * throws NullPointerException naming whichever argument is null.
 */
package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;

import java.net.URI;

import javax.annotation.Nonnull;

public class VastResourceStatic implements VastResource {
    
    private final String mCreativeType;
    private final URI mUri;

    public VastResourceStatic(final @Nonnull String creativeType, final @Nonnull URI uri) {
        mCreativeType = Preconditions.checkNotNull(creativeType, "creativeType");
        mUri = Preconditions.checkNotNull(uri, "uri");
    }

    public @Nonnull String getCreativeType() {
        return mCreativeType;
    }

    public @Nonnull URI getUri() {
        return mUri;
    }
}
