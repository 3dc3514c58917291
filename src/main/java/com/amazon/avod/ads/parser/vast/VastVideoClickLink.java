/*
 * Pairs a click URI with an optional id. The URI is required, and the id lets callers pick out
 * particular links, as the watchlist filter in VastVideoClicks does by comparing ids.
 */
package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;

import java.net.URI;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class VastVideoClickLink {
    
    private final @Nullable String mId;
    private final URI mUri;
    
    public VastVideoClickLink(final @Nullable String id, final @Nonnull URI uri) {
        mId = id;
        mUri = Preconditions.checkNotNull(uri, "uri");
    }
    
    public @Nullable String getId() {
        return mId;
    }
    
    public @Nonnull URI getUri() {
        return mUri;
    }
}
