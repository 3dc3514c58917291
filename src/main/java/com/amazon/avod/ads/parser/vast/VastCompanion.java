/*
 * Holds one companion ad parsed from VAST as a plain value object. The constructor checks only
 * that width and height are not negative and stores every other argument as given, including null.
 * The getters return those same references, with nothing computed or defaulted, so callers must
 * null-check each nullable getter themselves.
 */
package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;

import java.net.URI;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Class to hold Vast Companion data. Instances of this class are immutable.
 */
public class VastCompanion {
    private final String mId;
    /**
     * Required pixel dimensions are primitives, so they can never be null; zero passes validation.
     */
    private final int mWidth;
    private final int mHeight;
    /**
     * Boxed so that an absent value stays null rather than becoming 0; the expanded size below
     * works the same way.
     */
    private final Integer mAssetWidth;
    private final Integer mAssetHeight;
    private final Integer mExpandedWidth;
    private final Integer mExpandedHeight;
    private final String mApiFramework;
    private final String mAdSlotId;
    private final VastResource mResource;
    /**
     * List references are kept exactly as passed, so null and an empty list stay distinct and
     * callers must handle both.
     */
    private final List<VastTracking> mTrackingEvents;
    private final URI mCompanionClickThrough;
    private final List<VastCompanionClickTracking> mCompanionClickTracking;
    private final String mAltText;
    private final VastAdParameters mAdParameters;

    /**
     * Constructs a VastCompanion. Note all parameters except {@code width} and {@code height} are
     * optional (can be {@code null}). {@code width} and {@code height} must be non-negative.
     */
    public VastCompanion(
            @Nullable final String id,
            final int width,
            final int height,
            @Nullable final Integer assetWidth,
            @Nullable final Integer assetHeight,
            @Nullable final Integer expandedWidth,
            @Nullable final Integer expandedHeight,
            @Nullable final String apiFramework,
            @Nullable final String adSlotId,
            @Nullable final VastResource resource,
            @Nullable final List<VastTracking> trackingEvents,
            @Nullable final URI companionClickThrough,
            @Nullable final List<VastCompanionClickTracking> companionClickTracking,
            @Nullable final String altText,
            @Nullable final VastAdParameters adParameters) {
        // Guava throws IllegalArgumentException here before any field is assigned, so a size such
        // as -1 never produces an instance, while 0 is accepted.
        Preconditions.checkArgument(width >= 0);
        Preconditions.checkArgument(height >= 0);

        mId = id;
        mWidth = width;
        mHeight = height;
        mAssetWidth = assetWidth;
        mAssetHeight = assetHeight;
        mExpandedWidth = expandedWidth;
        mExpandedHeight = expandedHeight;
        mApiFramework = apiFramework;
        mAdSlotId = adSlotId;
        mResource = resource;
        mTrackingEvents = trackingEvents;
        mCompanionClickThrough = companionClickThrough;
        mCompanionClickTracking = companionClickTracking;
        mAltText = altText;
        mAdParameters = adParameters;
    }

    /**
     * Each getter hands back the stored value directly; the nullable ones return null whenever the
     * constructor received null.
     */
    @Nullable
    public String getId() {
        return mId;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Nullable
    public Integer getAssetWidth() {
        return mAssetWidth;
    }

    @Nullable
    public Integer getAssetHeight() {
        return mAssetHeight;
    }

    @Nullable
    public Integer getExpandedWidth() {
        return mExpandedWidth;
    }

    @Nullable
    public Integer getExpandedHeight() {
        return mExpandedHeight;
    }

    @Nullable
    public String getApiFramework() {
        return mApiFramework;
    }

    @Nullable
    public String getAdSlotId() {
        return mAdSlotId;
    }

    @Nullable
    public VastResource getResource() {
        return mResource;
    }

    @Nullable
    public List<VastTracking> getTrackingEvents() {
        return mTrackingEvents;
    }

    @Nullable
    public URI getCompantionClickThrough() {
        return mCompanionClickThrough;
    }

    @Nullable
    public List<VastCompanionClickTracking> getCompanionClickTracking() {
        return mCompanionClickTracking;
    }

    @Nullable
    public String getAltText() {
        return mAltText;
    }

    @Nullable
    public VastAdParameters getAdParameters() {
        return mAdParameters;
    }

}
