package com.amazon.avod.experiments;

import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.util.AppStartConfig;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * This class will act as a container for all the playback weblabs that we care about
 */
public class PlaybackWeblabs {

    /**
     * The Stream 4 player cache weblab for both LIVE and VOD.
     */
    public static final String AIVPLAYERS_PLAYER_SDK_CACHING = "AIVPLAYERS_ROWC_406241";
    /**
     * For these constants, the string value is what gets registered and reported. Renaming a
     * constant changes nothing at runtime, while editing its value changes which weblab is looked
     * up.
     */
    public static final String AIVPLAYERS_PLAYER_SDK_LIVE_CACHING = "AIVPLAYERS_ROWC_557582";

    public static final String INTERACTIVE_VIDEO_ADS_CREATIVE_FORMAT_SWITCH = "INTERACTIVE_VIDEO_ADS_CREATIVE_FORMAT_SWITCH_910980";
    public static final String INTERACTIVE_VIDEO_ADS_CREATIVE_FORMAT_PRS_V1_SWITCH = "INTERACTIVE_VIDEO_ADS_CREATIVE_FORMAT_SWITCH_FOR_PRS_V1_921089";
    public static final String INTERACTIVE_VIDEO_ADS_AI_ON_DEC_DEPRECATION = "INTERACTIVE_VIDEO_ADS_AI_ON_DEC_DEPRECATION_883133";
    public static final String INTERACTIVE_VIDEO_ADS_TNF_2024_FEATURE_SWITCH = "INTERACTIVE_VIDEO_ADS_TNF_2024_FEATURE_SWITCH_971628";
    public static final String INTERACTIVE_VIDEO_ADS_ON_PRIME_VIDEO_LAUNCH_ON_VOD = "INTERACTIVE_VIDEO_ADS_LAUNCH_ON_PRIME_VIDEO_779961";
    public static final String INTERACTIVE_VIDEO_ADS_ON_PRIME_VIDEO_LAUNCH_ON_LINEAR = "INTERACTIVE_VIDEO_ADS_LAUNCH_ON_PRIME_VIDEO_786451";
    public static final String INTERACTIVE_VIDEO_ADS_1P_VOD_NATIVE_BASELINE_CX = "INTERACTIVE_VIDEO_ADS_1P_VOD_NATIVE_BASELINE_CX_1190276";

    /* Buffer-time & Trick-play weblabs */
    public static final String AIVPLAYERS_HEAP_ALLOCATOR_EXPERIMENT_WEBLAB = "AIVPLAYERS_327614";

    /* Weblabs for upscaler */
    public static final String AIVPLAYERS_UPSCALER_WEBLAB = "AIVPLAYERS_UPSCALER_484213";

    /* Weblabs for single instance */
    public static final String AIVPLAYERS_SINGLE_INSTANCE_WEBLAB = "AIVPLAYERS_SINGLE_INSTANCE_272360";

    public static final String AIVPLAYERS_ANDROID_VIDEO_PLAYER_V2_WEBLAB = "AIVPLAYERS_ANDROID_VIDEO_PLAYER_V2_276692";

    /* Weblab to turn on/off OkHttp for the download service */
    public static final String AIVPLAYERS_OK_HTTP_FOR_DOWNLOAD_SERVICE_WEBLAB = "AIVPLAYERS_OK_HTTP_FOR_DOWNLOAD_SERVICE_320669";

    /* Weblab to launch playback on single tab */
    public static final String AIVPLAYERS_TIMEHOP_TAB_FIRST = "AIVPLAYERS_TIMEHOP_TAB_FIRST_729196";

    // Weblab to launch switching path playback
    public static final String AIVPLAYERS_MOBILE_TIME_HOP_WEBLAB = "AIVPLAYERS_MOBILE_TIME_HOP_WEBLAB_649201";

    /**
     * In-playback infra Ratings Badge weblabs
     */
    public static final String AIVPLAYERS_IN_PLAYBACK_RATING_BADGE_WEBLAB = "AIVPLAYERS_334646";
    public static final String AIVPLAYERS_IN_PLAYBACK_RATING_CONTENT_DESCRIPTOR_WEBLAB = "AIVPLAYERS_290492";

    /**
     * This weblab controls whether to launch IVA on PV android mobile
     */
    public static final String AIVPLAYERS_LAUNCH_IVA_ON_WEBLAB = "AIVPLAYERS_LAUNCH_IVA_ON_WEBLAB_608054";

    /**
     * This weblab controls whether the ad client is enabled or not on mobile.
     */
    public static final String AIVPLAYERS_MOBILE_AD_CX_WEBLAB = "AIVPLAYERS_MOBILE_AD_CX_WEBLAB_787533";

