/*
 * Wraps one interactive ad creative, forwarding its preload, start and end calls to an
 * IvaCreativeManagerProxy and reporting a VOD counter metric with the resulting status after each
 * call. Each of the three methods checks an ad id first; if it is null, only an error status is
 * reported and the proxy is not called. preloadCreative reads the VAST extension to set isSurfaceX
 * and, when the baseline flag is on, canRenderPAFWithNewBaselineCX. startCreative and endCreative
 * reuse both values to pick which metric to report, so preload should run first for them to
 * reflect the ad. Until then they keep their initial values.
 */
package com.amazon.avod.playback.session.iva

import com.amazon.avod.ads.parser.vast.IvaVastAdParameters
import com.amazon.avod.ads.parser.vast.IvaVastExtension
import com.amazon.avod.ads.parser.vast.iva.v4.IvaActionType
import com.amazon.avod.ads.parser.vast.iva.v4.IvaAdDisplayOverlay
import com.amazon.avod.ads.parser.vast.iva.v4.IvaInteractiveCreativeFramework
import com.amazon.avod.ads.parser.vast.iva.v4.IvaVastAdDisplayMetadata
import com.amazon.avod.media.ads.internal.iva.IvaCreativeManagerProxy
import com.amazon.avod.media.ads.internal.iva.IvaNativeCreativeStatus
import com.amazon.avod.media.ads.internal.ivavod.IvaAdsMetrics
import com.amazon.avod.media.ads.internal.ivavod.IvaReporter
import com.amazon.avod.media.ads.internal.ivavod.configurations.IvaVODLinearServerConfig
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.player.VideoType

/**
 * AdClipIVANativeManager forwards the Creative's preload, start and end calls to the IvaCreativeManagerProxy
 * for a single Native Creative, and reports the Creative's status metrics.
 * */
class AdClipIVANativeManager(private val adId: String?, private val ivaCreativeManagerProxy: IvaCreativeManagerProxy, private val ivaReporter: IvaReporter, private val isIvaNativeBaselineCXEnabled: Boolean, private var canRenderPAFWithNewBaselineCX: Boolean =  false) {

    /**
     * Set only in setIsSurfaceX, called from preloadCreative. Until then it is false, so start and
     * end report under the native metric.
     */
    private var isSurfaceX = false

    init {
        logFunctionStart("ctor")
    }
    /**
     * Function is used to log DevF statements.
     */
    private fun logFunctionStart(functionName: String) {
        PlayerDLog.devf("AdClipIVANativeManager.%s start:  nativeId=%s", functionName, adId)
    }

    /**
     * Any null link in the chain yields null, which is not SFX, so a missing creative file or
     * framework leaves isSurfaceX false.
     */
    private fun setIsSurfaceX(ivaVastExtension: IvaVastExtension?) {
        val ivaCreativeApiFramework: IvaInteractiveCreativeFramework? = ivaVastExtension
                ?.actionableAd
                ?.interactiveCreativeFile
                ?.creativeApiFramework
        isSurfaceX = ivaCreativeApiFramework == IvaInteractiveCreativeFramework.SFX
        PlayerDLog.devf("AdClipIVANativeManager: Setting isSurfaceX to %s for adId=%s", isSurfaceX, adId)
    }

