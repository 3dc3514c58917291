package com.amazon.avod.ads.parser.vast;

import java.net.URI;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class to hold Vast Inline Non-Linear data. Instances of this class are immutable.
 */
public class VastInlineNonLinear extends VastWrapperNonLinear {
    private final VastResource mResource;
    private final URI mNonLinearClickThrough;
    private final VastAdParameters mAdParameters;

    /**
     * Constructor.
     * 
     * @param id can be {@code null}
     * @param width must not be {@code null}
     * @param height must not be {@code null}
     * @param expandedWidth can be {@code null}
     * @param expandedHeight can be {@code null}
     * @param scalable can be {@code null}
     * @param maintainAspectRatio can be {@code null}
     * @param minSuggestedDuration can be {@code null}
     * @param apiFramework can be {@code null}
     * @param clickTrackingUris can be {@code null}
     * @param trackingEvents can be {@code null}
     * @param resource can be {@code null}
     * @param nonLinearClickThrough can be {@code null}
     * @param adParameters can be {@code null}
     */
    public VastInlineNonLinear(
            @Nullable final String id,
            @Nonnull final Integer width,
            @Nonnull final Integer height,
            @Nullable final Integer expandedWidth,
            @Nullable final Integer expandedHeight,
            @Nullable final Boolean scalable,
            @Nullable final Boolean maintainAspectRatio,
            @Nullable final VastTimeSpan minSuggestedDuration,
            @Nullable final String apiFramework,
            @Nullable final List<URI> clickTrackingUris,
            @Nullable final List<VastTracking> trackingEvents,
            @Nullable final VastResource resource,
            @Nullable final URI nonLinearClickThrough,
            @Nullable final VastAdParameters adParameters) {
        // width and height go to the superclass as boxed Integers. This constructor does not check
        // them for null or sign.
        super(id, width, height, expandedWidth, expandedHeight, scalable, maintainAspectRatio, minSuggestedDuration, 
                apiFramework, clickTrackingUris, trackingEvents);
        // The resource, click-through URI and ad parameters are stored as passed, and each may be
        // null.
        mResource = resource;
        mNonLinearClickThrough = nonLinearClickThrough;
        mAdParameters = adParameters;
    }

    /**
     * May be null even though the object was constructed. Callers must check before rendering.
     */
    @Nullable
    public VastResource getResource() {
        return mResource;
    }

    @Nullable
    public URI getNonLinearClickThrough() {
        return mNonLinearClickThrough;
    }

    @Nullable
    public VastAdParameters getAdParameters() {
        return mAdParameters;
    }

}