    public static final String PV_VOICE_FTV_EMPTY_DISCOVERY_WEBLAB = "PV_VOICE_FTV_EMPTY_DISCOVERY_REPORT_723746";

    /* Weblabs for Aloha and Playback */
    public static final String PVPLAYERS_LIVE_SLIDING_WINDOW_POLICY_LAUNCH_WEBLAB = "AIVPLAYERS_LIVE_SLIDING_WINDOW_POLICY_245364";

    /**
     * Playback fragment activity support on Fire Tablets.
     */
    public static final String AIVPLAYERS_PLAYBACK_FRAGMENT_ACTIVITY = "AIVPLAYERS_PLAYBACK_FRAGMENT_ACTIVITY_711007";

    /* Weblabs for MPlay */
    public static final String AIVPLAYERS_POSTMANIFEST_BUFFER_WEBLAB = "AIVPLAYERS_243004";
    public static final String AIVPLAYERS_POSTMANIFEST_FATAL_WEBLAB = "AIVPLAYERS_250630";
    public static final String AIVPLAYERS_USE_IMPROVED_PRIORITIZING_DOWNLOAD_SERVICE = "AIVPLAYERS_IMPROVED_PRIORITIZING_DOWNLOAD_SERVICE_818190";

    /**
     * The value carries no AIVPLAYERS prefix, unlike the constant name. Lookups use the value as
     * it stands.
     */
    public static final String AIVPLAYERS_GESTURE_SEEKING_WEBLAB = "GESTURE_SEEKING_334404";

    /**
     * This weblab controls whether L3 3P PlaybackConfigs should be used or L1 3P PlaybackConfigs should be used for 3P Android.
     */
    public static final String AIVPLAYERS_WIDEVINE_L3_WEBLAB = "AIVPLAYERS_L3_3P_670648";

    public static final String DEVICE_ATTESTATION_PRIVACYPASS = "WEBLAB_PRIVACYPASSSERVICE_1041746";

    public static final String DEVICE_ATTESTATION_PRIVACYPASS_VAST_ORIGIN_URL = "DEVICE_ATTESTATION_PRIVACYPASS_VAST_ORIGIN_URL_1156464";


    /**
     * Player Rox Foundation weblabs for VOD and Live.
     */
    public static final String AIVPLAYERS_PV_ON_ROTHKO_VOD = "AIVPLAYERS_PV_ON_ROTHKO_VOD_384587";
    public static final String AIVPLAYERS_PV_ON_ROTHKO_LIVE = "AIVPLAYERS_PV_ON_ROTHKO_LIVE_384629";
    /**
     * Player Foundation Weblabs
     */
    public static final String ATVANDROID_MEDIACODEC_MEDIA_DRM_OVERRIDE_WEBLAB = "AIVPLAYERS_424771";

    /**
     * This is the first entry in the registry; registry order is independent of the order of
     * declaration here.
     */
    public static final String PVPLAYERS_AUTO_HFR_PERFORMANCE_EVALUATOR = "PVPLAYERS_AUTO_HFR_PERFORMANCE_EVALUATOR_813753";

    /**
     * The weblab to enable CP preinit.
     */
    public static final String AIVPLAYERS_CP_PREINIT = "AIVPLAYERS_CP_PRE_INIT_945134";

    /**
     * The weblab to enable preinit for ATV Rover
     */
    public static final String AIVPLAYERS_CP_PREINIT_ROVER = "AIV_PLAYERS_ROVER_PRE_INIT_1321105";

    /*
     * The weblab to enable asyncmultichannelresampling for live playback
     */
    public static final String AIVPLAYERS_ASYNC_MCR_WEBLAB = "AIVPLAYERS_ASYNC_MCR_564701";
    //Weblab for "Coupled DAG for Live and PVOR-Live" (Enabling toggle for Coupled dag for live, pvor live and 1p imdb live)
    public static final String AIVPLAYERS_COUPLED_DAG_LIVE_AND_PVOR_LIVE = "AIVPLAYERS_COUPLED_DAG_LIVE_AND_PVOR_LIVE_638397";

    /*
     * The weblab to control the timeout for the playback activity
     */
    public static final String AIVPLAYERS_ENABLE_PLAYBACK_ACTIVITY_TIMEOUT = "AIVPLAYERS_TIMEOUT_603293";

    /**
     * Weblab that controls the adoption of the new MPlay code which treats errors as fatal if a playback surface context is not available.
     */
    public static final String AIVPLAYERS_FATAL_WITHOUT_AUDIO_FOCUS = "AIVPLAYERS_ENABLE_AUDIO_FOCUS_V2_908692";