    /**
     * Preload the Creative. It forwards the parameters to the IvaCreativeManagerProxy, which performs
     * the preloading work.
     */
    fun preloadCreative(
            adId: String?,
            ivaVastExtension: IvaVastExtension,
            adStartTimeInMilliseconds: Long,
            adDurationTimeInMilliseconds: Long
    ) {
        logFunctionStart("preloadCreative")
        setIsSurfaceX(ivaVastExtension)

        // Determine whether the intended Action can be rendered using the new baseline CX path
        // by examining the Ad Parameters + the feature flag value
        if (this.isIvaNativeBaselineCXEnabled) {
            val adDisplayMetadata: IvaVastAdParameters? = ivaVastExtension.actionableAd.adParameters
            val overlay: IvaAdDisplayOverlay? = adDisplayMetadata?.adDisplayMetadata?.overlay
           // Only a PAF overlay overwrites the field. With any other overlay it keeps its earlier
           // value, the constructor default or a prior preload's result.
           if (overlay == IvaAdDisplayOverlay.PAF){
               this.canRenderPAFWithNewBaselineCX = canRenderPAFWithNewBaselineCX(ivaVastExtension)
           }
        }

        // This is the method parameter, which shadows the constructor's adId; startCreative and
        // endCreative test the field instead, so the two can disagree.
        if (adId == null) {
            if (isSurfaceX) {
                PlayerDLog.logf("AdClipIVANativeManager: Sending SurfaceX Creative Status Metric")
                ivaReporter.reportSpecificCounterMetric(IvaAdsMetrics.IVA_SX_CREATIVE_STATUS, IvaNativeCreativeStatus.CREATIVE_PRELOADING_ERROR, VideoType.VOD)
            } else {
                PlayerDLog.logf("AdClipIVANativeManager: Sending Native Creative Status Metric")
                // The metric key is derived from canRenderPAFWithNewBaselineCX, so the same status
                // is counted under a different metric when the new baseline path applies.
                ivaReporter.reportSpecificCounterMetric(IvaAdsMetrics.IVA_NATIVE_CREATIVE_STATUS(canRenderPAFWithNewBaselineCX), IvaNativeCreativeStatus.CREATIVE_PRELOADING_ERROR, VideoType.VOD)
            }

            return
        }

        // The PRELOADING status is reported only after this call returns normally; if it throws,
        // no metric is sent.
        ivaCreativeManagerProxy.preloadCreative(
                adId,
                ivaVastExtension,
                adStartTimeInMilliseconds,
                adDurationTimeInMilliseconds
                )

        if (isSurfaceX) {
            PlayerDLog.logf("AdClipIVANativeManager: Sending SurfaceX Creative Status Metric")
            ivaReporter.reportSpecificCounterMetric(IvaAdsMetrics.IVA_SX_CREATIVE_STATUS, IvaNativeCreativeStatus.CREATIVE_PRELOADING, VideoType.VOD)
        } else {
            PlayerDLog.logf("AdClipIVANativeManager: Sending Native Creative Status Metric")
            ivaReporter.reportSpecificCounterMetric(IvaAdsMetrics.IVA_NATIVE_CREATIVE_STATUS(canRenderPAFWithNewBaselineCX), IvaNativeCreativeStatus.CREATIVE_PRELOADING, VideoType.VOD)
        }
    }

    /**
     * Start the Creative. It delegates the start of Ad Rendering to the IvaCreativeManagerProxy.
     */
    fun startCreative() {
        logFunctionStart("startCreative")
        // Here adId is the constructor field, not the value passed to preloadCreative.
        if (adId == null) {
            if (isSurfaceX) {
                PlayerDLog.logf("AdClipIVANativeManager: Sending SurfaceX Creative Status Metric")
                ivaReporter.reportSpecificCounterMetric(IvaAdsMetrics.IVA_SX_CREATIVE_STATUS, IvaNativeCreativeStatus.CREATIVE_START_ERROR, VideoType.VOD)
            } else {
                PlayerDLog.logf("AdClipIVANativeManager: Sending Native Creative Status Metric")
                ivaReporter.reportSpecificCounterMetric(IvaAdsMetrics.IVA_NATIVE_CREATIVE_STATUS(canRenderPAFWithNewBaselineCX), IvaNativeCreativeStatus.CREATIVE_START_ERROR, VideoType.VOD)
            }
            return
        }
        // Success is reported as soon as the proxy call returns, without any result from it.
        ivaCreativeManagerProxy.startCreative(adId)

        if (isSurfaceX) {
            PlayerDLog.logf("AdClipIVANativeManager: Sending SurfaceX Creative Status Metric")
            ivaReporter.reportSpecificCounterMetric(IvaAdsMetrics.IVA_SX_CREATIVE_STATUS, IvaNativeCreativeStatus.CREATIVE_START_SUCCESS, VideoType.VOD)
        } else {
            PlayerDLog.logf("AdClipIVANativeManager: Sending Native Creative Status Metric")
            ivaReporter.reportSpecificCounterMetric(IvaAdsMetrics.IVA_NATIVE_CREATIVE_STATUS(canRenderPAFWithNewBaselineCX), IvaNativeCreativeStatus.CREATIVE_START_SUCCESS, VideoType.VOD)
        }
    }

