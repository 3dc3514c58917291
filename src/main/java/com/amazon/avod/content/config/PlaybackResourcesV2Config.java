/*
 * Holds the switches, lists, limits and strings that decide whether and how playback resources are
 * requested from the V2 service, each backed by a keyed configuration value with a built-in
 * default. Callers share one instance reached through getInstance and either read a value directly
 * or ask a composite question that combines a base flag with a beta-build check or a test-group
 * check. The routing questions follow one pattern: the player content type is mapped to a video
 * material type, which must appear in the configured support set; live streaming is then accepted
 * outright, while feature and trailer depend on the VOD switches. Every accessor calls getValue at
 * the moment it is asked and keeps no result in a field, so a change to a key shows up in the next
 * call.
 */
package com.amazon.avod.content.config;

import amazon.android.config.ConfigRegistry;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;
import amazon.android.config.internal.JacksonJsonConfigurationValue;

import com.amazon.atvplaybackdevice.types.Resource;
import com.amazon.atvplaybackdevice.types.VideoMaterialType;
import com.amazon.avod.content.urlvending.SubtitleRepresentation;
import com.amazon.avod.content.urlvending.TrickplayRepresentation;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.playbackclient.utils.VideoMaterialTypeUtils;
import com.amazon.avod.playbackresourcev2.PlayableLiveManifestTypes;
import com.amazon.avod.tos.PlaybackOverrideGroup;
import com.amazon.avod.util.BetaConfigProvider;
import com.amazon.video.sdk.player.PlaybackEnvelope;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The newBooleanConfigValue, newStringConfigValue and similar factories come from MediaConfigBase;
 * each field below pairs one key with the default used when no value has been set for that key.
 */
public class PlaybackResourcesV2Config extends MediaConfigBase {
    /**
     * Fallback strings shared by the matching string configuration values below, so the default
     * lives in one place.
     */
    private static final String DEFAULT_DASH_BITRATE_ADAPTATION = "CBR";
    private static final String DEFAULT_HDCP_LEVEL = "no_ports";

    private final ConfigurationValue<Boolean> mShouldRequestXrayMetadataFromPRSV2ForVOD = newBooleanConfigValue(
            "playbackResourcesV2_isXrayVODrequestEnabled", true);
    /**
     * Base switch for V2 calls; isPrsV2CallEnabled ORs it with the beta variant below, so turning
     * this off still leaves beta builds enabled while that beta flag stays true.
     */
    private final ConfigurationValue<Boolean> mIsPrsV2CallEnabled = newBooleanConfigValue(
            "playbackResourcesV2_isPrsV2CallEnabled_2",
            true
    );
    private final ConfigurationValue<Boolean> mIsPrsV2CallEnabledInBeta = newBooleanConfigValue(
            "playbackResourcesV2_isPrsV2CallEnabledBeta",
            true
    );

    /**
     * Defaults to false, unlike its neighbours, so with no override VOD routing only turns on
     * through the beta-build path or the test-group path.
     */
    private final ConfigurationValue<Boolean> mIsPrsV2ForVodEnabled = newBooleanConfigValue(
            "playbackResourcesV2_isPrsV2ForVodEnabled",
            false
    );
    private final ConfigurationValue<Boolean> mIsPrsV2ForVodEnabledInBeta = newBooleanConfigValue(
            "playbackResourcesV2_isPrsV2ForVodEnabledBeta",
            true
    );

    private final ConfigurationValue<Boolean> mIsPrsV2ForVodEnabledByWeblab = newBooleanConfigValue(
        "playbackResourcesV2_isPrsV2ForVodEnabledByWeblab",
        true
    );

    private final ConfigurationValue<Boolean> mIsPrsV2ForVodEnabledByTos = newBooleanConfigValue(
            "playbackResourcesV2_isPrsV2ForVodEnabledByTos",
            true
    );

    /**
     * Only feature and trailer content read the two DRM flags below; live streaming returns true
     * without checking them.
     */
    private final ConfigurationValue<Boolean> mIsWidevineForVodEnabled = newBooleanConfigValue(
            "playbackResourcesV2_isWidevineForVodEnabled",
            true
    );
    private final ConfigurationValue<Boolean> mIsPlayReadyForVodEnabled = newBooleanConfigValue(
            "playbackResourcesV2_isPlayReadyForVodEnabled",
            true
    );

    private final ConfigurationValue<Boolean> mShouldHideTitleOnXrayVOD = newBooleanConfigValue(
            "playbackResourcesV2_shouldHideTitleOnXrayVOD",
            true
    );