    /**
     * Use Av component to store the in band trick play data
     */
    public static final String AIVPLAYERS_IN_BAND_TRICK_PLAY_WEBLAB = "CSP4_IN_BAND_TRICK_PLAY_819909";

    /**
     * Use Av component to store the in band subtitles data for downloads
     */
    public static final String AIVPLAYERS_IN_BAND_SUBTITLES_FOR_DOWNLOADS_WEBLAB = "CSP4_IN_BAND_SUBTITLES_FOR_DOWNLOADS_885381";

    /*
     * Weblabs for Advertisement
     */
    /**
     * Enable pause ads
     */
    public static final String AD_CX_PAUSE_ADS_LAUNCH = "AD_CX_PAUSE_ADS_LAUNCH_732053";

    /**
     * Enable client-side pause ads on Fire TV
     */
    public static final String AD_CX_FTV_PAUSE_ADS_CLIENT_SIDE_EXPERIMENT = "AD_CX_FTV_PAUSE_ADS_CLIENT_SIDE_EXPERIMENT_846325";
    public static final String AD_CX_INTERACTIVE_PAUSE_ADS_LAUNCH = "AD_CX_INTERACTIVE_PAUSE_ADS_LAUNCH_1022486";
    public static final String AD_CX_FTV_INTERACTIVE_PAUSE_ADS_CLIENT_SIDE_EXPERIMENT =
        "AD_CX_FTV_INTERACTIVE_PAUSE_ADS_CLIENT_SIDE_EXPERIMENT_1022493";

    public static final String PV_ADS_LBA_LAUNCH = "PV_ADS_LBA_LAUNCH_1329278";

    public static final String PV_ADS_1P_SURFACE_X_LEARN_MORE = "PV_ADS_1P_SURFACE_X_LEARN_MORE_1309025";
    public static final String PV_ADS_SURFACE_X_LAUNCH = "PV_ADS_SURFACE_X_LAUNCH_1173804";
    public static final String PV_ADS_SURFACE_X_1P_IVA_LAUNCH = "PV_ADS_SURFACE_X_1P_IVA_LAUNCH_1209681";
    public static final String PV_ADS_SURFACE_X_1P_LIVE_IVA_LAUNCH = "PV_ADS_SURFACE_X_1P_LIVE_IVA_LAUNCH_1260605";
    public static final String PV_ADS_SYE_FLUSH_IVA_METADATA= "PV_ADS_SYE_FLUSH_IVA_METADATA_1328788";
    public static final String AIVPLAYERS_AD_CX_RACETRACK_WEBLAB = "AIVPLAYERS_AD_CX_RACETRACK_WEBLAB_818793";
    public static final String AIVPLAYERS_AD_CX_PRE_AD_TIMER_WEBLAB = "AIVPLAYERS_AD_CX_PRE_AD_TIMER_WEBLAB_818795";

    public static final String AIVPLAYERS_FIRETV_ATMOS_DETECTION_WEBLAB = "AIVPLAYERS_FIRETV_ATMOS_DETECTION_421724";

    /**
     * Weblab controlling Dolby Vision playback support on PlayReady contents.
     */
    public static final String AIVPLAYERS_SYE_DOLBY_VISION = "SYE_ANDROID_DOVI_SUPPORT_P9_1068696";
    /**
     * Registered like the other SYE weblabs, with no device-family restriction.
     */
    public static final String AIVPLAYERS_SYE_SUPER_RESOLUTION = "AIVPLAYERS_SYE_SUPER_RESOLUTION_1016292";


    /**
     * Control/Treatment weblab to perform controlled test on shutting off media code reuse on sye
     */
    public static final String AIVPLAYERS_SYE_REUSE_VIDEO_DECODER = "SYE_ANDROID_REUSE_VIDEO_DECODER_921541";

    public static final String FREEVEE_LIVE_NODE_MIGRATION_WEBLAB = "FREEVEE_FTV_LIVE_NODE_MIGRATION_811101";

    /*
     * Weblab for the 'Live Betting' integration on live playback
     */
    public static final String AIVPLAYERS_FIRETV_LIVE_BETTING = "AIVPLAYERS_FIRETV_LIVE_BETTING_WEBLAB_1237701";
    /*
     * Weblab for fix that excludes catch up channels from normal explore channels list and display them as standalone channel item
     */
    public static final String AIVPLAYERS_FIRETV_LIVE_EXPLORE_CATCH_UP_WEBLAB = "AIVPLAYERS_FIRETV_LIVE_EXPLORE_CATCH_UP_WEBLAB_1299205";

    /**
     * Weblab to surface the available and unformatted live rounders from launched live rounders configs
     */
    public static final String AIVPLAYERS_FIRETV_LIVE_ROUNDERS_SHADOW_TEST = "AIVPLAYERS_FIRETV_LIVE_ROUNDERS_SHADOW_TEST_WEBLAB_1287584";