    /**
     * End the Creative. It delegates the cleanup of the Creative to the IvaCreativeManagerProxy.
     */
    fun endCreative() {
        logFunctionStart("endCreative")
        if (adId == null) {
            if (isSurfaceX) {
                PlayerDLog.logf("AdClipIVANativeManager: Sending SurfaceX Creative Status Metric")
                ivaReporter.reportSpecificCounterMetric(IvaAdsMetrics.IVA_SX_CREATIVE_STATUS, IvaNativeCreativeStatus.CREATIVE_ENDED_ERROR, VideoType.VOD)
            } else {
                PlayerDLog.logf("AdClipIVANativeManager: Sending Native Creative Status Metric")
                ivaReporter.reportSpecificCounterMetric(IvaAdsMetrics.IVA_NATIVE_CREATIVE_STATUS(canRenderPAFWithNewBaselineCX), IvaNativeCreativeStatus.CREATIVE_ENDED_ERROR, VideoType.VOD)
            }
            return
        }
        // The ENDED status below is reported only after the proxy call returns normally; if it
        // throws, no metric is sent.
        ivaCreativeManagerProxy.endCreative(adId, false)

        if (isSurfaceX) {
            PlayerDLog.logf("AdClipIVANativeManager: Sending SurfaceX Creative Status Metric")
            ivaReporter.reportSpecificCounterMetric(IvaAdsMetrics.IVA_SX_CREATIVE_STATUS, IvaNativeCreativeStatus.CREATIVE_ENDED, VideoType.VOD)
        } else {
            PlayerDLog.logf("AdClipIVANativeManager: Sending Native Creative Status Metric")
            ivaReporter.reportSpecificCounterMetric(IvaAdsMetrics.IVA_NATIVE_CREATIVE_STATUS(canRenderPAFWithNewBaselineCX), IvaNativeCreativeStatus.CREATIVE_ENDED, VideoType.VOD)
        }
    }

    /**
     * This function is used to check some specific criteria that indicate the new baseline CX is capable of
     * correctly rendering the intended Action.
     */
    private fun canRenderPAFWithNewBaselineCX(ivaVastExtension: IvaVastExtension): Boolean{
        val adDisplayMetadata: IvaVastAdParameters? = ivaVastExtension.actionableAd.adParameters
        val ivaVastAdDisplayMetadata: IvaVastAdDisplayMetadata? = adDisplayMetadata?.adDisplayMetadata

        // Read with a safe call before the null check, so cv is null whenever the display metadata
        // is null; the metadata check below runs first and logs that case.
        val cv = ivaVastAdDisplayMetadata?.creativeVersion
        if (ivaVastAdDisplayMetadata == null) {
            PlayerDLog.logf("IvaVodNativePlaybackFeature#isBaselineIvaNativeEnabled adParams are null")
            return false
        }
        if (cv == null) {
            PlayerDLog.logf("IvaVodNativePlaybackFeature#isBaselineIvaNativeEnabled cv is null")
            return false
        }
        // The creative version must equal the server-configured supported version exactly. Any
        // other version returns false without logging.
        if (cv != IvaVODLinearServerConfig.supportedBaselineIVACreativeVersion()){
            return false
        }

        // Only the first action is checked. Example: the first action is ADD_TO_CART with no
        // price, so the result is false even with a PAF overlay. Otherwise the result needs both a
        // PAF overlay and the baseline flag. adDisplayMetadata needs no safe call because
        // ivaVastAdDisplayMetadata, read from it, was checked non-null above.
        adDisplayMetadata.actions?.firstOrNull()?.actionType?.let{
            return if (it == IvaActionType.ADD_TO_CART && ivaVastAdDisplayMetadata.price == null){
                false
            }else{
                (ivaVastAdDisplayMetadata.overlay == IvaAdDisplayOverlay.PAF) && isIvaNativeBaselineCXEnabled
            }
        }
        // Reached when the action list is null or empty, or when the first action has no type.
        PlayerDLog.logf("IvaVodNativePlaybackFeature#isBaselineIvaNativeEnabled actions are null")
        return false
    }
}
