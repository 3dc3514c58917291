/*
 * Resolves the string ids that Minerva metrics are reported under, plus a few related switches,
 * from configuration values built once inside a singleton. Callers pass a
 * MinervaEventData.MetricGroup or MetricSchema constant. The matching ConfigurationValue is found
 * in one of two private maps, and its current value is read. Schema lookups also pick between a
 * prod and a dev value on each call, depending on Framework's debug-configuration flag. All maps
 * and values are built while the object initialises, on first access. Every getter reads `.value`
 * at call time, so nothing returned here is cached by this object.
 */
package com.amazon.avod.config

import amazon.android.config.ConfigType
import amazon.android.config.ConfigurationValue
import amazon.android.config.ServerConfigBase

import com.amazon.avod.core.Framework
import com.amazon.avod.perf.MinervaEventData

/**
 * Configuration Manager for Minerva.
 */
object MinervaConfig : ServerConfigBase() {
    /**
     * Used to kill switch Minerva
     */
    val mMinervaEnabledConfiguration: ConfigurationValue<Boolean> = newBooleanConfigValue("minervaIsEnabled", true)

    /**
     * Links each metric group constant to a string configuration value whose key is written out by
     * hand and whose second argument is the constant's own `id`. Only constants listed here can be
     * resolved: getMetricGroupId uses `getValue`, so a MetricGroup constant with no entry throws
     * NoSuchElementException instead of returning an id. When a constant is added to MetricGroup,
     * an entry must be added here as well. The key strings are what the configuration is looked up
     * by. They do not all follow one pattern (some end in GroupId rather than MetricGroupId), so
     * copy an existing key exactly rather than deriving it from the constant's name. With `mapOf`,
     * a repeated constant would silently keep only its last pair.
     */
    private val mMinervaGroupConfigurationPairing: Map<MinervaEventData.MetricGroup, ConfigurationValue<String>> =
            mapOf(
                    MinervaEventData.MetricGroup.APPUID to
                            newStringConfigValue("minervaAppUidMetricGroupId", MinervaEventData.MetricGroup.APPUID.id),
                    MinervaEventData.MetricGroup.AUTH to
                            newStringConfigValue("minervaAuthMetricGroupId", MinervaEventData.MetricGroup.AUTH.id),
                    MinervaEventData.MetricGroup.SETTINGS to
                            newStringConfigValue("minervaSettingsGroupId", MinervaEventData.MetricGroup.SETTINGS.id),
                    MinervaEventData.MetricGroup.AVAILABILITY to
                            newStringConfigValue("minervaAvailabilityMetricGroupId", MinervaEventData.MetricGroup.AVAILABILITY.id),
                    MinervaEventData.MetricGroup.AGEVERIFICATION to
                            newStringConfigValue("minervaAgeVerificationMetricGroupId", MinervaEventData.MetricGroup.AGEVERIFICATION.id),
                    MinervaEventData.MetricGroup.APP_STORE_AGE_VERIFICATION to
                            newStringConfigValue("minervaAppStoreAgeVerificationMetricGroupId", MinervaEventData.MetricGroup.APP_STORE_AGE_VERIFICATION.id),
                    MinervaEventData.MetricGroup.CAROUSEL to
                            newStringConfigValue("minervaCarouselMetricGroupId", MinervaEventData.MetricGroup.CAROUSEL.id),
                    MinervaEventData.MetricGroup.CLICKSTREAM to
                            newStringConfigValue("minervaClickstreamMetricGroupId", MinervaEventData.MetricGroup.CLICKSTREAM.id),
                    MinervaEventData.MetricGroup.COLLECTIONS to
                            newStringConfigValue("minervaCollectionsMetricGroupId", MinervaEventData.MetricGroup.COLLECTIONS.id),
                    MinervaEventData.MetricGroup.DEEP_LINK to
                            newStringConfigValue("minervaDeepLinkMetricGroupId", MinervaEventData.MetricGroup.DEEP_LINK.id),
                    MinervaEventData.MetricGroup.DETAIL_PAGE to
                            newStringConfigValue("minervaDetailPageMetricGroupId", MinervaEventData.MetricGroup.DETAIL_PAGE.id),
                    MinervaEventData.MetricGroup.DIALOG to
                            newStringConfigValue("minervaDialogMetricGroupId", MinervaEventData.MetricGroup.DIALOG.id),
                    MinervaEventData.MetricGroup.DOWNLOADS to
                            newStringConfigValue("minervaDownloadsMetricGroupId", MinervaEventData.MetricGroup.DOWNLOADS.id),
                    MinervaEventData.MetricGroup.ENGAGE to
                            newStringConfigValue("minervaEngageMetricGroupId", MinervaEventData.MetricGroup.ENGAGE.id),
                    MinervaEventData.MetricGroup.EPG to
                            newStringConfigValue("minervaEpgMetricGroupId", MinervaEventData.MetricGroup.EPG.id),
                    MinervaEventData.MetricGroup.EPRIVACY to
                            newStringConfigValue("minervaEPrivacyMetricGroupId", MinervaEventData.MetricGroup.EPRIVACY.id),
                    MinervaEventData.MetricGroup.EVENT_MANAGEMENT to
                            newStringConfigValue("minervaEventManagementMetricGroupId", MinervaEventData.MetricGroup.EVENT_MANAGEMENT.id),
                    MinervaEventData.MetricGroup.FIRESTORM to
                            newStringConfigValue("minervaFirestormMetricGroupId", MinervaEventData.MetricGroup.FIRESTORM.id),
                    MinervaEventData.MetricGroup.FTV_PROFILES to
                            newStringConfigValue("minervaFTVProfilesMetricGroupId", MinervaEventData.MetricGroup.FTV_PROFILES.id),
                    MinervaEventData.MetricGroup.IMAGE to
                            newStringConfigValue("minervaImageMetricGroupId", MinervaEventData.MetricGroup.IMAGE.id),
                    MinervaEventData.MetricGroup.IMPRESSIONS to
                            newStringConfigValue("minervaImpressionsMetricGroupId", MinervaEventData.MetricGroup.IMPRESSIONS.id),
                    MinervaEventData.MetricGroup.INTERACTIVE_VIDEO_ADS to
                            newStringConfigValue("minervaInteractiveVideoAdsMetricGroupId", MinervaEventData.MetricGroup.INTERACTIVE_VIDEO_ADS.id),
                    MinervaEventData.MetricGroup.LINEAR to
                            newStringConfigValue("minervaLinearMetricGroupId", MinervaEventData.MetricGroup.LINEAR.id),
                    MinervaEventData.MetricGroup.LIVE_EVENTS to
                            newStringConfigValue("minervaLiveEventsMetricGroupId", MinervaEventData.MetricGroup.LIVE_EVENTS.id),
                    MinervaEventData.MetricGroup.LOCALIZATION to
                            newStringConfigValue("minervaLocalizationMetricGroupId", MinervaEventData.MetricGroup.LOCALIZATION.id),
                    MinervaEventData.MetricGroup.LOCATION to
                            newStringConfigValue("minervaLocationMetricGroupId", MinervaEventData.MetricGroup.LOCATION.id),
                    MinervaEventData.MetricGroup.MULTI_DEVICE_SIGN_ON to
                            newStringConfigValue("minervaMultiDeviceSignOnMetricGroupId", MinervaEventData.MetricGroup.MULTI_DEVICE_SIGN_ON.id),
                    MinervaEventData.MetricGroup.MINERVA_OPS to
                            newStringConfigValue("minervaMinervaOpsMetricGroupId", MinervaEventData.MetricGroup.MINERVA_OPS.id),
                    MinervaEventData.MetricGroup.NETWORK to
                            newStringConfigValue("minervaNetworkMetricGroupId", MinervaEventData.MetricGroup.NETWORK.id),
                    MinervaEventData.MetricGroup.PAGE_CACHE to
                            newStringConfigValue("minervaPageCacheMetricGroupId", MinervaEventData.MetricGroup.PAGE_CACHE.id),
                    MinervaEventData.MetricGroup.PAGE_LOAD to
                            newStringConfigValue("minervaPageLoadMetricGroupId", MinervaEventData.MetricGroup.PAGE_LOAD.id),
                    MinervaEventData.MetricGroup.PERFORMANCE to
                            newStringConfigValue("minervaPerformanceMetricGroupId", MinervaEventData.MetricGroup.PERFORMANCE.id),
                    MinervaEventData.MetricGroup.APP_SUNSETTING to
                            newStringConfigValue("minervaAppSunsettingGroupId", MinervaEventData.MetricGroup.APP_SUNSETTING.id),
                    MinervaEventData.MetricGroup.PLAYBACK_ADS to
                            newStringConfigValue("minervaPlaybackAdsMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_ADS.id),
                    MinervaEventData.MetricGroup.PLAYBACK_ALEXA to
                            newStringConfigValue("minervaPlaybackAlexaMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_ALEXA.id),
                    MinervaEventData.MetricGroup.PLAYBACK_CACHING to
                            newStringConfigValue("minervaPlaybackCachingMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_CACHING.id),
                    MinervaEventData.MetricGroup.PLAYBACK_DOWNLOAD to
                            newStringConfigValue("minervaPlaybackDownloadMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_DOWNLOAD.id),
                    MinervaEventData.MetricGroup.PLAYBACK_DRM to
                            newStringConfigValue("minervaPlaybackDrmMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_DRM.id),
                    MinervaEventData.MetricGroup.PLAYBACK_ERROR to
                            newStringConfigValue("minervaPlaybackErrorMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_ERROR.id),
                    MinervaEventData.MetricGroup.PLAYBACK_LIVE to
                            newStringConfigValue("minervaPlaybackLiveMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_LIVE.id),
                    MinervaEventData.MetricGroup.PLAYBACK_LOCATION to
                            newStringConfigValue("minervaPlaybackLocationMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_LOCATION.id),
                    MinervaEventData.MetricGroup.PLAYBACK_MEDIA_SYSTEM to
                            newStringConfigValue("minervaPlaybackMediaSystemMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_MEDIA_SYSTEM.id),
                    MinervaEventData.MetricGroup.PLAYBACK_MEMORY to
                            newStringConfigValue("minervaPlaybackMemoryMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_MEMORY.id),
                    MinervaEventData.MetricGroup.PLAYBACK_MIRO to
                            newStringConfigValue("minervaPlaybackMiroMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_MIRO.id),
                    MinervaEventData.MetricGroup.PLAYBACK_TIME_HOP to
                            newStringConfigValue("minervaPlaybackTimeHopMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_TIME_HOP.id),
                    MinervaEventData.MetricGroup.PLAYBACK_HFR_PERF_EVALUATOR to
                            newStringConfigValue("minervaPlaybackHFRPerfEvaluatorMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_HFR_PERF_EVALUATOR.id),
                    MinervaEventData.MetricGroup.PLAYBACK_MISC to
                            newStringConfigValue("minervaPlaybackMiscMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_MISC.id),
                    MinervaEventData.MetricGroup.PLAYBACK_MODE_SWITCH to
                            newStringConfigValue("minervaPlaybackModeSwitchMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_MODE_SWITCH.id),
                    MinervaEventData.MetricGroup.PLAYBACK_PRS to
                            newStringConfigValue("minervaPlaybackPrsMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_PRS.id),
                    MinervaEventData.MetricGroup.PLAYBACK_RAPID_RECAP to
                            newStringConfigValue("minervaPlaybackRapidRecapMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_RAPID_RECAP.id),
                    MinervaEventData.MetricGroup.PLAYBACK_RATINGS to
                            newStringConfigValue("minervaPlaybackRatingsMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_RATINGS.id),
                    MinervaEventData.MetricGroup.PLAYBACK_SDK to
                            newStringConfigValue("minervaPlaybackSdkMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_SDK.id),
                    MinervaEventData.MetricGroup.PLAYBACK_SUBTITLES to
                            newStringConfigValue("minervaPlaybackSubtitlesMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_SUBTITLES.id),
                    MinervaEventData.MetricGroup.PLAYBACK_TRICKPLAY to
                            newStringConfigValue("minervaPlaybackTrickplayMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_TRICKPLAY.id),
                    MinervaEventData.MetricGroup.PLAYBACK_TTFF to
                            newStringConfigValue("minervaPlaybackTtffMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_TTFF.id),
                    MinervaEventData.MetricGroup.PLAYBACK_UPSCALER to
                            newStringConfigValue("minervaPlaybackUpscalerMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_UPSCALER.id),
                    MinervaEventData.MetricGroup.PLAYBACK_LIVE_EXPLORE to
                        newStringConfigValue("minervaPlaybackLiveExploreMetricGroupId", MinervaEventData.MetricGroup.PLAYBACK_LIVE_EXPLORE.id),
                    MinervaEventData.MetricGroup.PRELOAD to
                            newStringConfigValue("minervaPreloadMetricGroupId", MinervaEventData.MetricGroup.PRELOAD.id),
                    MinervaEventData.MetricGroup.PRIME_VIDEO_CHANNELS to
                            newStringConfigValue("minervaPrimeVideoChannelsMetricGroupId", MinervaEventData.MetricGroup.PRIME_VIDEO_CHANNELS.id),
                    MinervaEventData.MetricGroup.PROFILES to
                            newStringConfigValue("minervaProfilesMetricGroupId", MinervaEventData.MetricGroup.PROFILES.id),
                    MinervaEventData.MetricGroup.PURCHASING to
                            newStringConfigValue("minervaPurchasingMetricGroupId", MinervaEventData.MetricGroup.PURCHASING.id),
                    MinervaEventData.MetricGroup.PUSH_NOTIFICATION to
                            newStringConfigValue("minervaPushNotificationMetricGroupId", MinervaEventData.MetricGroup.PUSH_NOTIFICATION.id),
                    MinervaEventData.MetricGroup.RESILIENCY to
                            newStringConfigValue("minervaResiliencyMetricGroupId", MinervaEventData.MetricGroup.RESILIENCY.id),
                    MinervaEventData.MetricGroup.SEARCH to
                            newStringConfigValue("minervaSearchMetricGroupId", MinervaEventData.MetricGroup.SEARCH.id),
                    MinervaEventData.MetricGroup.SECONDSCREEN to
                            newStringConfigValue("minervaSecondScreenMetricGroupId", MinervaEventData.MetricGroup.SECONDSCREEN.id),
                    MinervaEventData.MetricGroup.SESSION to
                            newStringConfigValue("minervaSessionMetricGroupId", MinervaEventData.MetricGroup.SESSION.id),
                    MinervaEventData.MetricGroup.SONAR to
                            newStringConfigValue("minervaSonarMetricGroupId", MinervaEventData.MetricGroup.SONAR.id),
                    MinervaEventData.MetricGroup.SPLASH_SCREEN to
                            newStringConfigValue("minervaSplashScreenMetricGroupId", MinervaEventData.MetricGroup.SPLASH_SCREEN.id),
                    MinervaEventData.MetricGroup.STRUCTSTAT to
                            newStringConfigValue("minervaStructStatMetricGroupId", MinervaEventData.MetricGroup.STRUCTSTAT.id),
                    MinervaEventData.MetricGroup.TITLE_REACTIONS to
                            newStringConfigValue("minervaTitleReactionsMetricGroupId", MinervaEventData.MetricGroup.TITLE_REACTIONS.id),
                    MinervaEventData.MetricGroup.TOOLTIPS to
                            newStringConfigValue("minervaTooltipsMetricGroupId", MinervaEventData.MetricGroup.TOOLTIPS.id),
                    MinervaEventData.MetricGroup.VIDEO_FORWARD to
                            newStringConfigValue("minervaVideoForwardMetricGroupId", MinervaEventData.MetricGroup.VIDEO_FORWARD.id),
                    MinervaEventData.MetricGroup.VOICE to
                            newStringConfigValue("minervaVoiceMetricGroupId", MinervaEventData.MetricGroup.VOICE.id),
                    MinervaEventData.MetricGroup.WATCHLIST to
                            newStringConfigValue("minervaWatchlistMetricGroupId", MinervaEventData.MetricGroup.WATCHLIST.id),
                    MinervaEventData.MetricGroup.WEBVIEW to
                            newStringConfigValue("minervaWebviewMetricGroupId", MinervaEventData.MetricGroup.WEBVIEW.id),
                    MinervaEventData.MetricGroup.XBD to
                            newStringConfigValue("minervaXbdMetricGroupId", MinervaEventData.MetricGroup.XBD.id),
                    MinervaEventData.MetricGroup.XRAY_LIVE to
                            newStringConfigValue("minervaXrayLiveMetricGroupId", MinervaEventData.MetricGroup.XRAY_LIVE.id),
                    MinervaEventData.MetricGroup.XRAY_VOD to
                            newStringConfigValue("minervaXrayVodMetricGroupId", MinervaEventData.MetricGroup.XRAY_VOD.id),
                    MinervaEventData.MetricGroup.PAUSE_ADS to
                            newStringConfigValue("minervaPauseAdsMetricGroupId", MinervaEventData.MetricGroup.PAUSE_ADS.id),
                    MinervaEventData.MetricGroup.IVA_ADS to
                            newStringConfigValue("minervaIVAAdsMetricGroupId", MinervaEventData.MetricGroup.IVA_ADS.id),
                    MinervaEventData.MetricGroup.AD_FEEDBACK to
                            newStringConfigValue("minervaAdFeedbackMetricGroupId", MinervaEventData.MetricGroup.AD_FEEDBACK.id)
            )

    /**
     * Links each metric schema constant to a Pair of string configuration values: `first` is built
     * from the constant's `prodId`, and `second` from its `devId`. getSchemaId relies on this
     * order, reading `second` in debug configuration and `first` otherwise, so swapping the two
     * arguments of a Pair swaps which environment gets which id. As with the group map, lookups go
     * through `getValue`, so a MetricSchema constant with no entry makes getSchemaId throw
     * NoSuchElementException. Key strings vary in shape (some carry WithDtid, one has no minerva
     * prefix, one has no SimpleMetric). They are the names the configuration is read by, so keep
     * them byte-for-byte when editing.
     */
    private val mMinervaSchemaConfigurationPairing: Map<MinervaEventData.MetricSchema, Pair<ConfigurationValue<String>, ConfigurationValue<String>>> =
            mapOf(
                    MinervaEventData.MetricSchema.APPUID_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaAppUidSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.APPUID_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaAppUidSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.APPUID_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.AGEVERIFICATION_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaAgeVerificationSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.AGEVERIFICATION_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaAgeVerificationSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.AGEVERIFICATION_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.APP_STORE_AGE_VERIFICATION_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaAppStoreAgeVerificationSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.APP_STORE_AGE_VERIFICATION_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaAppStoreAgeVerificationSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.APP_STORE_AGE_VERIFICATION_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.AUTH_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaAuthSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.AUTH_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaAuthSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.AUTH_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.SETTINGS_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaSettingsProdSchemaId", MinervaEventData.MetricSchema.SETTINGS_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaSettingsDevSchemaId", MinervaEventData.MetricSchema.SETTINGS_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.AVAILABILITY_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaAvailabilitySimpleMetricProdSchemaId", MinervaEventData.MetricSchema.AVAILABILITY_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaAvailabilitySimpleMetricDevSchemaId", MinervaEventData.MetricSchema.AVAILABILITY_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.CAROUSEL_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaCarouselSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.CAROUSEL_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaCarouselSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.CAROUSEL_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.CLICKSTREAM_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaClickstreamSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.CLICKSTREAM_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaClickstreamSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.CLICKSTREAM_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.COLLECTIONS_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaCollectionsSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.COLLECTIONS_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaCollectionsSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.COLLECTIONS_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.DEEP_LINK_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaDeepLinkSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.DEEP_LINK_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaDeepLinkSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.DEEP_LINK_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.DETAIL_PAGE_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaDetailPageSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.DETAIL_PAGE_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaDetailPageSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.DETAIL_PAGE_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.DIALOG_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaDialogSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.DIALOG_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaDialogSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.DIALOG_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.DOWNLOADS_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaDownloadsSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.DOWNLOADS_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaDownloadsSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.DOWNLOADS_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.ENGAGE_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaEngageSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.ENGAGE_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaEngageSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.ENGAGE_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.EPG_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaEpgSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.EPG_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaEpgSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.EPG_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.EPRIVACY_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaEPrivacySimpleMetricProdSchemaId", MinervaEventData.MetricSchema.EPRIVACY_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaEPrivacySimpleMetricDevSchemaId", MinervaEventData.MetricSchema.EPRIVACY_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.EVENT_MANAGEMENT_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaEventManagementSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.EVENT_MANAGEMENT_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaEventManagementSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.EVENT_MANAGEMENT_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.FIRESTORM_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaFirestormSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.FIRESTORM_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaFirestormSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.FIRESTORM_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.FTV_PROFILES_SIMPE_METRIC to
                            Pair(newStringConfigValue("minervaFTVProfilesSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.FTV_PROFILES_SIMPE_METRIC.prodId),
                                    newStringConfigValue("minervaFTVProfilesSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.FTV_PROFILES_SIMPE_METRIC.devId)),
                    MinervaEventData.MetricSchema.IMAGE_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaImageSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.IMAGE_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaImageSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.IMAGE_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.IMPRESSIONS_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaImpressionsSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.IMPRESSIONS_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaImpressionsSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.IMPRESSIONS_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.INTERACTIVE_VIDEO_ADS_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaInteractiveVideoAdsSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.INTERACTIVE_VIDEO_ADS_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaInteractiveVideoAdsSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.INTERACTIVE_VIDEO_ADS_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.LINEAR_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaLinearSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.LINEAR_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaLinearSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.LINEAR_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.LIVE_EVENTS_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaLiveEventsSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.LIVE_EVENTS_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaLiveEventsSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.LIVE_EVENTS_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.LOCALIZATION_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaLocalizationSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.LOCALIZATION_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaLocalizationSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.LOCALIZATION_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.LOCATION_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaLocationSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.LOCATION_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaLocationSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.LOCATION_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.MULTI_DEVICE_SIGN_ON_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaMultiDeviceSignOnSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.MULTI_DEVICE_SIGN_ON_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaMultiDeviceSignOnSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.MULTI_DEVICE_SIGN_ON_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.MINERVA_OPS_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaMinervaOpsSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.MINERVA_OPS_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaMinervaOpsSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.MINERVA_OPS_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.NETWORK_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaNetworkSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.NETWORK_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaNetworkSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.NETWORK_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.NETWORK_CRC to
                            Pair(newStringConfigValue("minervaNetworkCrcSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.NETWORK_CRC.prodId),
                                    newStringConfigValue("minervaNetworkCrcSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.NETWORK_CRC.devId)),
                    MinervaEventData.MetricSchema.PAGE_CACHE_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaPageCacheSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.PAGE_CACHE_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaPageCacheSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.PAGE_CACHE_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.PAGE_LOAD_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaPageLoadSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.PAGE_LOAD_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaPageLoadSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.PAGE_LOAD_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.PERFORMANCE_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaPerformanceSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.PERFORMANCE_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaPerformanceSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.PERFORMANCE_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.APP_SUNSETTING_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaAppSunsettingSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.APP_SUNSETTING_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaAppSunsettingSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.APP_SUNSETTING_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_ADS_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackAdsSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_ADS_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackAdsSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_ADS_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_ALEXA_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackAlexaSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_ALEXA_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackAlexaSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_ALEXA_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_CACHING_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackCachingSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_CACHING_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackCachingSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_CACHING_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_DOWNLOAD_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackDownloadSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_DOWNLOAD_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackDownloadSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_DOWNLOAD_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_DRM_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackDrmSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_DRM_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackDrmSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_DRM_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_ERROR_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackErrorSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_ERROR_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackErrorSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_ERROR_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_LIVE_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackLiveSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_LIVE_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackLiveSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_LIVE_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_LOCATION_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaPlaybackLocationSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_LOCATION_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaPlaybackLocationSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_LOCATION_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_MEDIA_SYSTEM_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackMediaSystemSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_MEDIA_SYSTEM_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackMediaSystemSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_MEDIA_SYSTEM_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_MEMORY_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackMemorySimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_MEMORY_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackMemorySimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_MEMORY_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_MIRO_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackMiroSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_MIRO_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackMiroSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_MIRO_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_TIME_HOP_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackTimeHopSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_TIME_HOP_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackTimeHopSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_TIME_HOP_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_HFR_PERF_EVALUATOR_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackHFRPerfEvaluatorSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_HFR_PERF_EVALUATOR_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackHFRPerfEvaluatorSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_HFR_PERF_EVALUATOR_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackMiscSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackMiscSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_MODE_SWITCH_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackModeSwitchSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_MODE_SWITCH_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackModeSwitchSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_MODE_SWITCH_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_PRS_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackPrsSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_PRS_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackPrsSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_PRS_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_RAPID_RECAP_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackRapidRecapSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_RAPID_RECAP_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackRapidRecapSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_RAPID_RECAP_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_RATINGS_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackRatingsSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_RATINGS_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackRatingsSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_RATINGS_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_SDK_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackSdkSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_SDK_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackSdkSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_SDK_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_SUBTITLES_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackSubtitlesSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_SUBTITLES_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackSubtitlesSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_SUBTITLES_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_TRICKPLAY_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackTrickplaySimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_TRICKPLAY_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackTrickplaySimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_TRICKPLAY_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_TTFF_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackTtffSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_TTFF_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackTtffSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_TTFF_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_UPSCALER_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaPlaybackUpscalerSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_UPSCALER_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaPlaybackUpscalerSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_UPSCALER_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PLAYBACK_LIVE_EXPLORE_METRIC_WITH_DTID to
                        Pair(newStringConfigValue("minervaPlaybackLiveExploreMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.PLAYBACK_LIVE_EXPLORE_METRIC_WITH_DTID.prodId),
                                newStringConfigValue("minervaPlaybackLiveExploreMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.PLAYBACK_LIVE_EXPLORE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.PRELOAD_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaPreloadSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.PRELOAD_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaPreloadSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.PRELOAD_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.PRIME_VIDEO_CHANNELS_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaPrimeVideoChannelsSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.PRIME_VIDEO_CHANNELS_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaPrimeVideoChannelsSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.PRIME_VIDEO_CHANNELS_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.PROFILES_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaProfilesSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.PROFILES_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaProfilesSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.PROFILES_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.PURCHASING_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaPurchasingSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.PURCHASING_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaPurchasingSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.PURCHASING_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.PUSH_NOTIFICATION_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaPushNotificationSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.PUSH_NOTIFICATION_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaPushNotificationSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.PUSH_NOTIFICATION_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.RESILIENCY_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaResiliencySimpleMetricProdSchemaId", MinervaEventData.MetricSchema.RESILIENCY_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaResiliencySimpleMetricDevSchemaId", MinervaEventData.MetricSchema.RESILIENCY_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.SEARCH_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaSearchSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.SEARCH_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaSearchSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.SEARCH_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.SECONDSCREEN_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaSecondScreenSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.SECONDSCREEN_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaSecondScreenSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.SECONDSCREEN_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.SESSION_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaSessionSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.SESSION_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaSessionSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.SESSION_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.SONAR_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaSonarSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.SONAR_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaSonarSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.SONAR_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.STRUCTSTAT_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaStructStatSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.STRUCTSTAT_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaStructStatSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.STRUCTSTAT_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.SPLASH_SCREEN_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaSplashScreenSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.SPLASH_SCREEN_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaSplashScreenSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.SPLASH_SCREEN_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.TITLE_REACTIONS_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaTitleReactionsSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.TITLE_REACTIONS_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaTitleReactionsSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.TITLE_REACTIONS_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.TOOLTIPS_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaTooltipsSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.TOOLTIPS_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaTooltipsSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.TOOLTIPS_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.VIDEO_FORWARD_SIMPLE_METRIC to
                            Pair(newStringConfigValue("videoForwardSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.VIDEO_FORWARD_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("videoForwardSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.VIDEO_FORWARD_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.VOICE_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaVoiceSimpleMetricWithDtidProdSchemaId", MinervaEventData.MetricSchema.VOICE_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaVoiceSimpleMetricWithDtidDevSchemaId", MinervaEventData.MetricSchema.VOICE_SIMPLE_METRIC_WITH_DTID.devId)),
                    MinervaEventData.MetricSchema.WATCHLIST_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaWatchlistSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.WATCHLIST_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaWatchlistSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.WATCHLIST_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.WEBVIEW_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaWebviewSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.WEBVIEW_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaWebviewSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.WEBVIEW_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.XBD_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaXbdSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.XBD_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaXbdSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.XBD_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.XRAY_LIVE_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaXrayLiveSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.XRAY_LIVE_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaXrayLiveSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.XRAY_LIVE_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.XRAY_VOD_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaXrayVodSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.XRAY_VOD_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaXrayVodSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.XRAY_VOD_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.PAUSE_ADS_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaPauseAdsSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.PAUSE_ADS_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaPauseAdsSimpleMetricDevSchemaId", MinervaEventData.MetricSchema.PAUSE_ADS_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.IVA_ADS_SIMPLE_METRIC to
                            Pair(newStringConfigValue("minervaIvaAdsSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.IVA_ADS_SIMPLE_METRIC.prodId),
                                    newStringConfigValue("minervaIvaAdsSimpleMetricProdSchemaId", MinervaEventData.MetricSchema.IVA_ADS_SIMPLE_METRIC.devId)),
                    MinervaEventData.MetricSchema.AD_FEEDBACK_SIMPLE_METRIC_WITH_DTID to
                            Pair(newStringConfigValue("minervaAdFeedbackSimpleMetricWithOsProdSchemaId", MinervaEventData.MetricSchema.AD_FEEDBACK_SIMPLE_METRIC_WITH_DTID.prodId),
                                    newStringConfigValue("minervaAdFeedbackSimpleMetricWithOsBetaSchemaId", MinervaEventData.MetricSchema.AD_FEEDBACK_SIMPLE_METRIC_WITH_DTID.devId))
            )

    /**
     * String configuration value that backs arcusId. Its second argument is passed through
     * unchanged and is not parsed or checked anywhere in this object. Whatever `.value` yields is
     * handed to callers of arcusId as it is.
     */
    private val mArcusConfig: ConfigurationValue<String> = newStringConfigValue("minervaArcusConfig",
            "arn:aws:remote-config:us-west-2:<ACCOUNT_ID>:appConfig:<APP_CONFIG_ID>")

    /**
     * Boolean configuration value behind shouldCaptureCrossRegionHeaders, built with `true` and
     * with ConfigType.SERVER passed explicitly. Of the values created in this object, it is the
     * only one given a ConfigType argument.
     */
    private val mCaptureCrossRegionHeaderConfig: ConfigurationValue<Boolean> =
            newBooleanConfigValue("minervaCaptureCrossRegionHeaders", true, ConfigType.SERVER)

    /**
     * Custom getter with no backing field: each read calls `mCaptureCrossRegionHeaderConfig.value`
     * again. A caller that checks this twice may therefore get different answers if the underlying
     * configuration changes in between. Code that needs one consistent decision for a whole
     * operation should read it once and keep the result.
     */
    val shouldCaptureCrossRegionHeaders: Boolean
        get() = mCaptureCrossRegionHeaderConfig.value

    /**
     * Returns the configured id for a metric group by looking up its ConfigurationValue in
     * mMinervaGroupConfigurationPairing and reading `.value` at call time. The result comes from
     * the configuration value, so it may differ from `metricGroup.id`. For example, passing
     * MetricGroup.SEARCH returns whatever the value keyed "minervaSearchMetricGroupId" currently
     * holds. A group absent from the map raises NoSuchElementException rather than falling back to
     * the enum's id.
     */
    fun getMetricGroupId(metricGroup: MinervaEventData.MetricGroup): String {
        return mMinervaGroupConfigurationPairing.getValue(metricGroup).value
    }

    /**
     * Returns the schema id to report under, chosen by build mode on every call, with no caching.
     * For SEARCH_SIMPLE_METRIC, a debug configuration yields the value keyed
     * "minervaSearchSimpleMetricDevSchemaId", and any other configuration yields
     * "minervaSearchSimpleMetricProdSchemaId". A schema with no map entry throws
     * NoSuchElementException from `getValue`. That happens in either branch, because both branches
     * do the same lookup.
     */
    fun getSchemaId(schema: MinervaEventData.MetricSchema): String {
        // The debug check is made inside the method instead of once at initialisation. If
        // Framework.isDebugConfigurationEnabled changes while the app runs, later calls switch
        // between dev and prod ids without any reset here.
        return if (Framework.isDebugConfigurationEnabled()) {
            // Debug configuration reads `second`, the value built from the schema's `devId` in the
            // map above.
            mMinervaSchemaConfigurationPairing.getValue(schema).second.value
        } else {
            // Non-debug configuration reads `first`, the value built from the schema's `prodId`.
            mMinervaSchemaConfigurationPairing.getValue(schema).first.value
        }
    }

    /**
     * Getter with no backing field that returns `mArcusConfig.value` on each access. Like the
     * other getters here, it reflects the configuration value at the moment it is read, so callers
     * holding on to the string will not see later changes.
     */
    val arcusId: String
        get() = mArcusConfig.value
}