    /**
     * Weblabs for XRAY
     */
    public static final String ATV_ANDROID_XRAY_FTV_GENX_RECAP_MULTI_IMAGE = "ATV_ANDROID_XRAY_FTV_GENX_RECAP_MULTI_IMAGE_1047029";

    public static final String AIVPLAYERS_DTH_LUMINA_CHAINED_CHANGE = "AIVPLAYERS_DTH_LUMINA_CHAINED_CHANGE_1276741";

    /*
     * weblab to launch regulatory overlay
     */
    public static final String AIVPLAYERS_REGULATORY_OVERLAY = "AIVPLAYERS_ANDROID_REGULATORY_OVERLAY_WEBLAB_1095272";

    /*
    Weblab to control feature lanuch for Playback quality indicator
     */
    public static final String AIVPLAYERS_AGCOM_QUALITY_INFO = "AIVPLAYERS_ENABLE_QUALITY_INFO_PANEL_1194703";

    /**
     * Weblab created to launch multi player for FireTv
     */
    public static final String AIVPLAYERS_MULTIVIEW_WEBLAB = "AIVPLAYERS_MULTIVIEW_1084347";

    /*
    Weblab to enable X-Ray GenX Player Xray Recap Short Summary
     */
    public static final String ATV_ANDROID_XRAY_FTV_GENX_RECAP_SHORT_SUMMARY = "ATV_ANDROID_XRAY_FTV_GENX_RECAP_SHORT_SUMMARY_1116408";

    /**
     * Weblab to control launch of 1P IPA Pricing Info
     */
    public static final String PVAFVOD_IPA_SHOW_PRICING_INFO = "PV_AF_1P_IPA_SHOW_PRICING_INFO_1109440";

    /*
    Weblab to enable X-Ray character arc on Fire TV
     */
    public static final String ATV_ANDROID_XRAY_FTV_CHARACTER_ARC = "ATV_ANDROID_XRAY_FTV_CHARACTER_ARC_1322343";


    /**
     * Experiment to launch MultiplayerActivity
     */
    public static final String AIVPLAYERS_MULTIPLAYER = "AIVPLAYERS_MULTIPLAYER_1261783";

    /*
    Weblab to control feature lanuch for Hide No Alternate Feed Mirco Carousel
     */
    public static final String AIVPLAYERS_FIRETV_HIDE_NO_ALTERNATE_FEED_MIRO_CAROUSEL = "AIVPLAYERS_FIRETV_HIDE_NO_ALTERNATE_FEED_MIRO_CAROUSEL_WEBLAB_1189538";

    /*
        Weblab created to fix concurrent modification exception in XRay Rover
     */
    public static final String ATV_ANDROID_XRAY_ROVER_CONCURRENT_MODIFICATION_FIX = "ATV_ANDROID_XRAY_ROVER_1351331";

    /*
    Weblab to enable GenX Rover xRay
     */
    public static final String ATV_ANDROID_XRAY_ROVER_BONUS_CONTENT = "ATV_ANDROID_XRAY_ROVER_BONUS_CONTENT_1324383";

    /**
     * Experiment to launch unskippable ads for FTV MAP live player.
     */
    public static final String AIVPLAYERS_FIRETV_AD_CX_WEBLAB = "AIVPLAYERS_FIRETV_AD_CX_WEBLAB_787479";

    /*
    Weblab to enable Multi Title Next up for FTV ROVER
     */
    public static final String ATV_ANDROID_MULTI_TITLE_NEXT_UP = "DV_ANDROID_NEXTUP_MTNU_1336886";

    /**
     * Reported on all device families, while several neighbouring ATV_ANDROID weblabs are
     * restricted in the registry.
     */
    public static final String ATV_ANDROID_VIDEO_FORWARD = "ATV_ANDROID_VIDEO_FORWARD_1230964";

    /*
    Weblab to enable Rover Detailed page for ATV Rover
     */
    public static final String ATV_ANDROID_ROVER_DETAIL_PAGE = "ATV_ANDROID_ROVER_DETAIL_PAGE_1280134";

    /**
     * In the registry, this weblab is limited to the THIRD_PARTY device family.
     */
    public static final String ATV_ANDROID_QUICK_CLIPS = "ATV_ANDROID_QUICK_CLIPS_1256196";

