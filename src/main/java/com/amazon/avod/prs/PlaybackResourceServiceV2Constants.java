/*
 * Groups fixed string literals into public static nested classes, one per request area or value
 * set, each referenced as PlaybackResourceServiceV2Constants.Group.NAME. Nothing here holds state
 * or runs logic. Some groups hold lowerCamel names and others hold capitalised words or version
 * strings. Several groups reuse one constant name with different strings, or one string under
 * different names, so the enclosing group decides which literal a reference yields, not the field
 * name.
 */
package com.amazon.avod.prs;

public class PlaybackResourceServiceV2Constants  {

    /**
     * The standard JSON media type with no charset parameter, kept on the outer class rather than
     * in a group.
     */
    public static final String JSON_CONTENT = "application/json";

    /**
     * SOFTWARE_VERSION, PLAYER_TYPE, DEVICE_MODEL and FIRMWARE hold the same strings as the
     * like-named constants in SyeUrlsParameters, so either reference yields an identical value.
     */
    public static class PlaybackSettingsParameters {
        public static final String SOFTWARE_VERSION = "softwareVersion";
        public static final String PLAYER_TYPE = "playerType";
        public static final String TITLE_ID = "titleId";
        public static final String DEVICE_MODEL = "deviceModel";
        public static final String FIRMWARE = "firmware";
        public static final String HEURISTIC_PROFILE = "heuristicProfile";
        public static final String RESPONSE_FORMAT_VERSION = "responseFormatVersion";
    }

    /**
     * These strings start with a capital letter, unlike the lowerCamel strings in the parameter
     * groups, and the exact case matters to any exact-string comparison.
     */
    public static class PlayableLiveManifestType {
        public static final String LIVE = "Live";
        public static final String ACCUMULATING = "Accumulating";
        public static final String PATTERN_TEMPLATE = "PatternTemplate";
    }

    public static class ResponseComponents {
        public static final String ERROR = "error";
        public static final String RESULT = "result";
    }

    /**
     * DEVICE, PLATFORM and CATEGORY hold the same strings as the like-named constants in
     * SyeUrlsParameters, while AUDIT_PINGS and AD_REPORTING_AGENCY appear in no other group.
     */
    public static class AuditPingsParameters {
        public static final String AUDIT_PINGS = "auditPings";
        public static final String AD_REPORTING_AGENCY = "adReportingAgency";
        public static final String DEVICE = "device";
        public static final String URL = "url";
        public static final String PLATFORM = "platform";
        public static final String CATEGORY = "category";
    }

    /**
     * The largest group, split into sub-groups by blank lines and inline comments. Many of its
     * strings repeat in other groups, so a string alone does not show which group supplied it.
     */
    public static class SyeUrlsParameters {
        public static final String URL_SET_ID = "urlSetId";

        public static final String PLAYER_TYPE = "playerType";
        public static final String CLIENT_VERSION = "clientVersion";
        public static final String CODECS = "codecs";
        public static final String DYNAMIC_RANGE_FORMATS = "dynamicRangeFormats";
        public static final String FRAME_RATES = "frameRates";

        // Device Params
        public static final String ACCEPTED_CREATIVE_APIS = "acceptedCreativeApis";
        public static final String DEVICE = "device";
        public static final String MANUFACTURER = "manufacturer";
        public static final String CATEGORY = "category";
        public static final String DEVICE_MODEL = "deviceModel";
        public static final String FIRMWARE = "firmware";
        public static final String OPERATING_SYSTEM_NAME = "operatingSystemName";
        public static final String OPERATING_SYSTEM_VERSION = "operatingSystemVersion";
        public static final String PLATFORM = "platform";
        public static final String SOFTWARE_VERSION = "softwareVersion";
        public static final String IS_AUTOPLAY = "isAutoplay";

        public static final String PLAYBACK_CONTEXT = "playbackContext";
        public static final String START_TIME = "startTime";
        public static final String DURATION = "duration";
        public static final String POP = "pop";
        public static final String CDN_AFFINITY = "cdnAffinity";

        public static final String TOKEN = "token";

        // Parameter for top level field and sub-fields in it.
        public static final String CONSENT_MAP_GVL = "gdprConsentGvl";
        public static final String CONSENT_MAP_AVL = "gdprConsentAvl";
        /**
         * Unlike the two consent-map names above, GDPR, GDPR_ENABLED and GDPR_CONSENT_MAP match
         * their GDPRParameters counterparts exactly.
         */
        public static final String GDPR = "gdpr";
        public static final String GDPR_ENABLED = "enabled";
        public static final String GDPR_CONSENT_MAP = "consentMap";

        public static final String ADS = "ads";
        public static final String SUPPORTS_DAI = "supportsDai";
        public static final String OPT_OUT_AD_TRACKING = "optOutAdTracking";
        public static final String ADVERTISING_ID = "advertisingId";
        public static final String APP_BUNDLE = "appBundle";
        public static final String APP_STORE_URL = "appStoreUrl";

