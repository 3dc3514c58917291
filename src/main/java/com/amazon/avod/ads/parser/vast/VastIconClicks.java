package com.amazon.avod.ads.parser.vast;

import java.net.URI;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Class to hold Vast Icon Clicks data. Instances of this class are immutable.
 */
public class VastIconClicks {
    private final List<URI> mIconClickTracking;
    private final URI mIconClickThrough;

    /**
     * Constructs a VastIconClicks. Both parameters are optional (can be {@code null}).
     * 
     * @param iconClickTracking Can be {@code null}. The URIs should not be null.
     * @param iconClickThrough Can be {@code null}
     */
    public VastIconClicks(@Nullable final List<URI> iconClickTracking, @Nullable final URI iconClickThrough) {
        // Both values are stored as passed. A null tracking list is not turned into an empty one.
        mIconClickTracking = iconClickTracking;
        mIconClickThrough = iconClickThrough;
    }

    /**
     * May be null. Callers must check before iterating.
     */
    @Nullable
    public List<URI> getIconClickTracking() {
        return mIconClickTracking;
    }

    @Nullable
    public URI getIconClickThrough() {
        return mIconClickThrough;
    }

}
