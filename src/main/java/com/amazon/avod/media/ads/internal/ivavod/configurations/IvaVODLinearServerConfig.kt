package com.amazon.avod.media.ads.internal.ivavod.configurations

import amazon.android.config.ConfigType
import amazon.android.config.ConfigurationValue
import amazon.android.config.ServerConfigBase

import com.amazon.avod.experiments.PlaybackWeblabs
import com.amazon.avod.experiments.WeblabTreatment
import com.amazon.avod.media.framework.config.MediaConfigBase
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.util.BetaConfigProvider

/**
 * Server configurations related to IVA-VOD
 */
object IvaVODLinearServerConfig : MediaConfigBase() {

    /* Ad Animation Duration (6000 MS) for VOD  */
    private const val AD_ANIMATION_DURATION_IN_MILLISECONDS = 6000L

    /* Default delay, to be introduced vefore sending the feedback toast, after a user-triggered action on VOD. */
    private const val FEEDBACK_TOAST_DELAY_IN_MILLISECONDS = 3000L

    /* Minimum Ad time elapsed, for an Ad-interaction event serveside, on VOD. */
    private const val MINIMUM_AD_TIME_TO_INTERACT_IN_MILLISECONDS = 7000L

    /* The treshold value for elapsed Ad time before reporting the PrematureAdEnd event serverside. */
    private const val PREMATURE_END_AD_TIME_IN_MILLISECONDS = 3000L

    // Baseline VOD IVA specific parameters below //
    /* The threshold timer for baseline timer pop on VOD *  */
    private const val IVA_BASELINE_AD_THRESHOLD_MS = 30000L

    /* The timer of start and end durations from click interaction on which
     the popup on baseline handled is scheduled compared to the longer timer */
    private const val IVA_BASELINE_SHOW_AD_LONG_DELAY_MS = 3000L

    /* The timer of start and end durations from click interaction on which
     the popup on baseline handled is scheduled compared to the shorter timer */
    private const val IVA_BASELINE_SHOW_AD_SHORT_DELAY_MS = 1500L

    /* The timer delay after which the baseline builtin toast on VOD is triggered
     to dismiss */
    private const val IVA_BASELINE_TOAST_TIMEOUT = 6000L

    /* The value to determine whether to fire PrematureAdEnd event on  a baseline
     VOD session based on time elapsed in milliseconds when the ad window ends */
    private const val IVA_BASELINE_PREMATURE_END_AD_TIME_IN_MS = 3000L

    /* The minimum of creative version supported for IVA experience. */
    private const val SUPPORTED_IVA_CREATIVE_VERSION = "1.0"

    /* The minimum of creative version supported for IVA baseline experience. */
    private const val SUPPORTED_IVA_BASELINE_CREATIVE_VERSION = "4"

    /* Default device type to send in SfX template calls */
    private const val DEFAULT_DEVICE_TYPE = "1P"

    /* The batch size of surface-x template */
    private const val SURFACE_X_TEMPLATE_FETCHER_DEFAULT_BATCH_SIZE = 5

    /* The cache size of surface-x template */
    private const val SURFACE_X_TEMPLATE_MANAGER_DEFAULT_CACHE_SIZE = 20

    /* Whether Surface X template fetching with a critical priority should be allowed */
    private const val ALLOW_SURFACE_X_TEMPLATE_FETCHING_WITH_CRITICAL_PRIORITY_DEFAULT_VALUE = true

    /**
     * Whether IVA is supported
     */
    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mIsIvaEnabled.value"))
    /**
     * Either the VOD or the linear weblab enables this, without regard to stream type. Where a
     * VideoSpecification is at hand, isIvaEnabledByVideoSpec gives the per-stream answer.
     */
    fun isIvaEnabled(): Boolean {
        return IvaServerConfigData.mIsIvaEnabled.value ||
                isIvaEnabledByWeblabOnVod() ||
                isIvaEnabledByWeblabOnLinear() ||
                isIvaEnabledInBeta()
    }

    /**
     * Whether IVA Native is supported
     */
    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mIsIvaNativeEnabled.value"))
    /**
     * Any one of four sources enables native. The TOS override config defaults to true, so in
     * practice that path is gated by test group membership.
     */
    fun isIvaNativeEnabled(): Boolean {
        return (IvaServerConfigData.mIsIvaNativeEnabled.value
                || isIvaNativeEnabledByWeblabOnVod()
                || isIvaNativeEnabledInBeta()
                || isIvaNativeTosOverrideEnabled())
    }