    private final ConfigurationValue<Boolean> mIsPrsV2ForClientResourcesEnabled = newBooleanConfigValue(
            "playbackResourcesV2_isPrsV2ForClientResourcesEnabled",
            true
    );
    private final ConfigurationValue<Boolean> mIsPrsV2ForClientResourcesEnabledInBeta = newBooleanConfigValue(
            "playbackResourcesV2_isPrsV2ForClientResourcesEnabledInBeta",
            true
    );

    /**
     * Defaults to false, and shouldFetchPlaybackEnvelope checks it before anything else, so by
     * default that method returns false for every material type.
     */
    private final ConfigurationValue<Boolean> mIsPlaybackEnvelopeBorgTransformEnabled = newBooleanConfigValue(
            "playbackResourcesV2_isPlaybackEnvelopeBorgTransformEnabled",
            false
    );

    private final ConfigurationValue<Boolean> mIsVDSMPlaybackEnvelopeFetchStateEnabled = newBooleanConfigValue(
            "playbackResourcesV2_isVDSMPlaybackEnvelopeFetchStateEnabled",
            false
    );

    /**
     * Holds enum names as one semicolon-delimited string; getSupportedVideoMaterialTypes turns
     * them into VideoMaterialType values. Removing LiveStreaming from an override blocks live
     * routing as well, even though the switch statements accept live without checking any flag.
     */
    @Nonnull
    private final ConfigurationValue<Set<String>> mVideoMaterialTypeSupportSet =
            newSemicolonDelimitedStringSetConfigurationValue("playbackResourcesV2_videoMaterialTypeSupportSet_2",
            new String[]{
                    VideoMaterialType.LiveStreaming.toString(),
                    VideoMaterialType.Feature.toString(),
                    VideoMaterialType.Trailer.toString()
            }
    );

    /**
     * Sye fallback error type names for which DAI is withheld; shouldSupportDaiInSyeFallback
     * returns false only for names found in this set.
     */
    @Nonnull
    private final ConfigurationValue<Set<String>> mNotSupportDaiErrorTypeNameSet =
            newSemicolonDelimitedStringSetConfigurationValue("playbackResourcesV2_notSupportDaiErrorTypeNameSet",
                    new String[]{"FALLBACK_MIDSTREAM"}
            );


    /**
     * An ordered list, not a set, so the order in which technologies are configured is kept in
     * what callers receive.
     */
    private final ConfigurationValue<List<String>> mSupportedStreamingTechnologies =
            newSemicolonDelimitedStringListConfigurationValue(
                    "playbackResourcesV2_supportedStreamingTechnologies",
                    new String[]{"DASH"}
            );

    /**
     * HDCP level string for devices without HDCP input; DEFAULT_HDCP_LEVEL applies until the key
     * is set.
     */
    private final ConfigurationValue<String> mHdcpLevelForNoHdcpInputDevice = newStringConfigValue(
            "playbackResourcesV2_hdcpLevelForNoHdcpInputDevice", DEFAULT_HDCP_LEVEL
    );

    private final ConfigurationValue<String> mDefaultDashBitrateAdaptation =
            newStringConfigValue("playbackResourcesV2_defaultDashBitrateAdaptation",
                                 DEFAULT_DASH_BITRATE_ADAPTATION
            );

    /**
     * A free-form string handed to callers unchanged; nothing here checks it against a fixed set
     * of allowed values.
     */
    private final ConfigurationValue<String> mDefaultDashManifestThinningToSupportedResolution = newStringConfigValue(
            "playbackResourcesV2_defaultManifestThinningToSupportedResolution", "Forbidden"
    );

    /**
     * Unlike the list values, this default is comma-separated inside one string, and
     * getLiveManifestCapabilities returns it without splitting it.
     */
    private final ConfigurationValue<String> mLiveManifestCapabilities = newStringConfigValue(
            "playbackResourcesV2_liveManifestCapabilities", "patternTemplate,accumulating,live"
    );

    private final ConfigurationValue<Boolean> mIsPreparingStateValidationPathEnabled = newBooleanConfigValue(
            "playbackResourcesV2_isPreparingStateValidationPathEnabled", true
    );

    private final ConfigurationValue<Boolean> mShouldCallPRSV1ForUnsupportedResources = newBooleanConfigValue(
            "playbackResourcesV2_shouldCallPRSV1ForUnsupportedResources", true
    );

