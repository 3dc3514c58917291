package com.amazon.avod.media.service;

/**
 * String keys and fixed values for playback resource requests. Callers refer to these names, so
 * changing a string value changes what is sent or matched without any compile error.
 */
public class PlaybackResourceServiceConstants {

    public static final String DESIRED_RESOURCES_KEY = "desiredResources";
    /**
     * Spelled exactly like Resource.PlaybackUrls and Resource.PlaybackSettings in the validator,
     * unlike the camel-case keys around them.
     */
    public static final String PLAYBACK_URLS_RESOURCE_KEY = "PlaybackUrls";
    public static final String AUDIO_VIDEO_URLS_RESOURCE_KEY = "AudioVideoUrls";
    public static final String PLAYBACK_SETTINGS_RESOURCE_KEY = "PlaybackSettings";
    public static final String CACHE_RESOURCES = "CacheResources";
    public static final String TITLE_ID = "titleId";
    public static final String IS_PRECACHE_KEY = "isContentPrecache";
    public static final String SUPPORTS_EMBEDDED_TRICKPLAY = "supportsEmbeddedTrickplay";
    public static final String SUPPORTS_VARIABLE_ASPECT_RATIO = "supportsVariableAspectRatio";
    /**
     * This is a value, not a key. Its capital first letter marks it apart from the camel-case key
     * names.
     */
    public static final String HTTPS_DEVICE_PROTOCOL_OVERRIDE = "Https";

    public static final String CLIENT_HEURISTICS_PROFILE = "heuristicProfile";

    public static final String VAST_TIME_LINE_TYPE = "vastTimelineType";

    public static final String DEVICE_PROTOCOL_OVERRIDE = "deviceProtocolOverride";
    public static final String DEVICE_PROTOCOL_OVERRIDE_RESOURCE = "deviceProtocolOverrideResource";

    public static final String USER_WATCH_SESSION_KEY = "userWatchSessionId";
    public static final String MANUFACTURER = "manufacturer";
    public static final String PLAYER_TYPE = "playerType";
    public static final String PLAYER_VERSION = "playerVersion";
    public static final String VERSION = "version";
    public static final String OS_VERSION = "operatingSystemVersion";

    public static final String CLIENT_ACCEPTED_CREATIVE_APIS = "acceptedCreativeApis";

    public static final String APP_STORE_URL = "appStoreUrl";

    /** Determines the ad behavior on whether the customer has opted out of ad tracking. */
    public static final String USER_AD_OPT_OUT = "optOutAdTracking";

    /**
     * The capitalised "ID" differs from the other keys. The string must be kept as written, since
     * callers match on it.
     */
    public static final String ADVERTISING_ID = "advertisingID";
    public static final String GDPR_ENABLED = "gdprEnabled";
    public static final String GDPR_CONSENT_GVL = "gdprConsentGvl";
    public static final String GDPR_CONSENT_AVL = "gdprConsentAvl";
    public static final String DISPLAY_HEIGHT = "displayHeight";
    public static final String DISPLAY_WIDTH = "displayWidth";
    public static final String AUDIO_TRACK_ID_KEY = "audioTrackId";
    public static final String CONSUMPTION_TYPE_KEY = "consumptionType";
    public static final String IS_SECOND_LICENSE_REQUEST = "isSecondLicenseRequest";
    /**
     * This is a value, not a key, spelled in upper snake case.
     */
    public static final String DRM_DUAL_KEY = "DUAL_KEY";
    public static final String VIDEO_CODEC_OVERRIDE_KEY = "deviceVideoCodecOverride";
    public static final String DEVICE_AD_INSERTION_TYPE_OVERRIDE = "deviceAdInsertionTypeOverride";
    public static final String IMMEDIATE_CONSUMPTION = "ImmediateConsumption";
    public static final String MLFV2_LANGUAGE_FEATURE_KEY = "MLFv2";
    /**
     * Same text as the "MultiPeriod" example given for SSAI_MANIFEST_STITCH_TYPE below.
     */
    public static final String SSAI_AUX_CARDS_MANIFEST_STITCH_TYPE = "MultiPeriod";
    public static final String VIDEO_QUALITY_OVERRIDE = "deviceVideoQualityOverride";
    public static final String VIDEO_FRAME_RATE_OVERRIDE = "deviceFrameRateOverride";
    public static final String HDR_FORMATS_OVERRIDE = "deviceHdrFormatsOverride";
    public static final String BITRATE_ADAPTATION_OVERRIDE_KEY = "deviceBitrateAdaptationsOverride";
    public static final String PLAYREADY_KEYID = "playReadyKeyId";
    public static final String PLAYREADY_CHALLENGE = "playReadyChallenge";
    /**
     * The string carries a "2" that the constant name lacks. Go by the string, not the name.
     */
    public static final String WIDEVINE_CHALLENGE = "widevine2Challenge";
    public static final String UHD_ENABLED_KEY = "uhdEnabled";
    public static final String HDR_FORMATS_KEY = "hdrFormatsSupported";
    public static final String VIDEO_MATERIAL_TYPE_KEY = "videoMaterialType";

