package com.amazon.atvplaybackdevice.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * A kind of resource, carried by its exact string value. Each string must stay unique, because
 * forValue returns the first constant whose string matches.
 */
public enum Resource implements NamedEnum {
    /** All Catalog Metadata. */
    CatalogMetadata("CatalogMetadata"),
    /** Cuepoint playlists which include encoded cuepoint tracks. */
    CuepointPlaylist("CuepointPlaylist"),
    /** Playback settings for the device */
    DevicePlaybackConfiguration("DevicePlaybackConfiguration"),
    /** Live Schedule */
    LiveSchedule("LiveSchedule"),
    /** XRay Metadata */
    XRayMetadata("XRayMetadata"),
    /** Sye Urls with support for DASH/CMAF format. */
    SyeUrlsV2("SyeUrlsV2"),
    /** Audio and video urls */
    AudioVideoUrls("AudioVideoUrls"),
    /** Playback Urls */
    PlaybackUrls("PlaybackUrls"),
    /** Legacy metadata */
    LegacyMetadata("LegacyMetadata"),
    /** Request for the Widevine License which allows a client to play encrypted content. */
    Widevine2License("Widevine2License"),
    /** Forced narrative tracks */
    ForcedNarratives("ForcedNarratives"),
    /** Request for the Fairplay Application Certificate which allows a client to issue Fairplay license requests for playback. */
    FairPlayApplicationCertificate("FairPlayApplicationCertificate"),
    /** Subtitle Presets */
    SubtitlePresets("SubtitlePresets"),
    /** Trickplay Urls */
    TrickplayUrls("TrickplayUrls"),
    /** Request for the FairPlay License */
    FairPlayLicense("FairPlayLicense"),
    /** Subtitle Urls */
    SubtitleUrls("SubtitleUrls"),
    /** Sye Urls */
    SyeUrls("SyeUrls"),
    /** Request for the Playready License */
    PlayReadyLicense("PlayReadyLicense"),
    /** TransitionTimecodes */
    TransitionTimecodes("TransitionTimecodes"),
    /** Playback restrictions for live playbacks. */
    LinearRestrictions("LinearRestrictions"),
    /** Additional playback settings for audio/video diversity and language preference */
    PlaybackSettings("PlaybackSettings"),
    /** Challenges to validate playback capabilities, to use on playback restrictions */
    PlaybackRestrictionChallenges("PlaybackRestrictionChallenges"),
    /** Bookmarks resource */
    WhisperSyncBookmark("WhisperSyncBookmark"),
    /** Challenges to validate playback capabilities, to use on linear playback restrictions */
    LinearRestrictionChallenges("LinearRestrictionChallenges");

    /**
     * The wire string that forValue matches and getValue returns. Changing it changes what is
     * accepted, while renaming the constant does not.
     */
    private final String strValue;

    private Resource(final String strValue) {
        this.strValue = strValue;
    }

    /**
     * Return a String that represents the name of this NamedEnum.
     *
     * @return a String that represents the name of this NamedEnum.
     */
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Return the enum value specified by the given name.
     *
     * @param value to retrieve. Cannot be
     *     null.
     * @return null if not found.
     */
    public static Resource forValue(final String value) {
        // A null value throws NullPointerException. An unknown value returns null.
        Preconditions.checkNotNull(value);
        // Scans all constants in declaration order on every call, so a lookup costs up to one
        // comparison per constant.
        for (Resource rc : values()) {
            if (rc.strValue.equals(value)) {
                // The match is whole-string and case-sensitive. "SyeUrls" matches only SyeUrls,
                // never SyeUrlsV2, and "syeurls" matches neither.
                return rc;
            }
        }
        return null;
    }
}
