/*
 * Abstract base for the "device" segment. It holds the device's category, HDCP level, operating
 * system, platform, maximum resolution and two lists. Subclasses pass every value up through the
 * protected constructor, and Jackson reads them back through the annotated getters. Subclasses can
 * add their own properties on top of these.
 */
package com.amazon.avod.media.service.prsv2.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Base class representing the various elements of the "device" segment.
 */
public abstract class PlaybackUrlsDeviceBase {
    private final String mCategory;
    private final String mHdcpLevel;
    private final String mOperatingSystem;
    private final String mPlatform;
    private final String mMaxPlaybackResolution;
    private final List<String> mSupportedStreamingTechnologies;
    private final List<Integer> mAcceptedCreativeApis;

    /**
     * Protected, so only subclasses and classes in this package can call it; the four plain
     * strings and acceptedCreativeApis are required.
     */
    protected PlaybackUrlsDeviceBase(@Nonnull final String category, @Nonnull final String hdcpLevel, @Nonnull final String operatingSystem,
                                     @Nonnull final String platform, @Nonnull final String maxPlaybackResolution,
                                     @Nonnull final List<String> supportedStreamingTechnologies, @Nonnull final List<Integer> acceptedCreativeApis) {
        mCategory = Preconditions.checkNotNull(category, "category");
        mHdcpLevel = Preconditions.checkNotNull(hdcpLevel, "hdcpLevel");
        mOperatingSystem = Preconditions.checkNotNull(operatingSystem, "operatingSystem");
        mPlatform = Preconditions.checkNotNull(platform, "platform");
        mMaxPlaybackResolution = Preconditions.checkNotNull(maxPlaybackResolution, "maxPlaybackResolution");
        mSupportedStreamingTechnologies = supportedStreamingTechnologies;
        // Only null is rejected, so an empty list is accepted and serializes as an empty JSON
        // array.
        mAcceptedCreativeApis = Preconditions.checkNotNull(acceptedCreativeApis, "acceptedCreativeApis");
    }

    @JsonProperty("category")
    @Nonnull
    public String getCategory() {
        return mCategory;
    }

    @JsonProperty("hdcpLevel")
    @Nonnull
    public String getHdcpLevel() {
        return mHdcpLevel;
    }

    @JsonProperty("operatingSystem")
    @Nonnull
    public String getOperatingSystem() {
        return mOperatingSystem;
    }

    @JsonProperty("platform")
    @Nonnull
    public String getPlatform() {
        return mPlatform;
    }

    /**
     * The JSON key is "maxVideoResolution", not the getter's name, so clients read this value
     * under that key.
     */
    @JsonProperty("maxVideoResolution")
    @Nonnull
    public String getMaxPlaybackResolution() {
        return mMaxPlaybackResolution;
    }

    @JsonProperty("supportedStreamingTechnologies")
    @Nonnull
    public List<String> getSupportedStreamingTechnologies() {
        return mSupportedStreamingTechnologies;
    }

    /**
     * Serialized as a JSON array of numbers, because the element type is Integer rather than
     * String.
     */
    @JsonProperty("acceptedCreativeApis")
    @Nonnull
    public List<Integer> getAcceptedCreativeApis() {
        return mAcceptedCreativeApis;
    }
}
