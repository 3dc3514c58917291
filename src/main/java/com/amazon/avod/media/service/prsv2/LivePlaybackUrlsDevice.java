/*
 * Holds the device fields of a live playback URLs request. The shared fields go to
 * PlaybackUrlsDeviceBase, and this class adds firmware, live manifest types, playable live
 * manifest types, streaming technologies and thumbnail representations. Each added field is
 * checked for null once in the constructor and is then exposed only through getters that Jackson
 * writes under the names in their JsonProperty annotations.
 */
package com.amazon.avod.media.service.prsv2;

import com.amazon.avod.media.service.prsv2.common.PlaybackUrlsDeviceBase;
import com.amazon.avod.playbackresourcev2.PlayableLiveManifestTypes;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A class to represent parameters that are part of the Live Playback URLs request that are specific
 * to the device family the customer is playing back on.
 */
public class LivePlaybackUrlsDevice extends PlaybackUrlsDeviceBase {

    @Nonnull
    private final String mFirmware;
    @Nonnull
    private final List<String> mLiveManifestTypes;
    @Nonnull
    private final PlayableLiveManifestTypes mPlayableLiveManifestTypes;
    @Nonnull
    private final LiveStreamingTechnologies mStreamingTechnologies;
    @Nonnull
    private final List<String> mThumbnailRepresentations;

    /**
     * The live-only arguments are mixed in among the shared ones in a different order from the
     * superclass call, so the compiler cannot catch swapped String or List arguments of the same
     * type.
     */
    public LivePlaybackUrlsDevice(@Nonnull final String deviceName,
            @Nonnull final String firmware,
            @Nonnull final String manufacturer,
            @Nonnull final String model,
            @Nonnull final String platform,
            @Nonnull final List<String> liveManifestTypes,
            @Nonnull final String version,
            @Nonnull final PlayableLiveManifestTypes playableLiveManifestTypes,
            @Nonnull final LiveStreamingTechnologies streamingTechnologies,
            @Nonnull final List<String> videoFormats,
            @Nonnull final List<String> thumbnailRepresentations,
            @Nonnull final List<Integer> maxVideoBitrateBits) {
        // The base constructor runs first with the shared fields, so any failure there happens
        // before the live-specific checks below.
        super(deviceName, manufacturer, model, platform, version, videoFormats, maxVideoBitrateBits);
        mFirmware = Preconditions.checkNotNull(firmware, "firmware");
        // The list reference is kept as given, because checkNotNull returns its argument, so later
        // changes the caller makes to the list show through getLiveManifestTypes; the thumbnail
        // list is kept the same way.
        mLiveManifestTypes = Preconditions.checkNotNull(liveManifestTypes, "liveManifestTypes");
        mPlayableLiveManifestTypes =
                Preconditions.checkNotNull(playableLiveManifestTypes, "playableLiveManifestTypes");
        mStreamingTechnologies =
                Preconditions.checkNotNull(streamingTechnologies, "streamingTechnologies");
        mThumbnailRepresentations =
                Preconditions.checkNotNull(thumbnailRepresentations, "thumbnailRepresentations");
    }

    @JsonProperty("firmware")
    @Nonnull
    public String getFirmware() {
        return mFirmware;
    }

    @JsonProperty("liveManifestTypes")
    @Nonnull
    public List<String> getLiveManifestTypes() {
        return mLiveManifestTypes;
    }

    @JsonProperty("playableLiveManifestTypes")
    @Nonnull
    public PlayableLiveManifestTypes getPlayableLiveManifestTypes() {
        return mPlayableLiveManifestTypes;
    }

    @JsonProperty("streamingTechnologies")
    @Nonnull
    public LiveStreamingTechnologies getStreamingTechnologies() {
        return mStreamingTechnologies;
    }

    @JsonProperty("thumbnailRepresentations")
    @Nonnull
    public List<String> getThumbnailRepresentations() {
        return mThumbnailRepresentations;
    }
}