    /**
     * In the registry, this weblab is limited to the THIRD_PARTY and FIRE_TABLET device families.
     */
    public static final String ATV_ANDROID_ROVER_PLAYER = "DV_ANDROID_ROVER_PLAYBACK_1248404";
    /**
     * Restricted in the registry to THIRD_PARTY and FIRE_TABLET, the same families as the weblab
     * above.
     */
    public static final String ATV_ANDROID_ANIMATED_SEEK_BUTTONS = "ATV_ANDROID_ANIMATED_SEEK_BUTTONS_1345263";

    /*
    Weblab to control feature lanuch for profiles lock
     */
    public static final String ATVANDROID_PROFILES_LOCK_LAUNCH = "PRIME_VIDEO_PROFILES_LOCK_LAUNCH_381939";

    /**
     * Experiment for the ad feedback CX.
     */
    public static final String AD_FEEDBACK_CX_EXPERIMENT = "PV_AF_AD_FEEDBACK_CX_EXPERIMENT_1258581";

    /**
     * Experiment that enables using the Aloysius SDK for reporting
     */
    public static final String AIVPLAYERS_ALOYSIUS_SDK_REPORTING = "AIVPLAYERS_ALOYSIUS_SDK_REPORTING_1285159";

    /**
     * Experiment that enables fetching the Aloysius bootstrap response from SDK for reporting
     */
    public static final String AIVPLAYERS_GET_ALOYSIUS_BOOTSTRAP_RESPONSE_FROM_SDK = "AIVPLAYERS_GET_ALOYSIUS_BOOTSTRAP_RESPONSE_FROM_SDK_1340667";

    /**
     * The value ends in WEBLAB followed by a number, unlike the constant name. The value is the
     * key reported.
     */
    public static final String AIVPLAYERS_MELLON_ANDROID_TOKEN_AUTH_GATING = "AIVPLAYERS_MELLON_ANDROID_TOKEN_AUTH_GATING_WEBLAB_1233571";

    /**
     * Experiment that launches using the new server side multiview flow on Android
     */
    public static final String AIVPLAYERS_SERVER_SIDE_MULTIVIEW = "AIVPLAYERS_ANDROID_SERVER_SIDE_MULTIVIEW_1294236";

    /**
     * Experiment that launches LiveSplitPlayFragment on mobile Android
     */
    public static final String AIVPLAYERS_ANDROID_MOBILE_MULTIVIEW = "AIVPLAYERS_ANDROID_MOBILE_MULTIVIEW_1296671";

    /**
     * Experiment to allow 1P Advertisement on 3P app with surface X
     */
    public static final String PV_ADS_SURFACE_X_1P_VOD_IX = "PV_ADS_SURFACE_X_1P_VOD_IX_1316706";

    /**
     * Experiment to launch Ad InStream Replacement
     */
    public static final String PV_AISR_1P_ENABLE = "PV_AISR_1P_ENABLE_1315126";

    /**
     * The value contains FTV, while the constant name does not. The value is what is registered.
     */
    public static final String ATV_ANDROID_XRAY_GENX_RECAP = "ATV_ANDROID_XRAY_FTV_GENX_RECAP_1009839";