    /**
     * Names here must match Resource enum constants, because getPRSV2UnsupportedResourceSet
     * translates them; the default holds the single entry SubtitlePresets.
     */
    private final ConfigurationValue<Set<String>> mPRSV2UnsupportedResourceSet = newSemicolonDelimitedStringSetConfigurationValue(
            "playbackResourcesV2_unsupportedResourceSet", new String[]{Resource.SubtitlePresets.name()}
    );

    @Nonnull
    private final ConfigurationValue<List<String>> mSupportedSubtitleFormats =
            newSemicolonDelimitedStringListConfigurationValue(
                    "playbackResourcesV2_supportedSubtitleFormats", new String[]{"TTMLv2", "DFXP"}
            );

    /**
     * Default V1 executor timeout is 1000 ms, twenty times shorter than the 20000 ms default for
     * V2 below.
     */
    private final ConfigurationValue<Long> mPRSV1ExecutorTimeoutMilliseconds =
            newLongConfigValue("playbackResourcesV2_v1ExecutorTimeoutMilliseconds", 1000L);

    private final ConfigurationValue<Long> mPRSV2ExecutorTimeoutMilliseconds =
            newLongConfigValue("playbackResourcesV2_v2ExecutorTimeoutMilliseconds", 20000L);

    /**
     * The response override takes effect only with a non-empty path;
     * isPRSv2ResponseOverrideEnabled checks both, so with the default empty path it stays off even
     * when this flag is true.
     */
    private final ConfigurationValue<Boolean> mIsPRSv2ResponseOverrideEnabled = newBooleanConfigValue(
            "playbackResourcesV2_isPRSv2ResponseOverrideEnabled", false
    );

    private final ConfigurationValue<String> mPRSv2ResponseOverrideFilepath = newStringConfigValue(
            "playbackResourcesV2_PRSv2ResponseOverrideFilepath", ""
    );

    private final ConfigurationValue<Boolean> mIsPRSTrafficFromAutomationTests = newBooleanConfigValue(
            "playbackResourcesV2_isPRSv2TrafficFromAutomationTests", false
    );

    /**
     * Two independent override pairs, one for normal DRM responses and one for error responses,
     * each enabled only when its own path is non-empty.
     */
    private final ConfigurationValue<Boolean> mIsDRMResponseOverrideEnabled = newBooleanConfigValue(
            "playbackResourcesV2_isDRMResponseOverrideEnabled", false
    );

    private final ConfigurationValue<Boolean> mIsDRMResponseOverrideEnabledForError = newBooleanConfigValue(
            "playbackResourcesV2_isDRMResponseOverrideEnabledForError", false
    );

    private final ConfigurationValue<String> mDRMResponseOverrideFilepath = newStringConfigValue(
            "playbackResourcesV2_DRMResponseOverrideFilepath", ""
    );
    private final ConfigurationValue<String> mDRMResponseOverrideFilepathForError = newStringConfigValue(
            "playbackResourcesV2_DRMResponseOverrideFilepathForError", ""
    );

    private final ConfigurationValue<Boolean> mIsSoftwareVersionEnabledForSye = newBooleanConfigValue(
        "playbackResourcesV2_isSoftwareVersionEnabledForSye", true);

    private final ConfigurationValue<Boolean> mShouldParseLiveLookbackMetadata = newBooleanConfigValue(
        "playbackResourcesV2_shouldParseLiveLookbackMetadata", true);


    /**
     * Built directly, not through a base-class factory: the value is parsed as JSON by the given
     * Parser, tied to the server config editor from ConfigRegistry, and falls back to
     * PlayableLiveManifestTypes.getDefaultInstance.
     */
    private final JacksonJsonConfigurationValue<PlayableLiveManifestTypes> mPRSv2PlayableLiveManifestTypes =
            new JacksonJsonConfigurationValue<PlayableLiveManifestTypes>(
               "playbackResourcesV2_playableLiveManifestTypes",
               PlayableLiveManifestTypes.getDefaultInstance(),
               PlayableLiveManifestTypes.class,
               ConfigRegistry.getInstance().getConfigEditor(ConfigType.SERVER),
               new PlayableLiveManifestTypes.Parser()
    );

    /**
     * Key strings below keep the leading m in their names, so an override must use these exact
     * spellings to take effect.
     */
    private final ConfigurationValue<Boolean>
            mShouldRequestAuditPingResourcesFromPRS = newBooleanConfigValue(
                    "playbackResourcesV2_mShouldRequestAuditPingResourcesFromPRS", true
            );