        // CDNS and frontEndUrls
        public static final String CDN = "cdn";
        public static final String CDNS = "cdns";
        public static final String FRONTEND_URLS = "frontendUrls";
        public static final String NAME = "name";

        public static final String CHANNEL_ID = "channelId";

        public static final String MAX_BITRATE_BPS = "maxBitrateBps";
        public static final String MAX_RESOLUTION_HEIGHT = "maxResolutionHeight";
        public static final String MAX_RESOLUTION_WIDTH = "maxResolutionWidth";

        public static final String HDCP_LEVEL = "hdcpLevel";
    }

    public static class GDPRParameters {
        public static final String CONSENT_MAP_GVL = "GVL";
        public static final String CONSENT_MAP_AVL = "AVL";
        public static final String GDPR = "gdpr";
        public static final String GDPR_ENABLED = "enabled";
        public static final String GDPR_CONSENT_MAP = "consentMap";
    }


    /**
     * ADS, PLAYBACK_CONTEXT, OPT_OUT_AD_TRACKING, ADVERTISING_ID and SUPPORTS_DAI repeat
     * SyeUrlsParameters strings, whereas SUPPORTED_DAI_FEATURES, DAI_SETTINGS, LANGUAGE_FEATURE
     * and the embedded-trickplay names appear only here.
     */
    public static class LivePlaybackUrlsParameters {

        public static final String DEVICE = "device";
        public static final String PLAYBACK_SETTINGS = "playbackSettings";
        public static final String ADS = "ads";
        public static final String PLAYBACK_CONTEXT = "playbackContext";
        public static final String OPT_OUT_AD_TRACKING = "optOutAdTracking";
        public static final String ADVERTISING_ID = "advertisingId";
        public static final String SUPPORTED_DAI_FEATURES = "supportedDaiFeatures";
        public static final String SUPPORTS_DAI = "supportsDai";
        public static final String CAP_VIDEO_DEFINITION = "capVideoDefinition";
        public static final String EMBEDDED_TRICKPLAY_SETTINGS = "embeddedTrickplaySettings";
        public static final String SUPPORTS_EMBEDDED_TRICKPLAY = "supportsEmbeddedTrickplay";
        public static final String DAI_SETTINGS = "daiSettings";
        public static final String LANGUAGE_FEATURE = "languageFeature";
    }

    /**
     * All three names and strings also appear in LivePlaybackUrlsParameters, so this group is a
     * strict subset of that one.
     */
    public static class RapidRecapPlaybackUrlsParameters {
        public static final String DEVICE = "device";
        public static final String PLAYBACK_SETTINGS = "playbackSettings";
        public static final String CAP_VIDEO_DEFINITION = "capVideoDefinition";
    }

    /**
     * Constant names carry an XRAY prefix that the strings do not always share:
     * XRAY_PREFERRED_LOCALE is 'preferredLocale' and XRAY_EXPLORE_CLIENT_CAPABILITY_TOKEN is
     * 'exploreClientCapabilitiesToken'.
     */
    public static class XRayMetadataParameters {
        public static final String XRAY_PLAYBACK_MODE = "xrayPlaybackMode";
        public static final String XRAY_PREFERRED_LOCALE = "preferredLocale";
        public static final String XRAY_TOKEN = "xrayToken";
        public static final String XRAY_DEVICE_CLASS = "xrayDeviceClass";
        public static final String XRAY_EXPLORE_CLIENT_CAPABILITY_TOKEN = "exploreClientCapabilitiesToken";
    }

    public static class EdgeDeliveryAuthorization {
        public static final String PV_EXCHANGE_V1 = "PVExchangeV1";
    }

    /**
     * The outer VERSION and Software.VERSION both hold 'version'. The nested Software and Hardware
     * groups add a third level of qualification, as in CapabilityDiscriminators.Hardware.CHIPSET.
     */
    public static class CapabilityDiscriminators {
        public static final String DISCRIMINATORS = "discriminators";
        public static final String SOFTWARE = "software";
        public static final String HARDWARE = "hardware";
        public static final String VERSION = "version";

        public static class Software {
            public static final String CLIENT = "client";
            public static final String RENDERER = "renderer";
            public static final String ID = "id";
            public static final String VERSION = "version";
            public static final String DRM_SCHEME = "drmScheme";
            public static final String NAME = "name";
            public static final String FIRMWARE = "firmware";
            /**
             * Same string as DeviceParameters.OPERATING_SYSTEM, and FIRMWARE here likewise matches
             * the firmware constants in other groups.
             */
            public static final String OPERATING_SYSTEM = "operatingSystem";
            public static final String PLAYER = "player";
            public static final String APPLICATION = "application";
        }

