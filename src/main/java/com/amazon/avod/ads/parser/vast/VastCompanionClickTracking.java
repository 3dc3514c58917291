package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;

import java.net.URI;

import javax.annotation.Nonnull;

/**
 * Class to hold Vast Companion Click Tracking data. Instances of this class are immutable.
 */
public class VastCompanionClickTracking {
    private final int mId;
    private final URI mUri;

    /**
     * Constructs a VastCompanionClickTracking.
     * 
     * @param id The ID for the creative.
     * @param uri The URI to the tracking resource. Should not be {@code null}.
     */
    public VastCompanionClickTracking(final int id, @Nonnull final URI uri) {
        // The id is a primitive int, so it cannot be null and is never checked. Only the URI is
        // required.
        mId = id;
        // A null uri fails here with a NullPointerException whose message is "uri".
        mUri = Preconditions.checkNotNull(uri, "uri");
    }

    public int getId() {
        return mId;
    }

    @Nonnull
    public URI getUri() {
        return mUri;
    }
}