    private final ConfigurationValue<Boolean>
            mShouldRequestAuditPingResourcesFromPRSV2ForVOD = newBooleanConfigValue(
                    "playbackResourcesV2_mShouldRequestAuditPingResourcesFromPRSV2ForVOD", true
            );

    private final ConfigurationValue<Boolean>
            mShouldRequestTrickplayUrlsResourcesFromPRSV2ForVOD = newBooleanConfigValue(
                    "playbackResourcesV2_mShouldRequestTrickplayUrlsResourcesFromPRSV2ForVOD", true
            );

    private final ConfigurationValue<Boolean>
            mShouldRequestTransitionTimecodesFromPRSV2ForVOD = newBooleanConfigValue(
                    "playbackResourcesV2_mShouldRequestTransitionTimecodesFromPRSV2ForVOD", true
            );

    private final ConfigurationValue<Boolean> mIsCookieConsentEnabled = newBooleanConfigValue(
            "playbackResourcesV2_isCookieConsentEnabled", true
    );

    private final ConfigurationValue<Boolean>
            mShouldRequestTimedTextResourcesFromPRSV2ForVOD = newBooleanConfigValue(
                    "playbackResourcesV2_mShouldRequestTimedTextResourcesFromPRSV2ForVOD", true
            );

    /**
     * Base switch for live playback URLs in the client call;
     * shouldRequestLivePlaybackUrlsInClientPRSCall ORs it with the beta variant below.
     */
    private final ConfigurationValue<Boolean> mShouldRequestLivePlaybackUrlsInClientPRSCall = newBooleanConfigValue(
            "playbackResourcesV2_shouldRequestLivePlaybackUrlsInClientPRSCall_2",
            true
    );
    private final ConfigurationValue<Boolean> mShouldRequestLivePlaybackUrlsInClientPRSCallInBeta = newBooleanConfigValue(
            "playbackResourcesV2_shouldRequestLivePlaybackUrlsInClientPRSCallInBeta",
            true
    );

    private final ConfigurationValue<Boolean> mShouldRequestLivePlaybackUrlsInClientPRSCallWeblab = newBooleanConfigValue(
            "playbackResourcesV2_shouldRequestLivePlaybackUrlsInClientPRSCallWeblab",
            false
    );

    private final ConfigurationValue<Boolean> mIsDAITrickplaySupported = newBooleanConfigValue(
            "playbackResourcesV2_isDAITrickplaySupported", true
    );
    private final ConfigurationValue<Boolean> mShouldReportResourceLevelErrorToREX = newBooleanConfigValue(
            "playbackResourcesV2_shouldReportResourceLevelErrorToREX", true
    );
    private final ConfigurationValue<Boolean> mShouldReportPRSGlobalErrorToREX = newBooleanConfigValue(
            "playbackResourcesV2_shouldReportPRSGlobalErrorToREX", true
    );

    private final ConfigurationValue<Boolean> mShouldFirstPartyAccountVerificationMakePRSCall = newBooleanConfigValue(
            "playbackResourcesV2_shouldFirstPartyAccountVerificationMakePRSCall", true
    );
    private final ConfigurationValue<Boolean> mShouldFetchPlaybackEnvelopeAtAVSM = newBooleanConfigValue(
            "playbackResourcesV2_shouldFetchPlaybackEnvelopeAtAVSM", true
    );
    private final ConfigurationValue<Boolean> mShouldIncludeSessionTrackingModeInPRSCalls = newBooleanConfigValue(
            "playbackResourcesV2_shouldIncludeSessionTrackingModeInPRSCalls", true
    );

    /**
     * Defaults are SubtitleRepresentation enum names, but getSubtitleRepresentations returns plain
     * strings and does not translate them into enum values.
     */
    @Nonnull
    private final ConfigurationValue<List<String>> mSupportedSubtitleRepresentations =
        newSemicolonDelimitedStringListConfigurationValue(
                "playbackResourcesV2_supportedSubtitleRepresentations",
                new String[]{SubtitleRepresentation.BurnedIn.name(), SubtitleRepresentation.NotInManifestNorStream.name()}
    );
    /**
     * Trickplay representations work the same way: enum names stored and returned as strings, with
     * NotInManifestNorStream as the single default.
     */
    @Nonnull
    private final ConfigurationValue<List<String>> mSupportedTrickplayRepresentations =
            newSemicolonDelimitedStringListConfigurationValue(
                    "playbackResourcesV2_supportedTrickplayRepresentations",
                    new String[]{TrickplayRepresentation.NotInManifestNorStream.name()}
            );

