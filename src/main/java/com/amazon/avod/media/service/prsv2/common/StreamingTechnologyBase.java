/*
 * Abstract base for describing one streaming technology: its bitrate adaptations, codecs, DRM key
 * scheme, strength and type, frame rates, and dynamic range formats. A subclass passes all seven
 * values to the protected constructor. Jackson then serializes them under the key names on the
 * getters. Every value is required to be non-null.
 */
package com.amazon.avod.media.service.prsv2.common;

import com.amazon.avod.media.service.PlaybackResourceServiceConstants;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Represents a streaming technology.
 */
public abstract class StreamingTechnologyBase {

    private final List<String> mBitrateAdaptations;
    private final List<String> mCodecs;
    private final String mDrmKeyScheme;
    private final String mDrmStrength;
    private final String mDrmType;
    private final List<String> mFrameRates;
    private final List<PlaybackResourceServiceConstants.HdrFormat> mDynamicRangeFormats;

    /**
     * Only null is rejected for any of the seven arguments, so empty lists and empty strings are
     * stored and serialized as given.
     */
    protected StreamingTechnologyBase(@Nonnull final List<String> bitrateAdaptations,
                                      @Nonnull final List<String> codecs,
                                      @Nonnull final String drmKeyScheme,
                                      @Nonnull final String drmStrength,
                                      @Nonnull final String drmType,
                                      @Nonnull final List<String> frameRates,
                                      @Nonnull final List<PlaybackResourceServiceConstants.HdrFormat> dynamicRangeFormats) {
        mBitrateAdaptations = Preconditions.checkNotNull(bitrateAdaptations, "bitrateAdaptations");
        mCodecs = Preconditions.checkNotNull(codecs, "codecs");
        mDrmKeyScheme = Preconditions.checkNotNull(drmKeyScheme, "drmKeyScheme");
        mDrmStrength = Preconditions.checkNotNull(drmStrength, "drmStrength");
        mDrmType = Preconditions.checkNotNull(drmType, "drmType");
        mFrameRates = Preconditions.checkNotNull(frameRates, "frameRates");
        // The dynamic range formats are typed as PlaybackResourceServiceConstants.HdrFormat rather
        // than String, so their JSON form comes from how Jackson serializes that type.
        mDynamicRangeFormats = Preconditions.checkNotNull(dynamicRangeFormats, "dynamicRangeFormats");
    }

    @JsonProperty("bitrateAdaptations")
    @Nonnull
    public List<String> getBitrateAdaptations() {
        return mBitrateAdaptations;
    }

    @JsonProperty("codecs")
    @Nonnull
    public List<String> getCodecs() {
        return mCodecs;
    }

    @JsonProperty("drmKeyScheme")
    @Nonnull
    public String getDrmKeyScheme() {
        return mDrmKeyScheme;
    }

    @JsonProperty("drmStrength")
    @Nonnull
    public String getDrmStrength() {
        return mDrmStrength;
    }

    @JsonProperty("drmType")
    @Nonnull
    public String getDrmType() {
        return mDrmType;
    }

    @JsonProperty("frameRates")
    @Nonnull
    public List<String> getFrameRates() {
        return mFrameRates;
    }

    /**
     * Returns the list given to the constructor without changing it, so its order is the order in
     * the output array.
     */
    @JsonProperty("dynamicRangeFormats")
    @Nonnull
    public List<PlaybackResourceServiceConstants.HdrFormat> getDynamicRangeFormats() {
        return mDynamicRangeFormats;
    }
}
