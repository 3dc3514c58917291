package com.amazon.avod.media.framework.config.profiles;

import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Defines the various combinations of supported profiles
 */
public enum ThirdPartyProfileName implements NamedEnum {
    /**
     * SD, Support AVC and HEVC, PlayReady Software
     */
    SD(
            ImmutableList.of(VideoQualityProfile.SD),
            ImmutableList.of(EncodeProfile.AVC, EncodeProfile.HEVC),
            ImmutableList.of(DrmProfile.PLAYREADY_SOFTWARE)),
    /**
     * SD, Support AVC, WidevineL3
     */
    SD_MCMD_L3(
            ImmutableList.of(VideoQualityProfile.SD),
            ImmutableList.of(EncodeProfile.AVC),
            ImmutableList.of(DrmProfile.WIDEVINE_L3)),
    /**
     * SD, Support AVC and HEVC, WidevineL3
     */
    SD_MCMD_L3_HEVC(
            ImmutableList.of(VideoQualityProfile.SD),
            ImmutableList.of(EncodeProfile.AVC, EncodeProfile.HEVC),
            ImmutableList.of(DrmProfile.WIDEVINE_L3)),
    /**
     * SD, Support AVC and HEVC, AV1, WidevineL3
     */
    SD_MCMD_L3_AV1(
            ImmutableList.of(VideoQualityProfile.SD),
            ImmutableList.of(EncodeProfile.AVC, EncodeProfile.HEVC, EncodeProfile.AV1),
            ImmutableList.of(DrmProfile.WIDEVINE_L3)),
    /**
     * SD, Support AVC and HEVC, PlayReady Software
     */
    SD_MEDIACODEC_SOFTWARE_PLAYREADY(
            ImmutableList.of(VideoQualityProfile.SD),
            ImmutableList.of(EncodeProfile.AVC, EncodeProfile.HEVC),
            ImmutableList.of(DrmProfile.PLAYREADY_SOFTWARE)),
    /**
     * SD, Support AVC and HEVC, AV1, PlayReady Software
     */
    SD_MEDIACODEC_SOFTWARE_PLAYREADY_AV1(
            ImmutableList.of(VideoQualityProfile.SD),
            ImmutableList.of(EncodeProfile.AVC, EncodeProfile.HEVC, EncodeProfile.AV1),
            ImmutableList.of(DrmProfile.PLAYREADY_SOFTWARE)),
    /**
     * SD, HD, AVC
     */
    HD(
            ImmutableList.of(VideoQualityProfile.SD, VideoQualityProfile.HD),
            ImmutableList.of(EncodeProfile.AVC),
            ImmutableList.of(DrmProfile.WIDEVINE_L1)),
    /**
     * SD, HD, Support AVC and HEVC
     */
    HD_HEVC(
            ImmutableList.of(VideoQualityProfile.SD, VideoQualityProfile.HD),
            ImmutableList.of(EncodeProfile.AVC, EncodeProfile.HEVC),
            ImmutableList.of(DrmProfile.WIDEVINE_L1)),
    /**
     * SD, HD, Support AVC and HEVC, AV1
     */
    HD_AV1(
            ImmutableList.of(VideoQualityProfile.SD, VideoQualityProfile.HD),
            ImmutableList.of(EncodeProfile.AVC, EncodeProfile.HEVC, EncodeProfile.AV1),
            ImmutableList.of(DrmProfile.WIDEVINE_L1)),
    /**
     * HDR, SD, HD, Support AVC and HEVC
     */
    HDR(
            ImmutableList.of(VideoQualityProfile.SD, VideoQualityProfile.HD),
            ImmutableList.of(EncodeProfile.AVC, EncodeProfile.HEVC),
            ImmutableList.of(DrmProfile.WIDEVINE_L1),
            ImmutableList.of(ColorSpaceProfile.HDR)),
    /**
     * HDR, SD, HD, Support AVC and HEVC, AV1
     */
    HDR_AV1(
            ImmutableList.of(VideoQualityProfile.SD, VideoQualityProfile.HD),
            ImmutableList.of(EncodeProfile.AVC, EncodeProfile.HEVC, EncodeProfile.AV1),
            ImmutableList.of(DrmProfile.WIDEVINE_L1),
            ImmutableList.of(ColorSpaceProfile.HDR)),
    /**
     * SD, HD, UHD, hevc
     */
    UHD_HDR(
            ImmutableList.of(VideoQualityProfile.SD, VideoQualityProfile.HD, VideoQualityProfile.UHD),
            ImmutableList.of(EncodeProfile.AVC, EncodeProfile.HEVC),
            ImmutableList.of(DrmProfile.WIDEVINE_L1),
            ImmutableList.of(ColorSpaceProfile.HDR)),
    /**
     * SD, HD, UHD, hevc, AV1
     */
    UHD_HDR_AV1(
            ImmutableList.of(VideoQualityProfile.SD, VideoQualityProfile.HD, VideoQualityProfile.UHD),
            ImmutableList.of(EncodeProfile.AVC, EncodeProfile.HEVC, EncodeProfile.AV1),
            ImmutableList.of(DrmProfile.WIDEVINE_L1),
            ImmutableList.of(ColorSpaceProfile.HDR));