    private final ConfigurationValue<Boolean> mSupportServiceBasedDefaultAudioTrackSelection = newBooleanConfigValue(
            "playbackResourcesV2_supportServiceBasedDefaultAudioTrackSelection", true
    );

    /**
     * Default of 1 caps the audio tracks in a streaming manifest to one unless overridden.
     */
    private final ConfigurationValue<Integer> mMaxAudioTrackCountInManifestForStreaming = newIntConfigValue(
            "playbackResourcesV2_maxAudioTrackCountInManifestForStreaming", 1
    );

    private final ConfigurationValue<Boolean> mShouldVDSMGetPlaybackResourcesFromCache = newBooleanConfigValue(
            "playbackResourcesV2_shouldVDSMGetPlaybackResourcesFromCache", true
    );

    private final ConfigurationValue<Boolean> mShouldAVSMGetPlaybackResourcesFromCache = newBooleanConfigValue(
            "playbackResourcesV2_shouldAVSMGetPlaybackResourcesFromCache", true
    );

    /**
     * The field name is spelled mShoule…, but its key reads shouldCacheTaskGetPlaybackResources;
     * the public getter uses the key spelling.
     */
    private final ConfigurationValue<Boolean> mShouleCacheTaskGetPlaybackResources = newBooleanConfigValue(
            "playbackResourcesV2_shouldCacheTaskGetPlaybackResources", true
    );

    private final ConfigurationValue<Boolean> mShouldForceCriticalPriority = newBooleanConfigValue(
            "playbackResourcesV2_shouldForceCriticalPriority", true
    );

    private final ConfigurationValue<Boolean> mShouldUseDefaultUrlSetIdAsEncodeId = newBooleanConfigValue(
            "playbackResourcesV2_ShouldUseDefaultUrlSetIdAsEncodeId", true
    );

    private final ConfigurationValue<Boolean> mShouldUseVodDRMPath = newBooleanConfigValue(
            "playbackResourcesV2_ShouldUseVodDRMPath", true
    );

    private final ConfigurationValue<Boolean> mShouldPreservePlaybackSessionToken = newBooleanConfigValue(
            "playbackResourcesV2_ShouldPreservePlaybackSessionToken", true
    );

    /**
     * The JVM runs the holder's initializer once, on first access from getInstance, so the
     * instance and all its configuration values are created lazily and every caller receives the
     * same object.
     */
    private static final class SingletonHolder {
        private static final PlaybackResourcesV2Config INSTANCE  = new PlaybackResourcesV2Config();
    }

    public static PlaybackResourcesV2Config getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /*package*/ PlaybackResourcesV2Config() {

    }

    /**
     * Because && binds tighter than ||, this reads as base OR (beta flag AND beta build). Example:
     * base false, beta flag true, beta build gives true; the same flags on a non-beta build give
     * false.
     */
    public boolean isPrsV2CallEnabled() {
        return mIsPrsV2CallEnabled.getValue() ||
               mIsPrsV2CallEnabledInBeta.getValue() && BetaConfigProvider.getInstance().provideBetaConfig().isBeta();
    }

    /**
     * Three independent ways in: the base VOD flag, the beta-build path, or the test-group path;
     * any one of them enables VOD.
     */
    public boolean isPrsV2ForVodEnabled() {
        return mIsPrsV2ForVodEnabled.getValue() || isPrsV2ForVodEnabledInBeta() || isPrsV2ForVodEnabledByTos();
    }

    /**
     * Both the flag and a beta build are needed; the build check comes from BetaConfigProvider on
     * every call.
     */
    public boolean isPrsV2ForVodEnabledInBeta() {
        return mIsPrsV2ForVodEnabledInBeta.getValue() && BetaConfigProvider.getInstance().provideBetaConfig().isBeta();
    }

    /**
     * The flag alone is not enough: the customer must also be in the PLAYBACK_2_VOD_BETA override
     * group, checked through isCustomerInTestGroup.
     */
    public boolean isPrsV2ForVodEnabledByTos() {
        return mIsPrsV2ForVodEnabledByTos.getValue() && isCustomerInTestGroup(PlaybackOverrideGroup.PLAYBACK_2_VOD_BETA);
    }

    /**
     * Live streaming always allows Widevine regardless of flags; feature and trailer follow the
     * VOD flag; any other material type returns false.
     */
    public boolean isWidevineEnabled(@Nonnull final ContentType contentType) {
        switch (VideoMaterialTypeUtils.fromPlayersContentType(contentType)) {
            case LiveStreaming:
                return true;
            case Feature:
            case Trailer:
                return mIsWidevineForVodEnabled.getValue();
            default:
                return false;
        }
    }