    /**
     * Whether IVA native baseline CX is supported
     */
    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mIsIvaNativeBaselineCXFeatureEnabled.value"))
    /**
     * Baseline CX has no TOS override path, only the server flag, its VOD weblab and the beta
     * build.
     */
    fun isIvaNativeBaselineCXEnabled(): Boolean {
        return (IvaServerConfigData.mIsIvaNativeBaselineCXFeatureEnabled.value ||
                isIvaNativeBaselineCXFeatureEnabledByWeblabOnVod() ||
                isIvaNativeBaselineCXFeatureEnabledInBeta())
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.ctaHandlerEndpoint.value"))
    /**
     * This is private and is used only by isCtaHandlerEndpointValid.
     */
    private fun getCTAHandlerEndpoint(): List<String> {
        // The list comes from the comma-separated ctaHandlerEndpoint config.
        return IvaServerConfigData.ctaHandlerEndpoint.value
    }

    /**
     * Checks if the current uriPath starts with one of the valid CTA endpoints
     */
    fun isCtaHandlerEndpointValid(uriPath: String): Boolean {
        // This is a prefix match, so with the default list "/cdp/v1/invokeCTA?x=1" passes, and so
        // does any path that starts with "/cdp/v1/getAvailableActions". An empty endpoint list
        // always gives false.
        return getCTAHandlerEndpoint().any { uriPath.startsWith(it) }
    }

    /**
     * Check if IVA feature is enabled based on the video specification
     */
    fun isIvaEnabledByVideoSpec(videoSpec: VideoSpecification): Boolean {
        // Live streams consult only the linear weblab and VOD only the VOD weblab. isIvaEnabled,
        // by contrast, accepts either weblab whatever the stream type.
        val isExperienceEnabledByVideoSpec = when (videoSpec.isLiveStream) {
            true -> isIvaEnabledByWeblabOnLinear()
            false -> isIvaEnabledByWeblabOnVod()
        }

        // The server flag and the beta path enable IVA for both live and VOD, whatever the weblab
        // says.
        return IvaServerConfigData.mIsIvaEnabled.value || isExperienceEnabledByVideoSpec || isIvaEnabledInBeta()
    }

    /**
     * Check if IVA Native feature is enabled based on the video specification
     */
    fun isIvaNativeEnabledByVideoSpec(videoSpec: VideoSpecification): Boolean {
        // IVA Native features are enabled only for VOD
        if (videoSpec.isLiveStream) {
            // Live always returns false here, even when mIsIvaNativeEnabled or the TOS override is
            // on. isIvaNativeEnabled does not make this check.
            return false
        }

        // This is the same chain as isIvaNativeEnabled, and the two need to stay in step so VOD
        // answers match.
        return (IvaServerConfigData.mIsIvaNativeEnabled.value
                || isIvaNativeEnabledByWeblabOnVod()
                || isIvaNativeEnabledInBeta()
                || isIvaNativeTosOverrideEnabled())
    }

    /**
     * Checks if IVA events should be reported to minerva or not
     */
    fun shouldReportToMinerva(): Boolean {
        // Defaults to false.
        return IvaServerConfigData.mReportIvaEventsToMinerva.value
    }

    /**
     * Checks if IVA events should be reported to aloysius or not
     */
    fun shouldReportToAloysius(): Boolean {
        // Defaults to false.
        return IvaServerConfigData.mReportIvaEventsToAloysius.value
    }

    /**
     * Get supported IVA creative version
     */
    fun supportedIVACreativeVersion(): String {
        // The value is returned as a String with no parsing; the default is "1.0".
        return IvaServerConfigData.mSupportedIvaCreativeVersion.value
    }
    /**
     * Get supported IVA creative version for baseline
     */
    fun supportedBaselineIVACreativeVersion(): String {
        // The default is "4", read from a separate key from supportedIVACreativeVersion.
        return IvaServerConfigData.supportedIvaBaselineCreativeVersion.value
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mIsIvaEnabledInBeta.value"))
    /**
     * Both the server flag and a beta build are required; either one alone gives false.
     */
    private fun isIvaEnabledInBeta(): Boolean {
        return IvaServerConfigData.mIsIvaEnabledInBeta.value &&
                BetaConfigProvider.getInstance().provideBetaConfig().isBeta
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mIsIvaNativeEnabledInBeta.value"))
    /**
     * Both the server flag and a beta build are required, the same as isIvaEnabledInBeta.
     */
    private fun isIvaNativeEnabledInBeta(): Boolean {
        return (IvaServerConfigData.mIsIvaNativeEnabledInBeta.value
                && BetaConfigProvider.getInstance().provideBetaConfig().isBeta)
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mIsIvaNativeBaselineCXFeatureEnabledInBeta.value"))
    /**
     * Both the server flag and a beta build are required.
     */
    private fun isIvaNativeBaselineCXFeatureEnabledInBeta(): Boolean {
        return (IvaServerConfigData.mIsIvaNativeBaselineCXFeatureEnabledInBeta.value
                && BetaConfigProvider.getInstance().provideBetaConfig().isBeta)
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mShouldEnableIvaWeblab.value"))
    private fun isIvaEnabledByWeblabOnVod(): Boolean {
        if (IvaServerConfigData.mShouldEnableIvaWeblab.value) {
            // The lookup may return null, in which case the safe-call comparison is false. This
            // weblab is read without calling trigger().
            val iva = PlaybackWeblabs.getPlaybackWeblabs()["INTERACTIVE_VIDEO_ADS_LAUNCH_ON_PRIME_VIDEO_779961"]
            if (iva?.currentTreatment == WeblabTreatment.T1) {
                return true
            }
        }
        return false
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mShouldEnableIvaWeblab.value"))
    private fun isIvaEnabledByWeblabOnLinear(): Boolean {
        if (IvaServerConfigData.mShouldEnableIvaWeblab.value) {
            // This is the linear counterpart of the VOD weblab and is gated by the same
            // mShouldEnableIvaWeblab flag, so that flag turns on both lookups together.
            val iva = PlaybackWeblabs.getPlaybackWeblabs()["INTERACTIVE_VIDEO_ADS_LAUNCH_ON_PRIME_VIDEO_786451"]
            if (iva?.currentTreatment == WeblabTreatment.T1) {
                return true
            }
        }
        return false
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mShouldEnableIvaNativeWeblab.value"))
    private fun isIvaNativeEnabledByWeblabOnVod(): Boolean {
        if (IvaServerConfigData.mShouldEnableIvaNativeWeblab.value) {
            val iva = PlaybackWeblabs.getPlaybackWeblabs()["INTERACTIVE_VIDEO_ADS_CREATIVE_FORMAT_SWITCH_FOR_PRS_V1_921089"]
            // Native on VOD passes only on treatment T4 of this weblab, not T1.
            if (iva?.currentTreatment == WeblabTreatment.T4) {
                return true
            }
        }
        return false
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mShouldEnableIvaNativeBaselineCXFeatureWeblab.value"))
    private fun isIvaNativeBaselineCXFeatureEnabledByWeblabOnVod(): Boolean {
        if (IvaServerConfigData.mShouldEnableIvaNativeBaselineCXFeatureWeblab.value) {
            // Baseline CX passes only on T1, and only while its own gate config is on.
            val iva = PlaybackWeblabs.getPlaybackWeblabs()["INTERACTIVE_VIDEO_ADS_1P_VOD_NATIVE_BASELINE_CX_1190276"]
            if (iva?.currentTreatment == WeblabTreatment.T1) {
                return true
            }
        }
        return false
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mShouldEnableIvaAIOnDecDeprecationWeblabConfig.value"))
    private fun shouldEnableIvaAIOnDecDeprecationWeblab() : Boolean {
        // This reads only the server gate; no weblab is consulted here.
        return IvaServerConfigData.mShouldEnableIvaAIOnDecDeprecationWeblabConfig.value
    }

    /**
     * Waiting time to be introduces before the initialization of IVA SDK configs
     */
    fun initializationDelayTime(): Long {
        // The value is in milliseconds, and 0 by default.
        return IvaServerConfigData.initializationDelayTime.value
    }

    /**
     * Treatment C keeps the AI on DEC handler. A null weblab from the lookup makes the comparison
     * false.
     */
    @Deprecated("To be used only when shouldEnableIvaAIOnDecDeprecationWeblab is true")
    private fun isIvaEnabledByAIOnDecHandlerTreatment(): Boolean {
        if (shouldEnableIvaAIOnDecDeprecationWeblab()){
            val iva = PlaybackWeblabs.getPlaybackWeblabs()["INTERACTIVE_VIDEO_ADS_AI_ON_DEC_DEPRECATION_883133"]
            if (iva?.currentTreatment == WeblabTreatment.C) {
                return true
            }
        }
        return false
    }

    /**
     * shouldEnableIvaAIOnDecDeprecationWeblab T1: Iva CTA handler and AI On DEC Evcant removal enabled
     */
    @Deprecated("To be used only when shouldEnableIvaAIOnDecDeprecationWeblab is true")
    private fun isIvaEnabledByBothAIOnDecAndIVACTAHandlerTreatment(): Boolean {
        if (shouldEnableIvaAIOnDecDeprecationWeblab()){
            val iva = PlaybackWeblabs.getPlaybackWeblabs()["INTERACTIVE_VIDEO_ADS_AI_ON_DEC_DEPRECATION_883133"]
            // Treatment T1 enables both the CTA handler and the AI on DEC handler.
            if (iva?.currentTreatment == WeblabTreatment.T1) {
                return true
            }
        }
        return false
    }

    /**
     * shouldEnableIvaAIOnDecDeprecationWeblab T2: Iva CTA handler enabled, AI On DEC Evcant removal not enabled
     */
    @Deprecated("To be used only when shouldEnableIvaAIOnDecDeprecationWeblab is true")
    private fun isIvaEnabledByIVACTAHandlerTreatment(): Boolean {
        if (shouldEnableIvaAIOnDecDeprecationWeblab()){
            val iva = PlaybackWeblabs.getPlaybackWeblabs()["INTERACTIVE_VIDEO_ADS_AI_ON_DEC_DEPRECATION_883133"]
            // Treatment T2 enables the CTA handler alone.
            if (iva?.currentTreatment == WeblabTreatment.T2) {
                return true
            }
        }
        return false
    }

    /**
     * Unlike isIvaEnabledByAIOnDecHandler, this is false when the deprecation gate config is off,
     * because both helpers then return false. With the gate on it is true for treatment T1 or T2,
     * so T1 enables both handlers and T2 enables only the CTA handler.
     */
    fun isIvaEnabledByCTAHandler(): Boolean {
        return (isIvaEnabledByBothAIOnDecAndIVACTAHandlerTreatment()
                || isIvaEnabledByIVACTAHandlerTreatment())
    }

    /**
     * When the deprecation gate config is off this returns true, so the AI on DEC handler stays
     * enabled by default. Once the gate is on, it is true only for treatments C and T1 of the
     * deprecation weblab; T2 and any other treatment, or a missing weblab, turn it off.
     */
    fun isIvaEnabledByAIOnDecHandler(): Boolean {
        if(!shouldEnableIvaAIOnDecDeprecationWeblab()) {
            return true
        }
        return (isIvaEnabledByAIOnDecHandlerTreatment()
                || isIvaEnabledByBothAIOnDecAndIVACTAHandlerTreatment())
    }

    /**
     * This replaces the ConfigurationValue with one under a different key, so later reads of
     * mIsIvaEnabled.value return this value; that is why the field is a var. isIvaEnabled still
     * ORs in the weblabs and beta, so passing false does not force it false.
     */
    fun setEnableIVAWebview(isIvaEnabled: Boolean) {
        IvaServerConfigData.mIsIvaEnabled = newBooleanConfigValue("iva_enableIVA_Test", isIvaEnabled)
    }

    /**
     * This replaces mIsIvaNativeEnabled in the same way. The weblab, beta and TOS override paths
     * can still make isIvaNativeEnabled true.
     */
    fun setEnableIVANative(isIvaEnabled: Boolean) {
        IvaServerConfigData.mIsIvaNativeEnabled = newBooleanConfigValue("iva_enableIVANative_Test", isIvaEnabled)
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mIvaVODAdAnimationDurationInMilliseconds.value"))
    fun getIvaAnimationWaitingTime(): Long {
        // Defaults to 6000 ms.
        return IvaServerConfigData.mIvaVODAdAnimationDurationInMilliseconds.value
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mIvaVODFeedbackToastDelayInMilliseconds.value"))
    fun getIvaFeedbackToastDelayInMilliseconds(): Long {
        // Defaults to 3000 ms.
        return IvaServerConfigData.mIvaVODFeedbackToastDelayInMilliseconds.value
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mIvaVODEventMinimumAdTimeToInteractInMilliseconds.value"))
    fun getMinimumAdTimeToInteractInMilliseconds(): Long {
        // Defaults to 7000 ms, which is longer than the 3000 ms premature-end default.
        return IvaServerConfigData.mIvaVODEventMinimumAdTimeToInteractInMilliseconds.value
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mIvaVODEventPrematureEndAdTimeInMilliseconds.value"))
    fun getPrematureEndAdTimeInMilliseconds(): Long {
        // Defaults to 3000 ms.
        return IvaServerConfigData.mIvaVODEventPrematureEndAdTimeInMilliseconds.value
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith =
            ReplaceWith("IvaServerConfigData.ivaVODBaselineShowAdLongDelayInMilliseconds.value"))
    fun getBaselineIvaShowAdLongDelayInMilliseconds(): Long {
        // Defaults to 3000 ms, twice the short delay of 1500 ms.
        return IvaServerConfigData.ivaVODBaselineShowAdLongDelayInMilliseconds.value
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith =
            ReplaceWith("IvaServerConfigData.ivaVODBaselineShowAdShortDelayInMilliseconds.value"))
    fun getBaselineIvaShowAdShortDelayInMilliseconds(): Long {
        // Defaults to 1500 ms.
        return IvaServerConfigData.ivaVODBaselineShowAdShortDelayInMilliseconds.value
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith =
            ReplaceWith("IvaServerConfigData.ivaVODBaselineAdThresholdInMilliseconds.value"))
    fun getBaselineIvaAdThresholdInMilliseconds(): Long {
        // Defaults to 30000 ms.
        return IvaServerConfigData.ivaVODBaselineAdThresholdInMilliseconds.value
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith =
            ReplaceWith("IvaServerConfigData.ivaVODBaselinePrematureAdEndInMs.value"))
    fun getBaselinePrematureEndAdTimeInMilliseconds(): Long {
        // Defaults to 3000 ms, kept under its own key apart from the non-baseline premature-end
        // value.
        return IvaServerConfigData.ivaVODBaselinePrematureAdEndInMs.value
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith =
            ReplaceWith("IvaServerConfigData.ivaVODBaselineToastTimeoutInMs.value"))
    fun getBaselineIvaToastTimeoutInMilliseconds(): Long {
        // Defaults to 6000 ms.
        return IvaServerConfigData.ivaVODBaselineToastTimeoutInMs.value
    }

    /** An IVA test launch built on NativeAds TOS Override framework */
    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mIsIvaNativeTosOverrideEnabled.value"))
    /**
     * The config defaults to true, so a customer must also be in the IVA_NATIVE_VOD_2024_BETA test
     * group.
     */
    private fun isIvaNativeTosOverrideEnabled(): Boolean {
        return IvaServerConfigData.mIsIvaNativeTosOverrideEnabled.value &&
                isCustomerInTestGroup(IvaNativeAdsBetaGroup.IVA_NATIVE_VOD_2024_BETA)
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.fallbackSosUrl.value"))
    fun fallbackSurfaceXOrchestrationServiceUrl(): String {
        // The default comes from fallbackSosUrl, unless the server overrides it.
        return IvaServerConfigData.fallbackSosUrl.value
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mIsSurfaceXIVAEnabled.value"))
    fun isSurfaceXIVAEnabled(): Boolean {
        // The server flag is checked first, so the weblab is consulted only when the flag is
        // false.
        return IvaServerConfigData.mIsSurfaceXIVAEnabled.value || isSurfaceXIVAEnabledByWebLab()
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mIsSurfaceXLiveIVAEnabled.value"))
    fun isSurfaceXLiveIVAEnabled(): Boolean {
        // Short-circuit order matters here: when the server flag is true, the live weblab is never
        // triggered.
        return IvaServerConfigData.mIsSurfaceXLiveIVAEnabled.value || isSurfaceXLiveIVAEnabledByWebLab()
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.surfaceXTemplateManagerCacheSize.value"))
    fun surfaceXTemplateManagerCacheSize(): Int {
        // Defaults to 20 templates.
        return IvaServerConfigData.surfaceXTemplateManagerCacheSize.value
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mShouldEnableSurfaceXIVAWeblab.value"))
    private fun isSurfaceXIVAEnabledByWebLab(): Boolean {
        if (IvaServerConfigData.mShouldEnableSurfaceXIVAWeblab.value) {
            // This weblab is read without trigger(), and only when mShouldEnableSurfaceXIVAWeblab
            // is on.
            val surfaceXIva = PlaybackWeblabs.getPlaybackWeblabs()["PV_ADS_SURFACE_X_1P_IVA_LAUNCH_1209681"]
            if (surfaceXIva?.currentTreatment == WeblabTreatment.T1) {
                return true
            }
        }
        return false
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mIsLBAVODEnabled.value"))
    fun isLBAVODEnabled(): Boolean {
        // The server flag comes first, so the LBA weblab is triggered only when mIsLBAVODEnabled
        // is false.
        return IvaServerConfigData.mIsLBAVODEnabled.value || isLBAVODEnabledByWebLab()
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mShouldEnableLBALaunchWeblab.value"))
    private fun isSurfaceXLiveIVAEnabledByWebLab(): Boolean {
        if (IvaServerConfigData.mShouldEnableSurfaceXLiveIVAWeblab.value) {
            val sfx = PlaybackWeblabs.getPlaybackWeblabs()["PV_ADS_SURFACE_X_1P_LIVE_IVA_LAUNCH_1260605"]
            // trigger() runs only when the gate config is on and the weblab lookup is non-null,
            // and it runs before the treatment is read. If mIsSurfaceXLiveIVAEnabled is true, the
            // caller short-circuits and this is never reached, so nothing is triggered.
            if (sfx?.also { it.trigger() }?.currentTreatment == WeblabTreatment.T1) {
                return true
            }
        }
        return false
    }

    @Deprecated("Move to IvaServerConfigData",
            replaceWith = ReplaceWith("IvaServerConfigData.mShouldEnableLBALaunchWeblab.value"))
    private fun isLBAVODEnabledByWebLab(): Boolean {
        if (IvaServerConfigData.mShouldEnableLBALaunchWeblab.value) {
            val lba = PlaybackWeblabs.getPlaybackWeblabs()["PV_ADS_LBA_LAUNCH_1329278"]
            // The weblab is triggered before its treatment is read, and only when
            // mShouldEnableLBALaunchWeblab is on. When mIsLBAVODEnabled is true the caller never
            // gets here.
            if (lba?.also { it.trigger() }?.currentTreatment == WeblabTreatment.T1) {
                return true
            }
        }
        return false
    }

    /**
     * Determines when the sfx template manager should try and fetch templates in batches.
     */
    fun surfaceXTemplateFetcherBatchSize() = IvaServerConfigData.surfaceXTemplateFetcherBatchSize.value

    /**
     * Determines whether the sfx template fetcher should allow templates requests with a
     * critical priority to be fetched first.
     */
    @SuppressWarnings("TooGenericExceptionCaught")
    fun shouldAllowSurfaceXTemplateFetchingWithCriticalPriority() =
            IvaServerConfigData.allowSurfaceXTemplateFetchingWithCriticalPriority.value

    /**
     * Determines when the sfx client should request for localized IX template creative
     */
    fun shouldRequestForSfxLocalizedTemplates(): Boolean {
        // If the server config is true, this returns before the weblab is looked up, so the weblab
        // is not triggered in that case.
        if (IvaServerConfigData.shouldRequestForSfxLocalizedTemplates.value) return true

        val surfaceXIva = PlaybackWeblabs.getPlaybackWeblabs()["PV_ADS_SURFACE_X_1P_VOD_IX_1316706"]
        // No gate config applies here. Whenever the server config is false, the weblab is
        // triggered if present and passes only on T1.
        if (surfaceXIva?.also { it.trigger() }?.currentTreatment == WeblabTreatment.T1) {
            return true
        }
        return false
    }

    /**
     * The device type to be used in sfx template call
     */
    fun getSfxDeviceType(): String {
        // Defaults to "1P".
        return IvaServerConfigData.mSfxDeviceType.value
    }

    /**
     * Flag to determine if there is a pre-fetched template that we may fallback to.
     */
    fun shouldUseFallbackTemplate(): Boolean {
        // Defaults to false.
        return IvaServerConfigData.shouldUseSfxFallback.value
    }

    /**
     * Returns the list of locales that are eligible for fallback SfX template
     */
    fun getSfxEnglishFallbackAllowlistedLocales(): List<String> {
        // The default list is "en_US" and "en_GB".
        return IvaServerConfigData.fallbackAllowListedLocales.value
    }

    fun shouldUseDefaultR53Url(): Boolean{
        // Defaults to true.
        return IvaServerConfigData.shouldUseDefaultR53UrlForSurfaceX.value
    }


    /**
     * Every key here carries the iva_ prefix. Each getter reads .value on every call, so a new
     * server value shows up on the next call without any caching in this class.
     */
    object IvaServerConfigData : ServerConfigBase() {

        /**
         * This is a var so setEnableIVAWebview can swap in a replacement value.
         */
        var mIsIvaEnabled = newBooleanConfigValue(
                "iva_isIvaEnabled", false, ConfigType.SERVER
        )
        /**
         * This only takes effect on beta builds, as checked in isIvaEnabledInBeta.
         */
        val mIsIvaEnabledInBeta = newBooleanConfigValue("iva_isIvaEnabledInBeta", false, ConfigType.SERVER)
        /**
         * This one flag gates both the VOD and the linear IVA weblab lookups.
         */
        val mShouldEnableIvaWeblab =
                newBooleanConfigValue("iva_shouldEnableIvaWeblab", false, ConfigType.SERVER)
        /**
         * When false, isIvaEnabledByAIOnDecHandler returns true and isIvaEnabledByCTAHandler
         * returns false.
         */
        val mShouldEnableIvaAIOnDecDeprecationWeblabConfig =
            newBooleanConfigValue("iva_shouldEnableIvaAIOnDecDeprecationWeblab", false, ConfigType.SERVER)

        val mReportIvaEventsToMinerva = newBooleanConfigValue(
                "iva_reportIvaEventsToMinerva", false, ConfigType.SERVER)

        val mReportIvaEventsToAloysius = newBooleanConfigValue(
                "iva_reportIvaEventsToAloysius", false, ConfigType.SERVER)

        /**
         * This defaults to "1.0", while the baseline default is "4"; the two are separate keys and
         * differ in format.
         */
        val mSupportedIvaCreativeVersion = newStringConfigValue(
                "iva_supported_creative_version", SUPPORTED_IVA_CREATIVE_VERSION
        )

        val supportedIvaBaselineCreativeVersion = newStringConfigValue(
                "iva_baseline_supported_creative_version", SUPPORTED_IVA_BASELINE_CREATIVE_VERSION
        )

        /**
         * The default string is split on "," into two entries, "/cdp/v1/invokeCTA" and
         * "/cdp/v1/getAvailableActions".
         */
        val ctaHandlerEndpoint = newStringListConfigValue(
                "iva_ctaHandler_endpoint",
                "/cdp/v1/invokeCTA,/cdp/v1/getAvailableActions",
                ","
        )

        /**
         * The default of 0 means SDK config initialization is not delayed.
         */
        val initializationDelayTime = newLongConfigValue(
            "iva_initialization_delay_time",
            0L,
            ConfigType.SERVER
        )

        /**
         * This is a var, typed explicitly, so setEnableIVANative can replace it.
         */
        var mIsIvaNativeEnabled: ConfigurationValue<Boolean> = newBooleanConfigValue(
                "iva_isIvaNativeFeatureEnabled", false, ConfigType.SERVER
        )
        val mIsIvaNativeEnabledInBeta = newBooleanConfigValue("iva_isIvaNativeEnabledInBeta", false, ConfigType.SERVER)
        val mShouldEnableIvaNativeWeblab =
                newBooleanConfigValue("iva_shouldEnableIvaNativeWeblab", false, ConfigType.SERVER)
        /**
         * This default is true, unlike the other enable flags, which leaves test group membership
         * as the deciding check.
         */
        val mIsIvaNativeTosOverrideEnabled = newBooleanConfigValue(
                "iva_isIvaNativeTosOverrideEnabled",
                true,
                ConfigType.SERVER
        )
        val mIsIvaNativeBaselineCXFeatureEnabled = newBooleanConfigValue(
            "iva_isIvaNativeBaselineCXFeatureEnabled", false, ConfigType.SERVER
        )
        val mIsIvaNativeBaselineCXFeatureEnabledInBeta = newBooleanConfigValue(
            "iva_isIvaNativeBaselineCXFeatureEnabledInBeta", false, ConfigType.SERVER
        )
        val mShouldEnableIvaNativeBaselineCXFeatureWeblab = newBooleanConfigValue(
            "iva_shouldEnableIvaNativeBaselineCXFeatureWeblab", false, ConfigType.SERVER
        )

        /*
            The duration for playing the ad animation, on VOD setting.
         */
        val mIvaVODAdAnimationDurationInMilliseconds = newLongConfigValue(
                "iva_VODAdAnimationDurationInMilliseconds",
                AD_ANIMATION_DURATION_IN_MILLISECONDS,
                ConfigType.SERVER
        )

        /*
            Default delay, to be introduced before sending the feedback toast, after a user-triggered action.
         */
        val mIvaVODFeedbackToastDelayInMilliseconds = newLongConfigValue(
                "iva_VODFeedbackToastDelayInMilliseconds",
                FEEDBACK_TOAST_DELAY_IN_MILLISECONDS,
                ConfigType.SERVER
        )

        /*
            Ad-interaction events like ADInteractionSucceeded can be reported if the the user has interacted
            with the ad after the ad session has progressed atleast these many milliseconds.
            Flag to support IVA config in VOD
         */
        val mIvaVODEventMinimumAdTimeToInteractInMilliseconds = newLongConfigValue(
                "iva_VODEventMinimumAdTimeToInteractInMilliseconds",
                MINIMUM_AD_TIME_TO_INTERACT_IN_MILLISECONDS,
                ConfigType.SERVER
        )

        /*
            This is used to decide whether the PrematureAdEnd event will be fired when the click event is fired.
         */
        val mIvaVODEventPrematureEndAdTimeInMilliseconds = newLongConfigValue(
                "iva_VODEventPrematureEndAdTimeInMilliseconds",
                PREMATURE_END_AD_TIME_IN_MILLISECONDS,
                ConfigType.SERVER
        )

        /*
            The longer delay for showing the baseline ad popup on VOD.
         */
        val ivaVODBaselineShowAdLongDelayInMilliseconds = newLongConfigValue(
                "iva_VODBaselineShowAdDelayLongInMilliseconds",
                IVA_BASELINE_SHOW_AD_LONG_DELAY_MS,
                ConfigType.SERVER
        )

        /*
            The shorter delay for showing the baseline ad popup on VOD.
         */
        val ivaVODBaselineShowAdShortDelayInMilliseconds = newLongConfigValue(
                "iva_VODBaselineShowAdDelayShortInMilliseconds",
                IVA_BASELINE_SHOW_AD_SHORT_DELAY_MS,
                ConfigType.SERVER
        )

        /*
          The threshold timer for the baseline ad on VOD.
         */
        val ivaVODBaselineAdThresholdInMilliseconds = newLongConfigValue(
            "iva_VODBaselineAdThresholdInMilliseconds",
            IVA_BASELINE_AD_THRESHOLD_MS,
            ConfigType.SERVER
        )

        /*
            This is used to decide whether the PrematureAdEnd event will be fired on a baseline VOD session.
         */
        val ivaVODBaselinePrematureAdEndInMs = newLongConfigValue(
            "iva_VODBaselinePrematureEndAdTimeInMilliseconds",
            IVA_BASELINE_PREMATURE_END_AD_TIME_IN_MS,
            ConfigType.SERVER
        )

        /*
            The delay after which the baseline toast on VOD is dismissed.
         */
        val ivaVODBaselineToastTimeoutInMs = newLongConfigValue(
            "iva_VODBaselineToastTimeoutInMilliseconds",
            IVA_BASELINE_TOAST_TIMEOUT,
            ConfigType.SERVER
        )

        /**
         * Fallback url to be used to fetch surface-x template.
         */
        val fallbackSosUrl = newStringConfigValue(
                "iva_surfaceX_orchestration_service_fallback_url",
                "https://orchestration.example/v1/getSurfaceTemplates",
                ConfigType.SERVER
        )

        /**
         * Determines whether NSE should be enabled for VOD titles based on surface-x templates only.
         */
        val mIsSurfaceXIVAEnabled = newBooleanConfigValue(
                "iva_isSurfaceXIVAEnabled", false, ConfigType.SERVER
        )
        /**
         * Determines whether NSE(surface-x templates) should be call by WebLabs
         */
        val mShouldEnableSurfaceXIVAWeblab =
                newBooleanConfigValue("iva_shouldEnableSurfaceXIVAWeblab", false, ConfigType.SERVER)

        /**
         * Determines when the sfx client should request for localized IX template creative
         */
        val shouldRequestForSfxLocalizedTemplates =
                newBooleanConfigValue("iva_shouldRequestForSfxLocalizedTemplates", false, ConfigType.SERVER)

        /**
         * Determines whether NSE(surface-x templates) should be enabled for live titles.
         */
        val mIsSurfaceXLiveIVAEnabled = newBooleanConfigValue("iva_isSurfaceXLiveIVAEnabled", false, ConfigType.SERVER)

        /**
         * Determines whether NSE(surface-x templates) should be call by WebLabs
         */
        val mShouldEnableSurfaceXLiveIVAWeblab =
                newBooleanConfigValue("iva_shouldEnableSurfaceXLiveIVAWeblab", false, ConfigType.SERVER)

        /**
         * Determines whether Lobby Ad  NSE(surface-x templates) should be call by WebLabs
         */
        val mShouldEnableLBALaunchWeblab =
                newBooleanConfigValue("iva_shouldEnableLBALaunchWeblab", false, ConfigType.SERVER)

        /**
         * Determines whether NSE(surface-x templates) should be enabled for LBA on VOD.
         */
        val mIsLBAVODEnabled = newBooleanConfigValue("iva_isLBAVODEnabled", false, ConfigType.SERVER)

        /**
         * The cache size of surface-x templates.
         */
        val surfaceXTemplateManagerCacheSize = newIntConfigValue(
                "iva_SurfaceXTemplateManagerCacheSize",
                SURFACE_X_TEMPLATE_MANAGER_DEFAULT_CACHE_SIZE,
                ConfigType.SERVER
        )

        /**
         * Determines when the sfx template manager should try and fetch templates in batches.
         */
        val surfaceXTemplateFetcherBatchSize = newIntConfigValue(
                "iva_SurfaceXTemplateFetcherBatchSize",
                SURFACE_X_TEMPLATE_FETCHER_DEFAULT_BATCH_SIZE,
                ConfigType.SERVER
        )

        /**
         * Determines whether the sfx template fetcher should allow templates requests with a
         * critical priority to be fetched first.
         */
        val allowSurfaceXTemplateFetchingWithCriticalPriority = newBooleanConfigValue(
                "iva_AllowSurfaceXTemplateFetchingWithCriticalPriority",
                ALLOW_SURFACE_X_TEMPLATE_FETCHING_WITH_CRITICAL_PRIORITY_DEFAULT_VALUE,
                ConfigType.SERVER
        )

        /**
         * DeviceType value used in SfX call
         * Default - 1P
         */
        val mSfxDeviceType = newStringConfigValue(
                "iva_sfxDeviceType",
                DEFAULT_DEVICE_TYPE,
                ConfigType.SERVER
        )

        /**
         * Config value to allowlist the templates that we have prefetched in CMS
         */
        val shouldUseSfxFallback =
                newBooleanConfigValue("iva_sfxShouldUseFallbackTemplate", false, ConfigType.SERVER)

        /**
         * The default is split on "," into two locales, "en_US" and "en_GB".
         */
        val fallbackAllowListedLocales = newStringListConfigValue(
            "iva_surfacexFallbackAllowListedLocales",
            "en_US,en_GB",
            ","
        )

        /**
         * This defaults to true, so the R53 URL is used unless the server turns it off.
         */
        val shouldUseDefaultR53UrlForSurfaceX =
                newBooleanConfigValue("iva_shouldUseSurfacexR53Url", true, ConfigType.SERVER)
    }
}