    public static final String RESOURCE_USAGE_KEY = "resourceUsage";
    public static final String PLAYBACK_TOKEN = "playbackToken";
    public static final String APP_BUNDLE_ID = "appBundleId";

    /** The currently installed application on the client device */
    public static final String DEVICE_APPLICATION_NAME = "deviceApplicationName";

    /** Client reported chipset */
    public static final String DEVICE_CHIPSET = "deviceChipset";

    /** Client reported model */
    public static final String DEVICE_MODEL = "deviceModel";

    /** DRM Key scheme supported by client */
    public static final String SUPPORTED_DRM_KEY_SCHEME = "supportedDRMKeyScheme";

    /** Value of optional string field: manifest type supported for dai live. */
    public static final String DAI_LIVE_MANIFEST_CAPABILITIES = "daiLiveManifestType";

    /** Types of manifest stitching during SSAI playback.
     * Examples - "List", "MultiPeriod"
     */
    public static final String SSAI_MANIFEST_STITCH_TYPE = "ssaiStitchType";

    /** Whether client supports embedded trickplay for DAI content. */
    public static final String DAI_SUPPORTS_EMBEDDED_TRICKPLAY = "daiSupportsEmbeddedTrickplay";

    /** Token key for indicating segment info support for SSAI playback external asset */
    public static final String SSAI_SEGMENT_INFO_TYPE = "SsaiSegmentInfoSupport";

    /** Token value for indicating segment info support for SSAI playback external asset. */
    public static final String SSAI_SEGMENT_INFO_VALUE = "List";

    /** Media Language Feature key. */
    public static final String LANGUAGE_FEATURE = "languageFeature";

    /** Apply the override to the PBR request to support in-band subtitle/CC. */
    public static final String VOD_STREAM_SUPPORT_IN_BAND_TIMED_TEXT = "supportsEmbeddedTimedTextForVod";
    /** Apply the override to the PBR request to support in-band iFRT. */
    public static final String VOD_STREAM_SUPPORT_IN_BAND_TRICK_PLAY = "supportsEmbeddedTrickplayForVod";

    /** Manifest type supported for live. */
    public static final String LIVE_MANIFEST_CAPABILITIES = "liveManifestType";

    /** The subtitle format selected on Client. */
    public static final String SUBTITLE_FORMAT = "subtitleFormat";

    /** Apply the override to the PBR request to support aux cards. */
    public static final String VOD_STREAM_AUX_CARD_SUPPORT_OVERRIDE = "vodStreamSupportOverride";
    /** Apply the override to the PBR request to support aux cards. */
    public static final String VOD_STREAM_AUX_CARD_SUPPORT_OVERRIDE_VALUE = "Auxiliary";

    /**
     * These constants have no explicit strings, so their declared names are the only text form.
     * Renaming one changes name().
     */
    public enum VideoQuality {
        SD,
        HD,
        UHD,
    }

    /** Denotes SDR/HDR10/DolbyVision */
    public enum HdrFormat {
        /**
         * None is a real constant for SDR, which is different from passing null.
         */
        None,
        Hdr10,
        DolbyVision,
    }

    /**
     * Declared highest first, the reverse of VideoQuality. Ordinals therefore do not compare the
     * same way across the two enums.
     */
    public enum VideoFrameRate {
        High,
        Standard,
        Low
    }
}
