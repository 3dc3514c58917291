/*
 * Immutable set of playback settings that Jackson serializes through the names on its getters. Six
 * of the string values are required, and only the heuristic profile may be absent. When the
 * profile is absent, its key is left out of the JSON entirely.
 */
package com.amazon.avod.media.service.prsv2.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents the playback settings.
 */
public class PlaybackSettings {

    private final String mFormatVersion;
    private final String mPlayerType;
    private final String mDeviceModel;
    private final String mFirmware;
    private final String mSoftwareVersion;
    private final String mTitleId;
    private final String mHeuristicProfile;

    /**
     * Only null is rejected for the six required values, so empty strings are accepted;
     * heuristicProfile is stored without any check.
     */
    public PlaybackSettings(@Nonnull final String formatVersion,
                            @Nonnull final String playerType,
                            @Nonnull final String deviceModel,
                            @Nonnull final String firmware,
                            @Nonnull final String softwareVersion,
                            @Nonnull final String titleId,
                            @Nullable final String heuristicProfile) {
        mFormatVersion = Preconditions.checkNotNull(formatVersion, "formatVersion");
        mPlayerType = Preconditions.checkNotNull(playerType, "playerType");
        mDeviceModel = Preconditions.checkNotNull(deviceModel, "deviceModel");
        mFirmware = Preconditions.checkNotNull(firmware, "firmware");
        mSoftwareVersion = Preconditions.checkNotNull(softwareVersion, "softwareVersion");
        mTitleId = Preconditions.checkNotNull(titleId, "titleId");
        mHeuristicProfile = heuristicProfile;
    }

    /**
     * The JSON key is "responseFormatVersion" even though the getter and field say formatVersion,
     * so renaming the getter does not change the wire field, but editing the annotation does.
     */
    @JsonProperty("responseFormatVersion")
    @Nonnull
    public String getFormatVersion() {
        return mFormatVersion;
    }

    @JsonProperty("playerType")
    @Nonnull
    public String getPlayerType() {
        return mPlayerType;
    }

    @JsonProperty("deviceModel")
    @Nonnull
    public String getDeviceModel() {
        return mDeviceModel;
    }

    @JsonProperty("firmware")
    @Nonnull
    public String getFirmware() {
        return mFirmware;
    }

    @JsonProperty("softwareVersion")
    @Nonnull
    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    @JsonProperty("titleId")
    @Nonnull
    public String getTitleId() {
        return mTitleId;
    }

    /**
     * NON_NULL omits "heuristicProfile" from the output when the value is null, instead of writing
     * a null value.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("heuristicProfile")
    @Nullable
    public String getHeuristicProfile() {
        return mHeuristicProfile;
    }
}
