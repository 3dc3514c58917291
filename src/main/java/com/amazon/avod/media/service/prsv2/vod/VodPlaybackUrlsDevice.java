/*
 * Describes a VOD client device in a playback URLs request. It adds display-based vending, an
 * optional display width and height, and the supported streaming technologies to the device fields
 * held by PlaybackUrlsDeviceBase. Jackson serializes the added fields through the annotated
 * getters.
 */
package com.amazon.avod.media.service.prsv2.vod;

import com.amazon.avod.media.service.prsv2.common.PlaybackUrlsDeviceBase;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** VOD playback device representation. */
public class VodPlaybackUrlsDevice extends PlaybackUrlsDeviceBase {
    private final String mDisplayBasedVending;
    private final Integer mDisplayWidth;
    private final Integer mDisplayHeight;
    private final VodStreamingTechnologies mStreamingTechnologies;

    public VodPlaybackUrlsDevice(@Nonnull final String id,
            @Nonnull final String category,
            @Nonnull final String family,
            @Nonnull final String model,
            @Nonnull final String displayBasedVending,
            @Nullable final Integer displayWidth,
            @Nullable final Integer displayHeight,
            @Nonnull final String firmware,
            @Nonnull final VodStreamingTechnologies streamingTechnologies,
            @Nonnull final List<String> videoFormats,
            @Nonnull final List<Integer> maxBitratesKbps) {
        // The shared identity, firmware, format and bitrate fields go to the base class first. The
        // VOD-specific required values are checked only after it returns, so a null
        // displayBasedVending or streamingTechnologies throws NullPointerException.
        super(id, category, family, model, firmware, videoFormats, maxBitratesKbps);

        mDisplayBasedVending = Preconditions.checkNotNull(displayBasedVending, "displayBasedVending");
        // Width and height are stored as given. Either may be null on its own, and no range or
        // pairing check is made.
        mDisplayWidth = displayWidth;
        mDisplayHeight = displayHeight;
        mStreamingTechnologies = Preconditions.checkNotNull(streamingTechnologies, "streamingTechnologies");
    }

    @JsonProperty("displayBasedVending")
    @Nonnull
    public String getDisplayBasedVending() {
        return mDisplayBasedVending;
    }

    @JsonProperty("displayWidth")
    @Nullable
    public Integer getDisplayWidth() {
        return mDisplayWidth;
    }

    @JsonProperty("displayHeight")
    @Nullable
    public Integer getDisplayHeight() {
        return mDisplayHeight;
    }

    @JsonProperty("streamingTechnologies")
    @Nonnull
    public VodStreamingTechnologies getStreamingTechnologies() { return mStreamingTechnologies; }
}
