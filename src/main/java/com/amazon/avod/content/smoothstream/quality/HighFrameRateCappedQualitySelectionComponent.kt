/*
 * Caps the video quality level picked for high-frame-rate content, per codec (H264 or H265), first
 * by a bitrate cap and then by a resolution band, where each step may only lower the level. The
 * caps come from the quality holder at construction and are read again in update(), which the
 * holder can call once initialize has registered this component as its listener. initialize must
 * run before selectQuality, because it sets the session context that selectQuality reads. It also
 * hands the manifest's video bitrate and resolution pairs to the holder. selectQuality returns the
 * current level unchanged for non-video streams, for manifests that are not high frame rate, and
 * when capping is turned off for the stream's live or non-live kind.
 */
package com.amazon.avod.content.smoothstream.quality

import com.amazon.avod.content.ContentSessionContext
import com.amazon.avod.content.smoothstream.manifest.QualityLevel
import com.amazon.avod.content.smoothstream.manifest.StreamIndex
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel
import com.amazon.avod.media.VideoResolution
import com.amazon.avod.media.VideoStreamType.H264
import com.amazon.avod.media.VideoStreamType.H265
import com.amazon.avod.util.PlayerDLog

/**
 * It caps VideoQualityLevel for High Frame Rate (HFR) content either based on Static or Dynamic HashMaps.
 */

