package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;

import java.net.URI;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class to hold Vast Impression data. Instances of this class are immutable.
 */
public class VastImpression {
    private final String mId;
    private final URI mUri;

    /**
     * Constructs a VastImpression. The {@code id} param is optional (can be {@code null}) but the
     * {@code uri} param is required (must not be {@code null}).
     * 
     * @param id Can be {@code null}.
     * @param uri Should not be {@code null}.
     */
    public VastImpression(@Nullable final String id, @Nonnull final URI uri) {
        // The id may be null. The uri is required, and VastInline.getImpressions relies on it
        // never being null.
        mId = id;
        // A null uri fails here with a NullPointerException whose message is "uri".
        mUri = Preconditions.checkNotNull(uri, "uri");
    }

    @Nullable
    public String getId() {
        return mId;
    }

    @Nonnull
    public URI getUri() {
        return mUri;
    }
}