    /**
     * Registry of every weblab the playback client reports. A constant above that is not listed
     * here never appears in either map. Entries built with a device-family set are reported only
     * on those families; the rest are reported everywhere. Each name must appear once: WeblabInfo
     * does not override equals, so this set keeps two entries with the same name, and the map
     * builders below then throw IllegalArgumentException on the duplicate key the first time the
     * map is built. The set keeps insertion order, and both maps keep the same order.
     */
    private static final ImmutableSet<WeblabInfo> PLAYBACK_WEBLABS = ImmutableSet.of(
            new WeblabInfo(new MobileWeblab(PVPLAYERS_AUTO_HFR_PERFORMANCE_EVALUATOR)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_POSTMANIFEST_BUFFER_WEBLAB)),
            new WeblabInfo(new MobileWeblab(PVPLAYERS_LIVE_SLIDING_WINDOW_POLICY_LAUNCH_WEBLAB)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_POSTMANIFEST_FATAL_WEBLAB)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_SINGLE_INSTANCE_WEBLAB)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_ANDROID_VIDEO_PLAYER_V2_WEBLAB)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_LAUNCH_IVA_ON_WEBLAB)),
            new WeblabInfo(new MobileWeblab(AD_CX_PAUSE_ADS_LAUNCH)),
            new WeblabInfo(new MobileWeblab(AD_CX_FTV_PAUSE_ADS_CLIENT_SIDE_EXPERIMENT)),
            new WeblabInfo(new MobileWeblab(AD_CX_INTERACTIVE_PAUSE_ADS_LAUNCH)),
            new WeblabInfo(new MobileWeblab(AD_CX_FTV_INTERACTIVE_PAUSE_ADS_CLIENT_SIDE_EXPERIMENT)),
            new WeblabInfo(new MobileWeblab(PV_ADS_1P_SURFACE_X_LEARN_MORE)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_AD_CX_RACETRACK_WEBLAB)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_AD_CX_PRE_AD_TIMER_WEBLAB)),
            new WeblabInfo(new MobileWeblab(PV_ADS_SURFACE_X_LAUNCH)),
            new WeblabInfo(new MobileWeblab(PV_ADS_SURFACE_X_1P_IVA_LAUNCH)),
            new WeblabInfo(new MobileWeblab(PV_ADS_SURFACE_X_1P_LIVE_IVA_LAUNCH)),
            new WeblabInfo(new MobileWeblab(INTERACTIVE_VIDEO_ADS_ON_PRIME_VIDEO_LAUNCH_ON_VOD)),
            new WeblabInfo(new MobileWeblab(INTERACTIVE_VIDEO_ADS_ON_PRIME_VIDEO_LAUNCH_ON_LINEAR)),
            new WeblabInfo(new MobileWeblab(INTERACTIVE_VIDEO_ADS_AI_ON_DEC_DEPRECATION)),
            new WeblabInfo(new MobileWeblab(INTERACTIVE_VIDEO_ADS_CREATIVE_FORMAT_SWITCH)),
            new WeblabInfo(new MobileWeblab(INTERACTIVE_VIDEO_ADS_TNF_2024_FEATURE_SWITCH)),
            new WeblabInfo(new MobileWeblab(INTERACTIVE_VIDEO_ADS_CREATIVE_FORMAT_PRS_V1_SWITCH)),
            new WeblabInfo(new MobileWeblab(INTERACTIVE_VIDEO_ADS_1P_VOD_NATIVE_BASELINE_CX)),
            new WeblabInfo(new MobileWeblab(PV_ADS_SYE_FLUSH_IVA_METADATA)),
            new WeblabInfo(new MobileWeblab(PV_ADS_LBA_LAUNCH)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_IN_PLAYBACK_RATING_CONTENT_DESCRIPTOR_WEBLAB)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_OK_HTTP_FOR_DOWNLOAD_SERVICE_WEBLAB)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_GESTURE_SEEKING_WEBLAB)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_IN_PLAYBACK_RATING_BADGE_WEBLAB)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_PLAYER_SDK_CACHING)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_PLAYER_SDK_LIVE_CACHING)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_PV_ON_ROTHKO_VOD)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_PV_ON_ROTHKO_LIVE)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_FIRETV_ATMOS_DETECTION_WEBLAB)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_UPSCALER_WEBLAB)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_ASYNC_MCR_WEBLAB)),
            new WeblabInfo(new MobileWeblab(ATVANDROID_MEDIACODEC_MEDIA_DRM_OVERRIDE_WEBLAB)),
            new WeblabInfo(new MobileWeblab(ATVANDROID_PROFILES_LOCK_LAUNCH)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_COUPLED_DAG_LIVE_AND_PVOR_LIVE)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_ENABLE_PLAYBACK_ACTIVITY_TIMEOUT)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_HEAP_ALLOCATOR_EXPERIMENT_WEBLAB)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_MOBILE_TIME_HOP_WEBLAB)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_WIDEVINE_L3_WEBLAB)),
            new WeblabInfo(new MobileWeblab(PV_VOICE_FTV_EMPTY_DISCOVERY_WEBLAB)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_PLAYBACK_FRAGMENT_ACTIVITY)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_TIMEHOP_TAB_FIRST)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_FIRETV_AD_CX_WEBLAB)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_MOBILE_AD_CX_WEBLAB)),
            new WeblabInfo(new MobileWeblab(FREEVEE_LIVE_NODE_MIGRATION_WEBLAB)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_USE_IMPROVED_PRIORITIZING_DOWNLOAD_SERVICE)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_IN_BAND_SUBTITLES_FOR_DOWNLOADS_WEBLAB)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_IN_BAND_TRICK_PLAY_WEBLAB)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_SYE_REUSE_VIDEO_DECODER)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_FATAL_WITHOUT_AUDIO_FOCUS)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_CP_PREINIT)),
            new WeblabInfo(new MobileWeblab(ATV_ANDROID_XRAY_GENX_RECAP)),
            new WeblabInfo(new MobileWeblab(DEVICE_ATTESTATION_PRIVACYPASS)),
            new WeblabInfo(new MobileWeblab(DEVICE_ATTESTATION_PRIVACYPASS_VAST_ORIGIN_URL)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_SYE_SUPER_RESOLUTION)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_FIRETV_LIVE_BETTING)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_FIRETV_LIVE_EXPLORE_CATCH_UP_WEBLAB)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_FIRETV_LIVE_ROUNDERS_SHADOW_TEST)),
            new WeblabInfo(new MobileWeblab(ATV_ANDROID_XRAY_FTV_GENX_RECAP_MULTI_IMAGE)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_SYE_DOLBY_VISION)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_REGULATORY_OVERLAY)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_AGCOM_QUALITY_INFO)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_MULTIVIEW_WEBLAB)),
            new WeblabInfo(new MobileWeblab(ATV_ANDROID_XRAY_FTV_GENX_RECAP_SHORT_SUMMARY)),
            new WeblabInfo(new MobileWeblab(PVAFVOD_IPA_SHOW_PRICING_INFO)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_FIRETV_HIDE_NO_ALTERNATE_FEED_MIRO_CAROUSEL)),
            new WeblabInfo(new MobileWeblab(ATV_ANDROID_VIDEO_FORWARD)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_MELLON_ANDROID_TOKEN_AUTH_GATING)),
            new WeblabInfo(new MobileWeblab(ATV_ANDROID_ROVER_PLAYER), ImmutableSet.of(PlaybackConfig.DeviceFamily.THIRD_PARTY, PlaybackConfig.DeviceFamily.FIRE_TABLET)),
            new WeblabInfo(new MobileWeblab(ATV_ANDROID_QUICK_CLIPS), ImmutableSet.of(PlaybackConfig.DeviceFamily.THIRD_PARTY)),
            new WeblabInfo(new MobileWeblab(ATV_ANDROID_ROVER_DETAIL_PAGE), ImmutableSet.of(PlaybackConfig.DeviceFamily.THIRD_PARTY)),
            new WeblabInfo(new MobileWeblab(AD_FEEDBACK_CX_EXPERIMENT)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_MULTIPLAYER)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_DTH_LUMINA_CHAINED_CHANGE)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_ALOYSIUS_SDK_REPORTING)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_GET_ALOYSIUS_BOOTSTRAP_RESPONSE_FROM_SDK)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_SERVER_SIDE_MULTIVIEW)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_ANDROID_MOBILE_MULTIVIEW)),
            new WeblabInfo(new MobileWeblab(PV_ADS_SURFACE_X_1P_VOD_IX)),
            new WeblabInfo(new MobileWeblab(PV_AISR_1P_ENABLE)),
            new WeblabInfo(new MobileWeblab(AIVPLAYERS_CP_PREINIT_ROVER)),
            new WeblabInfo(new MobileWeblab(ATV_ANDROID_XRAY_FTV_CHARACTER_ARC)),
            new WeblabInfo(new MobileWeblab(ATV_ANDROID_XRAY_ROVER_BONUS_CONTENT)),
            new WeblabInfo(new MobileWeblab(ATV_ANDROID_XRAY_ROVER_CONCURRENT_MODIFICATION_FIX)),
            new WeblabInfo(new MobileWeblab(ATV_ANDROID_MULTI_TITLE_NEXT_UP)),
            new WeblabInfo(new MobileWeblab(ATV_ANDROID_ANIMATED_SEEK_BUTTONS),
                   ImmutableSet.of(PlaybackConfig.DeviceFamily.THIRD_PARTY, PlaybackConfig.DeviceFamily.FIRE_TABLET))

    );

    /**
     * Volatile is required by the double-checked locking below: without it, a thread skipping the
     * lock could see a non-null reference to a map that is not yet fully built. Null means not
     * built yet.
     */
    private static volatile ImmutableMap<String, MobileWeblab> mPlaybackWeblabsMap = null;
    /**
     * Built once, on the first call to getPlaybackWeblabsForCurrentDeviceFamily, and never
     * rebuilt. The device family read at that moment is fixed for the life of the process. It
     * shares the class lock with the unfiltered map.
     */
    private static volatile ImmutableMap<String, MobileWeblab> mFilteredPlaybackWeblabsMap = null;

    /**
     * @return the names of the weblabs used by the playback client.
     */
    @Nonnull
    public static ImmutableSet<String> getPlaybackExperiments() {
        // Includes weblabs restricted to other device families. Use
        // getPlaybackWeblabsForCurrentDeviceFamily for the filtered view.
        ensurePlaybackWeblabsMapCreated();
        // The key set of an ImmutableMap is itself immutable, so callers cannot change the
        // registry through it.
        return mPlaybackWeblabsMap.keySet();
    }

    /**
     * @return all {@link MobileWeblab}s, regardless of device family
     */
    @Nonnull
    public static ImmutableMap<String, MobileWeblab> getPlaybackWeblabs() {
        // Unlike the filtered variant, this never waits on app start config; it depends only on
        // the static registry.
        ensurePlaybackWeblabsMapCreated();
        return mPlaybackWeblabsMap;
    }

    /**
     * @return just the {@link MobileWeblab}s that apply to the current device family
     */
    @Nonnull
    public static ImmutableMap<String, MobileWeblab> getPlaybackWeblabsForCurrentDeviceFamily() {
        // Fast path without the lock: once the map is set, callers never synchronize and never
        // wait on app start config.
        if (mFilteredPlaybackWeblabsMap == null) {
            synchronized (PlaybackWeblabs.class) {
                if (mFilteredPlaybackWeblabsMap == null) {
                    // Only the first caller, or threads racing it into the lock, block here. This
                    // happens before the device family is read. Every other thread asking for this
                    // map waits on the class monitor until the wait returns. That monitor is also
                    // the lock for the unfiltered map, so those threads can be held up too if they
                    // arrive before that map is built.
                    AppStartConfig.getInstance().waitOnSuccessfulAppStartConfigCallUninterruptedly();
                    // Read once; the result is cached in the map, so later device family changes
                    // are not reflected.
                    final PlaybackConfig.DeviceFamily curDeviceFamily = PlaybackConfig.getInstance().getDeviceFamily();
                    // Logged once per process, since this block runs only while the map is null.
                    PlayerDLog.logf("PlaybackWeblabs init with device family %s", curDeviceFamily);
                    final ImmutableMap.Builder<String, MobileWeblab> filteredWeblabs = ImmutableMap.builder();
                    for (final WeblabInfo weblabInfo : PLAYBACK_WEBLABS) {
                        // A null family set comes from the one-argument WeblabInfo constructor and
                        // means the weblab applies to every device family.
                        if (weblabInfo.mDeviceFamilies == null) {
                            filteredWeblabs.put(weblabInfo.mWeblab.getName(), weblabInfo.mWeblab);
                        } else if (weblabInfo.mDeviceFamilies.contains(curDeviceFamily)) {
                            filteredWeblabs.put(weblabInfo.mWeblab.getName(), weblabInfo.mWeblab);
                        } else {
                            // One log line per excluded weblab, written only while the map is
                            // built. Excluded weblabs are still listed by getPlaybackExperiments
                            // and getPlaybackWeblabs.
                            PlayerDLog.logf("PlaybackWeblabs not reporting weblab %s - cur device family %s not in %s",
                                    weblabInfo.mWeblab.getName(), curDeviceFamily, weblabInfo.mDeviceFamilies);
                        }
                    }
                    // Assigned only after build() completes, so no thread can see a partly filled
                    // map through the volatile field.
                    mFilteredPlaybackWeblabsMap = filteredWeblabs.build();
                }
            }
        }
        // Never null here: either it was set in the block above or an earlier caller had already
        // set it.
        return mFilteredPlaybackWeblabsMap;
    }

    /**
     * Builds the unfiltered name-to-weblab map at most once, using double-checked locking. The
     * second null check inside the lock stops two racing threads from both building and assigning
     * it.
     */
    private static void ensurePlaybackWeblabsMapCreated() {
        // Double check locking to avoid lock when weblab map is created
        if (mPlaybackWeblabsMap == null) {
            synchronized (PlaybackWeblabs.class) {
                if (mPlaybackWeblabsMap == null) {
                    // Keys come from getName() on each weblab, not from the constant names. Two
                    // entries whose names match make build() throw.
                    final ImmutableMap.Builder<String, MobileWeblab> weblabs = ImmutableMap.builder();
                    for (final WeblabInfo weblabInfo : PLAYBACK_WEBLABS) {
                        weblabs.put(weblabInfo.mWeblab.getName(), weblabInfo.mWeblab);
                    }
                    // Published only after it is complete; the field is volatile, so a reader that
                    // sees it non-null sees every entry.
                    mPlaybackWeblabsMap = weblabs.build();
                }
            }
        }
    }

    /**
     * Pairs a weblab with an optional device-family restriction. A null mDeviceFamilies means
     * there is no restriction. The fields are package-visible and not final; they are only read
     * after the static registry is built.
     */
    private static class WeblabInfo {
        MobileWeblab mWeblab;
        Set<PlaybackConfig.DeviceFamily> mDeviceFamilies;

        /**
         * Leaves mDeviceFamilies null, so the weblab is reported on every device family.
         */
        WeblabInfo(MobileWeblab weblab) { mWeblab = weblab; }
        /**
         * The set given here is stored without copying. Filtering calls contains on it with the
         * current device family.
         */
        WeblabInfo(MobileWeblab weblab, Set<PlaybackConfig.DeviceFamily> deviceFamilies) {
            mWeblab = weblab;
            mDeviceFamilies = deviceFamilies;
        }
    }
}