    /**
     * Same case split as isWidevineEnabled, using the PlayReady VOD flag for feature and trailer.
     */
    public boolean isPlayReadyEnabled(@Nonnull final ContentType contentType) {
        switch (VideoMaterialTypeUtils.fromPlayersContentType(contentType)) {
            case LiveStreaming:
                return true;
            case Feature:
            case Trailer:
                return mIsPlayReadyForVodEnabled.getValue();
            default:
                return false;
        }
    }

    public boolean shouldHideTitleOnXrayVOD() {
        return mShouldHideTitleOnXrayVOD.getValue();
    }

    /**
     * The beta path can enable client resources even when the base flag is off, but only on beta
     * builds.
     */
    public boolean isPrsV2ForClientResourcesEnabled() {
        return mIsPrsV2ForClientResourcesEnabled.getValue() || isPrsV2ForClientResourcesEnabledInBeta();
    }

    private boolean isPrsV2ForClientResourcesEnabledInBeta() {
        return mIsPrsV2ForClientResourcesEnabledInBeta.getValue() && BetaConfigProvider.getInstance().provideBetaConfig().isBeta();
    }

    @Nonnull
    public Set<VideoMaterialType> getSupportedVideoMaterialTypes() {
        // Builds a fresh enum set from the configured names on each call, so callers see updates
        // without restarting.
        return translateStringSetToEnumSet(VideoMaterialType.class, mVideoMaterialTypeSupportSet);
    }