        public static class Hardware {
            public static final String MANUFACTURER = "manufacturer";
            public static final String MODEL_NAME = "modelName";
            public static final String CHIPSET = "chipset";
        }
    }

    /**
     * The strings are the dotted forms 'H.264' and 'H.265', not the constant names AVC and HEVC,
     * so any comparison must use these values rather than the field names.
     */
    public static class Codecs {
        public static final String AVC = "H.264";
        public static final String HEVC = "H.265";
        public static final String AV1 = "AV1";
    }

    /**
     * CATEGORY, PLATFORM, FIRMWARE, HDCP_LEVEL and ACCEPTED_CREATIVE_APIS hold the same strings as
     * in SyeUrlsParameters.
     */
    public static class DeviceParameters {
        public static final String CATEGORY  = "category";
        public static final String PLATFORM  = "platform";
        public static final String HDCP_LEVEL = "hdcpLevel";
        public static final String MAX_VIDEO_RESOLUTION = "maxVideoResolution";
        public static final String FIRMWARE  = "firmware";
        public static final String DISPLAY_BASED_VENDING = "displayBasedVending";
        public static final String THUMBNAIL_REPRESENTATIONS = "thumbnailRepresentations";
        public static final String STREAMING_TECHNOLOGIES = "streamingTechnologies";
        public static final String LIVE_MANIFEST_TYPES = "liveManifestTypes";
        public static final String PLAYABLE_LIVE_MANIFEST_TYPES = "playableLiveManifestTypes";
        public static final String ACCEPTED_CREATIVE_APIS = "acceptedCreativeApis";
        /**
         * The constant name is singular but its string is plural, and the string differs from
         * STREAMING_TECHNOLOGIES only by the 'supported' prefix, so the two are easy to confuse.
         */
        public static final String SUPPORTED_STREAMING_TECHNOLOGY = "supportedStreamingTechnologies";
        public static final String DISPLAY_HEIGHT  = "displayHeight";
        public static final String DISPLAY_WIDTH  = "displayWidth";
        public static final String OPERATING_SYSTEM  = "operatingSystem";
    }

    /**
     * Holds two unrelated value sets side by side, the four L-prefixed levels and the two
     * key-scheme names, told apart only by their constant prefixes.
     */
    public static class Drm {
        public static final String DRM_L10  = "L10";
        public static final String DRM_L20  = "L20";
        public static final String DRM_L30  = "L30";
        public static final String DRM_L40  = "L40";
        public static final String DRM_KEY_SCHEME_SINGLE_KEY  = "SingleKey";
        public static final String DRM_KEY_SCHEME_DUAL_KEY  = "DualKey";
    }

    /**
     * Versions are dotted strings, and NO_HDCP and NO_PORTS are not numeric, so treating the set
     * as numbers needs those two handled separately. The two non-version strings also differ in
     * case style, 'None' against 'no_ports'.
     */
    public static class HdcpLevel {
        public static final String HDCP_V1_1 = "1.1";
        public static final String HDCP_V1_2 = "1.2";
        public static final String HDCP_V1_3 = "1.3";
        public static final String HDCP_V1_4 = "1.4";
        public static final String HDCP_V2_0 = "2.0";
        public static final String HDCP_V2_1 = "2.1";
        public static final String HDCP_V2_2 = "2.2";
        public static final String HDCP_V2_3 = "2.3";
        /**
         * Same string as Trickplay.NONE, so a bare 'None' does not reveal which group supplied it.
         */
        public static final String NO_HDCP = "None";
        public static final String NO_PORTS = "no_ports";
    }

    public static class StreamingTechnology {
        public static final String SMOOTH_STREAMING = "SmoothStreaming";
        public static final String DASH = "DASH";
    }

    public static class SegmentInfoType {
        public static final String BASE = "Base";
        public static final String LIST = "List";
    }

    /**
     * Values of the stitch types.
     */
    public static class StitchType {
        public static final String NATIVE = "Native";
        public static final String MULTI_PERIOD = "MultiPeriod";
    }

    public static class DeviceCategory {
        /**
         * The string is 'Room', not a spelled-out form of the constant name, so literal
         * comparisons must use 'Room'.
         */
        public static final String LIVING_ROOM = "Room";
        public static final String PHONE = "Phone";
        public static final String TABLET = "Tablet";

        public static final String OTHER = "Other";
    }

    public static class DevicePlatform {
        public static final String ANDROID = "Android";
    }

    /**
     * Listed out of height order, with 1080p before 720p and 576p and with 2160p last, so
     * declaration order gives no ranking.
     */
    public static class Resolution {
        public static final String HD_1080P = "1080p";
        public static final String HD_720P = "720p";
        public static final String SD_576P = "576p";
        public static final String UHD_2160P = "2160p";
    }