    /**
     * Every constant includes SD, and the quality lists build on each other: HD profiles list SD
     * and HD, and the UHD profiles list SD, HD and UHD.
     */
    private final List<VideoQualityProfile> mSupportedVideoQualityProfiles;
    /**
     * AVC appears in every constant. AV1 appears only in the constants whose names end in AV1.
     */
    private final List<EncodeProfile> mSupportedEncodeProfiles;
    /**
     * Every constant declares exactly one DRM profile.
     */
    private final List<DrmProfile> mSupportedDrmProfiles;
    /**
     * This list is empty for constants built with the three-list constructor. Only HDR, HDR_AV1,
     * UHD_HDR and UHD_HDR_AV1 list ColorSpaceProfile.HDR.
     */
    private final List<ColorSpaceProfile> mSupportedColorSpaceProfiles;
    
    /**
     * This form is for profiles without color space support. It passes an empty list, so the color
     * space getter never returns null.
     */
    ThirdPartyProfileName(@Nonnull final List<VideoQualityProfile> videoQualityProfileList,
             @Nonnull final List<EncodeProfile> encodeProfileList, @Nonnull final List<DrmProfile> drmProfileList) {
        this(videoQualityProfileList, encodeProfileList, drmProfileList, ImmutableList.of());
    }
    
    /**
     * All four lists must be non-null. Every constant declared here passes an ImmutableList, so
     * the getters return lists callers cannot modify.
     */
    ThirdPartyProfileName(@Nonnull final List<VideoQualityProfile> videoQualityProfileList,
            @Nonnull final List<EncodeProfile> encodeProfileList, @Nonnull final List<DrmProfile> drmProfileList,
            @Nonnull final List<ColorSpaceProfile> colorSpaceProfileList) {
        mSupportedVideoQualityProfiles = Preconditions.checkNotNull(videoQualityProfileList, "videoQualityProfileList");
        mSupportedEncodeProfiles = Preconditions.checkNotNull(encodeProfileList, "encodeProfileList");
        mSupportedDrmProfiles = Preconditions.checkNotNull(drmProfileList, "drmProfileList");
        mSupportedColorSpaceProfiles = Preconditions.checkNotNull(colorSpaceProfileList, "colorSpaceProfileList");
    }
    
    /**
     * @return List of Video Quality profiles supported by this combined profile
     */
    @Nonnull
    public List<VideoQualityProfile> getSupportedVideoQualityProfiles() {
        return mSupportedVideoQualityProfiles;
    } 
    
    /**
     * @return List of Encode profiles supported by this combined profile
     */
    @Nonnull
    public List<EncodeProfile> getSupportedEncodeProfiles() {
        return mSupportedEncodeProfiles;
    }

    /**
     * @return List of DRM profiles supported by this combined profile
     */
    @Nonnull
    public List<DrmProfile> getSupportedDrmProfiles() {
        return mSupportedDrmProfiles;
    }
    
    /**
     * @return List of Color Space profiles supported by this combined profile
     */
    @Nonnull
    public List<ColorSpaceProfile> getSupportedColorSpaceProfiles() {
        return mSupportedColorSpaceProfiles;
    }
    
    /**
     * Get the matching ThirdPartyProfileName based on input
     *
     * @param profile to check against
     * @return Null or value of the matching ThirdPartyProfileName
     */
    @Nullable
    public static ThirdPartyProfileName fromProfileString(@Nullable final String profile) {
        ThirdPartyProfileName profileName;
        
        // A null input returns null without logging.
        if (profile == null) {
            profileName = null;
        } else {
            try {
                // Input is trimmed and upper-cased with Locale.US, so " hd_hevc " resolves to
                // HD_HEVC. Using a fixed locale avoids locale-specific case rules such as the
                // Turkish dotted i.
                profileName = ThirdPartyProfileName.valueOf(profile.trim().toUpperCase(Locale.US));
            } catch (final IllegalArgumentException ex) {
                // No matching profile found so we return null
                profileName = null;
                // An unknown name is logged and mapped to null rather than rethrown, so callers
                // must handle a null result.
                PlayerDLog.warnf("No matching Profile found for: %s", profile);
            }
        }
        return profileName;
    }

    @Nonnull
    @Override
    public String getValue() {
        // This is the constant name, so getDeviceProfileName returns the same form whether it
        // comes from the override or the config. fromProfileString accepts that string back.
        return name();
    }
}
