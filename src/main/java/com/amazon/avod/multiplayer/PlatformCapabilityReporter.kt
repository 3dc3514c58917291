package com.amazon.avod.multiplayer

import com.amazon.avod.drm.BaseDrmSystem
import com.amazon.avod.media.framework.platform.multiplayer.CodecProperty
import com.amazon.avod.media.framework.platform.multiplayer.MultiPlayerConfig
import com.amazon.avod.media.framework.platform.multiplayer.PlatformCapabilityUtils
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetadataEvent
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetadataReporter
import com.google.common.collect.ImmutableMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Reports playback platform related capabilities.
 * This reporter will report all of the following data
 *
 * Video Component Capabilities:
 * the number of instances supported per video codec, keyed by codec name,
 * hardware/software and secure/nonSecure, for example
 *
 *         H264_hardware_secure     : 2
 *         H265_software_nonSecure  : 4
 *     ....
 *
 *  list of video codecs reported we allow now are hevc, h264 and av1 refer function getVideoCodecName,
 *  any other codec is reported as unknown
 *
 * The platform reporter also reports Drm Capability
 *
 * Drm Capability:
 *
 *         maxDrmSession   : 2
 *
 *      will report max number of simultaneous session drm license call it can support
 *
 */
class PlatformCapabilityReporter(
        private val aloysiusCustomMetadataReporter: AloysiusCustomMetadataReporter,
        private val drmSystem: BaseDrmSystem,
        private val shouldReportPlatformCapabilities: Boolean = MultiPlayerConfig.shouldReportPlatformCapabilities()) {

    /**
     * This function creates a coroutine job thats launched
     * in the IO thread and will report component and drm
     * capabilities of the platform
     */
    fun reportCapabilities() {
        // When reporting is off, no coroutine is launched and nothing is sent.
        if (!shouldReportPlatformCapabilities) return

        // launching this on the IO dispatcher
        CoroutineScope(Dispatchers.IO).launch {
            // Both helpers write into this one map, so a later write under an existing key
            // replaces the earlier value.
            val metaDataBuilder = mutableMapOf<String, String>()

            reportVideoCodecCapabilities(metaDataBuilder)
            reportDrmCapabilities(metaDataBuilder)

            if (metaDataBuilder.isNotEmpty()) {
                // The event gets an immutable copy, so it does not share this mutable map.
                aloysiusCustomMetadataReporter.reportMetadata(AloysiusCustomMetadataEvent(ImmutableMap.copyOf(metaDataBuilder)))
            }
        }
    }

    private fun reportVideoCodecCapabilities(metaDataBuilder: MutableMap<String, String>) {
            // Codecs that map to the same key, such as two hardware secure H264 decoders,
            // overwrite each other, and only the last one's count is reported.
            for (codecProperty in PlatformCapabilityUtils.getCodecInfo(false)) {
                metaDataBuilder[getCodecReportingString(codecProperty)] = codecProperty.maxSupportedInstances.toString()
            }
    }

    private fun reportDrmCapabilities(metaDataBuilder: MutableMap<String, String>) {
        metaDataBuilder[DRM_REPORTING_STRING] = drmSystem.maxSessionCount.toString()
    }

    /**
     * Builds keys such as "H265_hardware_secure". A null hardware or secure flag counts as
     * software or nonSecure.
     */
    private fun getCodecReportingString(codecProperty: CodecProperty): String {
        return getVideoCodecName(codecProperty) + "_" +
                (if (codecProperty.isHardwareAccelerated == true) HARDWARE_CODEC else SOFTWARE_CODEC) + "_" +
                (if(codecProperty.isSecure == true) SECURE_CODEC else NON_SECURE_CODEC)
    }

    private fun getVideoCodecName(codecProperty: CodecProperty) : String {
        // Matching ignores case. For example, "c2.android.hevc.decoder" becomes "H265", and a name
        // matching none of the checks becomes "unknown".
        val codecName = codecProperty.codecName.lowercase()
        when {
            // The checks run in order and the first match wins, so a name holding both an H264 and
            // an H265 marker is reported as H264.
            codecName.contains("avc") || codecName.contains("h264") -> {
                return "H264"
            }
            codecName.contains("hevc") || codecName.contains("h265") -> {
                return "H265"
            }
            codecName.contains("av1") -> {
                return "AV01"
            }
            else -> return UNKNOWN_CODEC
        }
    }

    companion object {
        private const val SOFTWARE_CODEC = "software"
        private const val HARDWARE_CODEC = "hardware"
        private const val SECURE_CODEC = "secure"
        private const val NON_SECURE_CODEC = "nonSecure"
        private const val UNKNOWN_CODEC = "unknown"
        private const val DRM_REPORTING_STRING = "maxDrmSession"
    }
}