    /**
     * A separate vocabulary from DaiSupport: 'supported' and 'notSupported' here against
     * 'DAI_SUPPORTED' and 'DAI_UNSUPPORTED' there. The negative names differ too, NOT_SUPPORTED
     * against UNSUPPORTED.
     */
    public static class Support {
        public static final String SUPPORTED = "supported";
        public static final String NOT_SUPPORTED = "notSupported";
    }

    public static class DaiSupport {
        public static final String UNSUPPORTED = "DAI_UNSUPPORTED";
        public static final String SUPPORTED = "DAI_SUPPORTED";
    }

    public static class TransportProtocol {
        public static final String HTTP = "HTTP";
        public static final String HTTPS = "HTTPS";
    }

    public static class Trickplay {
        /**
         * Shares its 'None' string with HdcpLevel.NO_HDCP, and IN_MANIFEST is the only other
         * value.
         */
        public static final String NONE = "None";
        public static final String IN_MANIFEST = "InManifest";
    }

    /**
     * CODECS, FRAME_RATES and DYNAMIC_RANGE_FORMATS repeat SyeUrlsParameters strings, while the
     * remaining thirteen keys appear in no other group.
     */
    public static class StreamingTechnologyParameters {
        public static final String CODECS = "codecs";
        public static final String FRAME_RATES = "frameRates";
        public static final String DYNAMIC_RANGE_FORMATS = "dynamicRangeFormats";
        public static final String EDGE_DELIVERY_AUTHORIZATION_SCHEMES = "edgeDeliveryAuthorizationSchemes";
        public static final String TIMED_TEXT_REPRESENTATIONS = "timedTextRepresentations";
        public static final String BITRATE_ADAPTATIONS = "bitrateAdaptations";
        public static final String TRICKPLAY_REPRESENTATIONS = "trickplayRepresentations";
        public static final String FRAGMENT_REPRESENTATIONS = "fragmentRepresentations";
        public static final String MANIFEST_THINNING_TO_SUPPORTED_RESOLUTION = "manifestThinningToSupportedResolution";
        public static final String SEGMENT_INFO_TYPE = "segmentInfoType";
        public static final String STITCH_TYPE = "stitchType";
        public static final String VARIABLE_ASPECT_RATIO = "variableAspectRatio";
        public static final String DRM_STRENGTH = "drmStrength";
        public static final String DRM_KEY_SCHEME = "drmKeyScheme";
        public static final String VAST_TIMELINE_TYPE = "vastTimelineType";
        public static final String DRM_TYPE = "drmType";
    }

    /**
     * Request-name strings do not always follow their constant names:
     * RAPID_RECAP_PLAYBACK_URLS_REQUEST is 'rapidRecapRequest' and XRAY_METADATA is
     * 'xrayMetadataRequest', so take strings from here rather than deriving them from the names.
     */
    public static class GlobalParameters {
        public static final String PLAYBACK_DATA_REQUEST = "playbackDataRequest";
        public static final String VOD_PLAYBACK_URLS_REQUEST = "vodPlaybackUrlsRequest";
        public static final String SESSION_TRACKING_MODE = "sessionTrackingMode";
        public static final String PLAYBACK_SESSION_TOKEN = "playbackSessionToken";
        /**
         * Same string as PlaybackSettingsParameters.TITLE_ID.
         */
        public static final String TITLE_ID = "titleId";
        public static final String CONSUMPTION_TYPE = "consumptionType";
        public static final String VIDEO_MATERIAL_TYPE = "videoMaterialType";
        public static final String BODY = "body";
        public static final String GLOBAL_PARAMETERS = "globalParameters";
        public static final String DEVICE_CAPABILITY_FAMILY = "deviceCapabilityFamily";
        public static final String PLAYBACK_ENVELOPE = "playbackEnvelope";
        public static final String CAPABILITY_DISCRIMINATORS = "capabilityDiscriminators";
        public static final String AUDIT_PINGS_REQUEST = "auditPingsRequest";
        public static final String SYE_URLS_REQUEST = "syeUrlsRequest";
        public static final String LIVE_PLAYBACK_URLS_REQUEST = "livePlaybackUrlsRequest";
        public static final String RAPID_RECAP_PLAYBACK_URLS_REQUEST = "rapidRecapRequest";
        public static final String XRAY_METADATA = "xrayMetadataRequest";
        /**
         * Differs from XRAY_METADATA only by the 'vod' prefix, in both the name and the string.
         */
        public static final String VOD_XRAY_METADATA = "vodXrayMetadataRequest";
        public static final String TRANSITION_TIMECODES_REQUEST = "transitionTimecodesRequest";
        public static final String TIMED_TEXT_URLS_REQUEST = "timedTextUrlsRequest";
        public static final String TRICKPLAY_URLS_REQUEST = "trickplayUrlsRequest";
    }
}