class HighFrameRateCappedQualitySelectionComponent(
        private val qualityHolder: HighFrameRateQualityHolderInterface
) : StreamingBitrateSelectionComponent, QualityCappingUpdateListener {
    /**
     * A null bitrate cap or an UNKNOWN resolution band means that kind of cap is skipped for that
     * codec.
     */
    private var avcDeviceBitrateCap: Int? = qualityHolder.getBitrateCap(H264.fourCC)
    private var avcDeviceResolutionCap: VideoResolution.ResolutionBand = getResolutionCap(H264.fourCC)
    private var hevcDeviceBitrateCap: Int? = qualityHolder.getBitrateCap(H265.fourCC)
    private var hevcDeviceResolutionCap: VideoResolution.ResolutionBand = getResolutionCap(H265.fourCC)
    /**
     * Set only in initialize; calling selectQuality before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contentSessionContext: ContentSessionContext

    init {
        PlayerDLog.logf("HFRQualityCap AVC maxBitrate $avcDeviceBitrateCap maxResolution $avcDeviceResolutionCap")
        PlayerDLog.logf("HFRQualityCap HEVC maxBitrate $hevcDeviceBitrateCap maxResolution $hevcDeviceResolutionCap")
    }

    override fun initialize(context: ContentSessionContext) {
        contentSessionContext = context
        // The list is cleared before this registers, so repeated initialize calls start from a
        // fresh registration instead of adding to earlier ones.
        qualityHolder.clearBitrateCappingUpdateListenersList()
        qualityHolder.registerBitrateCappingUpdateListener(this)
        // Registration happens before this early return, so caps can still be refreshed without a
        // video stream, but the mapping below is then left as it was.
        val videoStreamIndex: StreamIndex = contentSessionContext.manifest.videoStream ?: return
        val qualityLevels = videoStreamIndex.getSortedQualityLevels(videoStreamIndex.index)
        // The mapping is rebuilt from this manifest's video levels only; levels that are not
        // VideoQualityLevel are skipped.
        qualityHolder.clearBitrateResolutionMapping()

        qualityLevels!!.forEach {
            if(it is VideoQualityLevel) {
                qualityHolder.addBitrateResolutionMapping(it.bitrate, it.maxWidth, it.maxHeight, it.fourCC)
            }
        }
    }

    override fun selectQuality(state: StreamingBitrateSelectionState, currentQualityLevel: QualityLevel): QualityLevel {

        val videoStreamIndex: StreamIndex? = contentSessionContext.manifest.videoStream
        if (!state.stream.isVideo ||
                videoStreamIndex == null ||
                !qualityHolder.isHighFrameRate(videoStreamIndex.maxFrameRate)) {
            return currentQualityLevel
        }

        // Live and non-live streams have separate switches; for example, a live stream with
        // shouldApplyHFRCappingLive false keeps its current level.
        if ((contentSessionContext.specification.isLiveStream && !qualityHolder.shouldApplyHFRCappingLive) ||
                (!contentSessionContext.specification.isLiveStream && !qualityHolder.shouldApplyHFRCappingNonLive)) {
            return currentQualityLevel
        }
        val videoStreamIndexInManifest: StreamIndex = state.stream
        val qualityLevels = videoStreamIndexInManifest.getSortedQualityLevels(videoStreamIndexInManifest.index)
        // The bitrate-capped result is passed to the resolution cap. With a current level of 8000
        // and a bitrate pick of 6000, a resolution pick of 4500 gives 4500, while a pick of 7000
        // leaves 6000.
        return tryResolutionCap(qualityLevels!!, tryBitrateCap(qualityLevels, currentQualityLevel))
    }

    private fun tryBitrateCap(qualityLevels: Array<QualityLevel>, currentQualityLevel: QualityLevel): QualityLevel {
        // Any other codec gives null, so no bitrate cap applies.
        val bitrateCap = when (currentQualityLevel.fourCC) {
            H264.fourCC -> avcDeviceBitrateCap
            H265.fourCC -> hevcDeviceBitrateCap
            else -> null
        }

        if (bitrateCap != null) {
            val cappedQualityLevel: QualityLevel? = bitrateCappingKernel(bitrateCap, qualityLevels)

            // The strict comparison means the cap can only lower the bitrate, never raise it.
            if (cappedQualityLevel != null &&
                    cappedQualityLevel.bitrate < currentQualityLevel.bitrate) {
                PlayerDLog.devf("HFRQualityCap Heuristics $currentQualityLevel BitrateCap $cappedQualityLevel")
                return cappedQualityLevel
            }

        }
        return currentQualityLevel
    }

    /**
     * Returns the last VideoQualityLevel in array order whose bitrate is at or under the cap, or
     * null if none fits; for example, 2000, 4000 and 6000 with a cap of 5000 give 4000.
     */
    private fun bitrateCappingKernel(deviceBitrateCap: Int, qualityLevels: Array<QualityLevel>): QualityLevel? {
        var result: QualityLevel? = null
        qualityLevels.forEach {
            if(it is VideoQualityLevel && it.bitrate <= deviceBitrateCap) {
                result = it
            }
        }
        return result
    }

    private fun tryResolutionCap(qualityLevels: Array<QualityLevel>, currentQualityLevel: QualityLevel): QualityLevel {
        // Codecs other than H264 and H265 map to UNKNOWN, which skips resolution capping.
        val resolutionCap = when (currentQualityLevel.fourCC) {
            H264.fourCC -> avcDeviceResolutionCap
            H265.fourCC -> hevcDeviceResolutionCap
            else -> VideoResolution.ResolutionBand.UNKNOWN
        }
        if (resolutionCap != VideoResolution.ResolutionBand.UNKNOWN) {
            val cappedQualityLevel: QualityLevel? = resolutionCappingKernel(resolutionCap, qualityLevels)
            // The check compares bitrate, not resolution, so a level that fits the band is used
            // only if it also lowers the bitrate.
            if (cappedQualityLevel != null && cappedQualityLevel.bitrate < currentQualityLevel.bitrate) {
                PlayerDLog.devf("HFRQualityCap Heuristics $currentQualityLevel ResolutionCap $cappedQualityLevel")
                return cappedQualityLevel
            }
        }

        return currentQualityLevel
    }

    /**
     * Same scan as the bitrate kernel: keeps the last VideoQualityLevel whose max width and height
     * the band does not exceed, or null.
     */
    private fun resolutionCappingKernel(deviceResolutionCap: VideoResolution.ResolutionBand, qualityLevels: Array<QualityLevel>): QualityLevel? {
        var result: QualityLevel? = null
        qualityLevels.forEach {
            if(it is VideoQualityLevel && deviceResolutionCap.doesNotExceed(it.maxWidth, it.maxHeight)) {
                result = it
                }
            }
        return result
    }

    /**
     * Replaces all four caps so the next selectQuality call uses them; the level already in use is
     * not re-evaluated here.
     */
    override fun update() {
        avcDeviceBitrateCap = qualityHolder.getBitrateCap(H264.fourCC)
        avcDeviceResolutionCap = getResolutionCap(H264.fourCC)
        hevcDeviceBitrateCap = qualityHolder.getBitrateCap(H265.fourCC)
        hevcDeviceResolutionCap = getResolutionCap(H265.fourCC)
        PlayerDLog.logf("Modified HFRQualityCap AVC maxBitrate $avcDeviceBitrateCap maxResolution $avcDeviceResolutionCap")
        PlayerDLog.logf("Modified HFRQualityCap HEVC maxBitrate $hevcDeviceBitrateCap maxResolution $hevcDeviceResolutionCap")
    }

    /**
     * Shared by the field initializers and update, so both paths follow the same
     * static-versus-dynamic rule.
     */
    private fun getResolutionCap(fourCC: String): VideoResolution.ResolutionBand {
        val staticResolutionCap: VideoResolution.ResolutionBand = qualityHolder.getStaticResolutionCap(fourCC)
        val dynamicResolutionCap: VideoResolution.ResolutionBand = qualityHolder.getDynamicResolutionCap(fourCC)
        // The dynamic cap is used only when it is enabled and the static band's minimum width and
        // height reach it, so it is at or below the static cap. Otherwise the static cap applies.
        if (qualityHolder.shouldApplyDynamicQualityCap
                && dynamicResolutionCap.satisfiesOrExceeds(staticResolutionCap.minWidth, staticResolutionCap.minHeight))
            return dynamicResolutionCap
        return staticResolutionCap
    }
}