    /**
     * Example: a Feature with the default flags (base VOD false), on a non-beta build and for a
     * customer outside the test group, passes the support-set check but returns false from
     * isPrsV2ForVodEnabled.
     */
    public boolean shouldCallPrsV2Service(@Nullable final PlaybackEnvelope playbackEnvelope,
                                          @Nonnull final ContentType contentType) {
        // All three gates must pass before the switch: a non-null envelope, the global V2 switch,
        // and membership in the supported material types; a null envelope returns false at once.
        if (playbackEnvelope != null && isPrsV2CallEnabled() && getSupportedVideoMaterialTypes().contains(VideoMaterialTypeUtils.fromPlayersContentType(contentType))) {
            switch (VideoMaterialTypeUtils.fromPlayersContentType(contentType)) {
                case LiveStreaming:
                    return true;
                case Feature:
                case Trailer:
                    return isPrsV2ForVodEnabled();
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Same decision as shouldCallPrsV2Service but takes the material type directly and needs no
     * envelope, since it decides whether to fetch one.
     */
    public boolean shouldFetchPlaybackEnvelope(@Nonnull final VideoMaterialType videoMaterialType) {
        // This check runs first; with the Borg transform flag at its default of false, no other
        // gate is evaluated.
        if (!isPlaybackEnvelopeBorgTransformEnabled()) {
            return false;
        }

        // Material types outside the configured support set fall through to false, even for live
        // streaming.
        if (isPrsV2CallEnabled() && getSupportedVideoMaterialTypes().contains(videoMaterialType)) {
            switch (videoMaterialType) {
                case LiveStreaming:
                    return true;
                case Feature:
                case Trailer:
                    return isPrsV2ForVodEnabled();
                default:
                    return false;
            }
        }
        return false;
    }

    @Nonnull
    private Set<String> getNotSupportDaiSyeErrorType() {
        return mNotSupportDaiErrorTypeNameSet.getValue();
    }

    public boolean shouldSupportDaiInSyeFallback(@Nullable final String syeFallbackErrorType) {
        // Example: with the default set, "FALLBACK_MIDSTREAM" gives false and any other type name
        // gives true.
        return !getNotSupportDaiSyeErrorType().contains(syeFallbackErrorType);
    }

    public boolean shouldCallPrsV2ForClientResources(@Nullable final PlaybackEnvelope playbackEnvelope,
                                                     @Nonnull final ContentType contentType) {
        // Client resources go through V2 only when the general routing decision already says V2
        // and the client-resource switch is also on; the routing check runs first.
        return shouldCallPrsV2Service(playbackEnvelope, contentType) && isPrsV2ForClientResourcesEnabled();
    }

    private boolean isPlaybackEnvelopeBorgTransformEnabled() {
        return mIsPlaybackEnvelopeBorgTransformEnabled.getValue();
    }

    public boolean isVDSMPlaybackEnvelopeFetchStateEnabled() {
        return mIsVDSMPlaybackEnvelopeFetchStateEnabled.getValue();
    }

    public boolean isPreparingStateValidationPathEnabled(@Nonnull final ContentType contentType) {
        // Non-live content always returns false here, whatever the flag says.
        return ContentType.isLive(contentType) && mIsPreparingStateValidationPathEnabled.getValue();
    }

    public List<String> getSupportedStreamingTechnologies() {
        return mSupportedStreamingTechnologies.getValue();
    }

    @Nonnull
    public  String getHdcpLevelForNoHdcpInputDevice() {
        return mHdcpLevelForNoHdcpInputDevice.getValue();
    }

    @Nonnull
    public String getDefaultDashBitrateAdaptation() {
        return mDefaultDashBitrateAdaptation.getValue();
    }

    @Nonnull
    public String getDefaultDashManifestThinningToSupportedResolution() {
        return mDefaultDashManifestThinningToSupportedResolution.getValue();
    }

    @Nonnull
    public String getLiveManifestCapabilities() {
        return mLiveManifestCapabilities.getValue();
    }

    @Nonnull
    public Set<Resource> getPRSV2UnsupportedResourceSet() {
        // Same translation as getSupportedVideoMaterialTypes, applied to Resource names.
        return translateStringSetToEnumSet(Resource.class, mPRSV2UnsupportedResourceSet);
    }

    @Nonnull
    public List<String> getSupportedSubtitleFormats() {
        return mSupportedSubtitleFormats.getValue();
    }

    public boolean shouldCallPRSV1ForUnsupportedResources() {
        return mShouldCallPRSV1ForUnsupportedResources.getValue();
    }

    public long getPRSV1ExecutorTimeoutMilliseconds() {
        return mPRSV1ExecutorTimeoutMilliseconds.getValue();
    }

    public long getPRSV2ExecutorTimeoutMilliseconds() {
        return mPRSV2ExecutorTimeoutMilliseconds.getValue();
    }

    public boolean isPRSv2ResponseOverrideEnabled() {
        // An empty path turns the override off even with the flag on; with the defaults (false,
        // empty path) this returns false.
        return mIsPRSv2ResponseOverrideEnabled.getValue() && !getPRSv2ResponseOverrideFilepath().isEmpty();
    }

    @Nonnull
    public String getPRSv2ResponseOverrideFilepath() {
        return mPRSv2ResponseOverrideFilepath.getValue();
    }

    public boolean isPRSTrafficFromAutomationTests() {
        return mIsPRSTrafficFromAutomationTests.getValue();
    }

    public boolean isDRMResponseOverrideEnabled() {
        // Checks the normal-response path only; the error variant below checks its own flag and
        // path.
        return mIsDRMResponseOverrideEnabled.getValue() && !getDRMResponseOverrideFilepath().isEmpty();
    }

    public boolean isDRMResponseOverrideEnabledForError() {
        // Enabling this pair does not depend on the normal DRM override pair above.
        return mIsDRMResponseOverrideEnabledForError.getValue() && !getDRMResponseOverrideFilepathForError().isEmpty();
    }

    public String getDRMResponseOverrideFilepath() {
        return mDRMResponseOverrideFilepath.getValue();
    }
    public String getDRMResponseOverrideFilepathForError() {
        return mDRMResponseOverrideFilepathForError.getValue();
    }

    public boolean isSoftwareVersionEnabledForSye() {
        return mIsSoftwareVersionEnabledForSye.getValue();
    }


    public boolean shouldRequestLivePlaybackUrlsInClientPRSCall() {
        // Example: base flag off, beta flag true: beta builds still request live URLs, other
        // builds do not.
        return mShouldRequestLivePlaybackUrlsInClientPRSCall.getValue() || shouldRequestLivePlaybackUrlsInClientPRSCallInBeta();
    }

    private boolean shouldRequestLivePlaybackUrlsInClientPRSCallInBeta() {
        // Kept private so callers go through the combined check above rather than reading the beta
        // path alone.
        return mShouldRequestLivePlaybackUrlsInClientPRSCallInBeta.getValue() && BetaConfigProvider.getInstance().provideBetaConfig().isBeta();
    }

    public boolean shouldRequestAuditPingResourcesFromPRS() {
        return mShouldRequestAuditPingResourcesFromPRS.getValue();
    }

    public boolean shouldRequestAuditPingResourcesFromPRSV2ForVOD() {
        return mShouldRequestAuditPingResourcesFromPRSV2ForVOD.getValue();
    }

    public boolean shouldRequestTimedTextResourcesFromPRSV2ForVOD() {
        return mShouldRequestTimedTextResourcesFromPRSV2ForVOD.getValue();
    }

    public boolean shouldRequestTrickplayUrlsResourcesFromPRSV2ForVOD() {
        return mShouldRequestTrickplayUrlsResourcesFromPRSV2ForVOD.getValue();
    }

    public boolean shouldRequestTransitionTimecodesFromPRSV2ForVOD() {
        return mShouldRequestTransitionTimecodesFromPRSV2ForVOD.getValue();
    }

    public boolean shouldRequestXrayMetadataFromPRSV2ForVOD() {
        return mShouldRequestXrayMetadataFromPRSV2ForVOD.getValue();
    }

    public boolean shouldParseLiveLookbackMetadata() {
        return mShouldParseLiveLookbackMetadata.getValue();
    }

    @Nonnull
    public PlayableLiveManifestTypes getPlayableLiveManifestTypes() {
        return mPRSv2PlayableLiveManifestTypes.getValue();
    }

    public boolean isCookieConsentEnabled() {
        return mIsCookieConsentEnabled.getValue();
    }

    public boolean isDAITrickplaySupported() {
        return mIsDAITrickplaySupported.getValue();
    }

    public boolean shouldReportPrsRequestType(@Nonnull final ContentType contentType) {
        // Uses the global switch and the support set but neither the envelope nor the VOD
        // switches, so a supported Feature can be reported here while shouldCallPrsV2Service still
        // returns false for it.
        return isPrsV2CallEnabled() && getSupportedVideoMaterialTypes().contains(VideoMaterialTypeUtils.fromPlayersContentType(contentType));
    }

    public boolean shouldReportPRSGlobalErrorToREX() {
        return mShouldReportPRSGlobalErrorToREX.getValue();
    }

    public boolean shouldReportResourceLevelErrorToREX() {
        return mShouldReportResourceLevelErrorToREX.getValue();
    }

    public boolean shouldFirstPartyAccountVerificationMakePRSCall() {
        return mShouldFirstPartyAccountVerificationMakePRSCall.getValue();
    }

    public boolean shouldFetchPlaybackEnvelopeAtAVSM() {
        return mShouldFetchPlaybackEnvelopeAtAVSM.getValue();
    }

    public boolean shouldIncludeSessionTrackingModeInPRSCalls() {
        return mShouldIncludeSessionTrackingModeInPRSCalls.getValue();
    }

    @Nonnull
    public List<String> getSubtitleRepresentations() {
        // Callers receive names, not enum values; any name matching is left to them.
        return mSupportedSubtitleRepresentations.getValue();
    }

    @Nonnull
    public List<String> getTrickplayRepresentations() {
        return mSupportedTrickplayRepresentations.getValue();
    }

    public boolean supportServiceBasedDefaultAudioTrackSelection() {
        return mSupportServiceBasedDefaultAudioTrackSelection.getValue();
    }

    public int getMaxAudioTrackCountInManifestForStreaming() {
        // Reads an Integer configuration value and returns it as an int.
        return mMaxAudioTrackCountInManifestForStreaming.getValue();
    }

    public boolean shouldVDSMGetPlaybackResourcesFromCache() {
        return mShouldVDSMGetPlaybackResourcesFromCache.getValue();
    }

    public boolean shouldAVSMGetPlaybackResourcesFromCache() {
        return mShouldAVSMGetPlaybackResourcesFromCache.getValue();
    }

    public boolean shouldCacheTaskGetPlaybackResources() {
        // Reads the field whose name is spelled mShoule…; it is the only caching switch not tied
        // to a named state machine.
        return mShouleCacheTaskGetPlaybackResources.getValue();
    }

    public boolean forceCriticalPriority() {
        // The getter name drops the should prefix that its field and key carry.
        return mShouldForceCriticalPriority.getValue();
    }

    public boolean shouldUseDefaultUrlSetIdAsEncodeId() {
        return mShouldUseDefaultUrlSetIdAsEncodeId.getValue();
    }
    public boolean shouldUseVodDRMPath() {
        return mShouldUseVodDRMPath.getValue();
    }

    public boolean shouldPreservePlaybackSessionToken() {
        // Returns the preserve-session-token switch, true unless overridden.
        return mShouldPreservePlaybackSessionToken.getValue();
    }
}
