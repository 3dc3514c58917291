/*
 * Lists the device's decoders through MediaCodecList, turns each supported MIME type into a
 * CodecProperty, and keeps separate video and audio lists in the object. Each list is built on the
 * first request and then reused, and callers can narrow it to one codec family by matching a
 * substring of the MIME type. Both query paths get their raw list from queryMediaCodecList, which
 * can add one extra raw decoder on a particular older device. They read the hardware flag from
 * isHardwareAccelerated, which falls back to name heuristics before API 29. The cached lists are
 * private and nothing here clears them, so they last as long as the process; getMemoryInfo is
 * separate and takes a fresh reading on every call.
 */
package com.amazon.avod.media.framework.platform.multiplayer

import android.app.ActivityManager
import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.Build
import com.amazon.avod.util.PlayerDLog
import java.util.Locale

object PlatformCapabilityUtils {
    private const val TAG = "PlatformCapabilityUtils"
    private const val INVALID_VALUE = -1
    private const val GOOGLE_RAW_DECODER = "OMX.google.raw.decoder"
    private const val MEDIATEK_RAW_DECODER = "OMX.MTK.AUDIO.DECODER.RAW"

    /**
     * Filled by getVideoCodecs only while empty, so if the query finds nothing (for example when
     * MediaCodecList throws), the next call queries again; audioCodecList below follows the same
     * rule.
     */
    private val videoCodecList = mutableListOf<CodecProperty>()
    private val audioCodecList = mutableListOf<CodecProperty>()

    /**
     * Not cached: each call allocates a new MemoryInfo and has ActivityManager fill it, so the
     * values reflect memory at call time.
     */
    fun getMemoryInfo(context: Context): ActivityManager.MemoryInfo {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo
    }

    fun getVideoCodecs(specificCodec: VideoCodec? = null): List<CodecProperty> {
        if (videoCodecList.isEmpty()) {
            videoCodecList.addAll(queryVideoCodecs())
        }
        
        // With no family, the cached list itself is returned; with a family, a new list is
        // filtered by MIME type, e.g. "video/avc" matches AVC and "video/av01" matches AV1.
        return if (specificCodec == null) {
            videoCodecList
        } else {
            when (specificCodec) {
                VideoCodec.AVC -> videoCodecList.filter { it.codecId.contains("avc", ignoreCase = true) }
                VideoCodec.HEVC -> videoCodecList.filter { it.codecId.contains("hevc", ignoreCase = true) }
                VideoCodec.AV1 -> videoCodecList.filter { it.codecId.contains("av01", ignoreCase = true) }
            }
        }
    }

    private fun queryVideoCodecs(): List<CodecProperty> {
        val codecInfoList = queryMediaCodecList()
        // Only decoders are kept, so isEncoder in every produced CodecProperty is false; the final
        // distinctBy keeps the first entry for each MIME type and codec name pair.
        return codecInfoList.filter { !it.isEncoder }
            .flatMap { mediaCodecInfo ->
                mediaCodecInfo.supportedTypes.mapNotNull { mimeType ->
                    val caps = try {
                        // Capabilities are read before the audio/video test, so a type whose
                        // lookup throws is logged and dropped even if it would have been excluded
                        // anyway.
                        mediaCodecInfo.getCapabilitiesForType(mimeType)
                    } catch (e: Exception) {
                        PlayerDLog.exceptionf(e, "Failed to get capabilities for codec $mimeType")
                        return@mapNotNull null
                    }
                    
                    // joinToString joins all of the codec's types, so a codec that lists any audio
                    // type is left out of the video list entirely, not just its audio types.
                    if (!mimeType.startsWith("wfd") && !mediaCodecInfo.supportedTypes.joinToString().contains("audio")) {
                        CodecProperty(
                            codecId = mimeType,
                            codecName = mediaCodecInfo.name,
                            isAudio = false,
                            isEncoder = mediaCodecInfo.isEncoder,
                            isSecure = caps.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback),
                            isHardwareAccelerated = isHardwareAccelerated(mediaCodecInfo),
                            maxSupportedInstances = caps.maxSupportedInstances
                        )
                    } else null
                }
            }
            .distinctBy { it.codecId to it.codecName }
    }

    fun getAudioCodecs(specificCodec: AudioCodec? = null): List<CodecProperty> {
        if (audioCodecList.isEmpty()) {
            audioCodecList.addAll(queryAudioCodecs())
        }
        
        return if (specificCodec == null) {
            audioCodecList
        } else {
            when (specificCodec) {
                AudioCodec.AAC -> audioCodecList.filter { it.codecId.contains("aac", ignoreCase = true) }
                // The "ac3" match also hits "audio/eac3" and "audio/eac3-joc", so an
                // "audio/eac3-joc" decoder appears under both DD and ATMO.
                AudioCodec.DD -> audioCodecList.filter { it.codecId.contains("ac3", ignoreCase = true) }
                AudioCodec.ATMO -> audioCodecList.filter { it.codecId.contains("eac3-joc", ignoreCase = true) }
            }
        }
    }

    private fun queryAudioCodecs(): List<CodecProperty> {
        val codecInfoList = queryMediaCodecList()
        return codecInfoList.filter { !it.isEncoder }
            .flatMap { mediaCodecInfo ->
                mediaCodecInfo.supportedTypes.mapNotNull { mimeType ->
                    val caps = try {
                        mediaCodecInfo.getCapabilitiesForType(mimeType)
                    } catch (e: Exception) {
                        PlayerDLog.exceptionf(e, "Failed to get capabilities for codec $mimeType")
                        return@mapNotNull null
                    }
                    
                    // This is the inverse of the video test: a codec with any audio type adds all
                    // of its types, including any non-audio ones, each marked isAudio.
                    if (mediaCodecInfo.supportedTypes.joinToString().contains("audio")) {
                        CodecProperty(
                            codecId = mimeType,
                            codecName = mediaCodecInfo.name,
                            isAudio = true,
                            isEncoder = mediaCodecInfo.isEncoder,
                            isSecure = caps.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback),
                            isHardwareAccelerated = isHardwareAccelerated(mediaCodecInfo),
                            maxSupportedInstances = caps.maxSupportedInstances
                        )
                    } else null
                }
            }
            .distinctBy { it.codecId to it.codecName }
    }

    private fun queryMediaCodecList(): Array<MediaCodecInfo> {
        val allCodecInfo: Array<MediaCodecInfo> = try {
            // On failure an empty array comes back, so both query methods yield empty lists and
            // the caches stay empty until the next request.
            MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos
        } catch (e: Exception) {
            PlayerDLog.exceptionf(e, "Failed to get all codec info")
            return emptyArray()
        }

        // Some pre-O R9 devices only expose the MediaTek raw decoder, so add the Google one when it can be created
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.DEVICE == "R9") {
            // The Google raw decoder is added only when it is missing and the raw decoder named by
            // MEDIATEK_RAW_DECODER is present.
            if (!allCodecInfo.any { codecInfo -> codecInfo.name == GOOGLE_RAW_DECODER }) {
                if (allCodecInfo.any { codecInfo -> codecInfo.name == MEDIATEK_RAW_DECODER }) {
                    try {
                        // The codec is created to get its MediaCodecInfo, and `+` returns a new
                        // array with that info appended; if creation throws, the original array is
                        // returned unchanged.
                        val mediaCodec = MediaCodec.createByCodecName(GOOGLE_RAW_DECODER)
                        allCodecInfo + mediaCodec.codecInfo
                    } catch (e: Exception) {
                        allCodecInfo
                    }
                } else allCodecInfo
            } else allCodecInfo
        } else allCodecInfo
    }

    @Deprecated(
        message = "Use getVideoCodecs() or getAudioCodecs() instead",
        replaceWith = ReplaceWith("if (isAudio) getAudioCodecs() else getVideoCodecs()")
    )
    /**
     * Delegates to the same cached lists, so results match the newer getters exactly.
     */
    fun getCodecInfo(isAudio: Boolean): List<CodecProperty> {
        return if (isAudio) getAudioCodecs() else getVideoCodecs()
    }

    private fun isSoftwareOnly(codecInfo: MediaCodecInfo): Boolean {
        // From API 29 the platform flag decides; below it, any codec with an audio type counts as
        // software-only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return codecInfo.isSoftwareOnly
        }

        if (isAudioCodec(codecInfo)) return true

        // Lowercasing with Locale.ENGLISH keeps the prefix tests independent of the device locale.
        val codecName = codecInfo.name.lowercase(Locale.ENGLISH)
        // Known hardware patterns are checked first, so they win over the software rules. For
        // example, "omx.qcom.video.decoder.avc" matches no rule except the "omx." prefix and gives
        // false, while any name that starts with neither "omx." nor "c2." gives true.
        return when {
            codecName.contains("omx.brcm.video", true) && codecName.contains("hw", true) -> false
            codecName.startsWith("omx.marvell.video.hw", true) -> false
            codecName.startsWith("omx.intel.hw_vd", true) -> false
            codecName.startsWith("omx.qcom") && codecName.endsWith("hw") -> false
            codecName.startsWith("c2.vda.arc") || codecName.startsWith("arc.") -> false
            codecName.startsWith("omx.google.") ||
            codecName.contains("ffmpeg") ||
            (codecName.startsWith("omx.sec.") && codecName.contains(".sw.")) ||
            codecName == "omx.qcom.video.decoder.hevcswvdec" ||
            codecName.startsWith("c2.android.") ||
            codecName.startsWith("c2.google.") ||
            codecName.startsWith("omx.sprd.soft.") ||
            codecName.startsWith("omx.avcodec.") ||
            codecName.startsWith("omx.pv") ||
            codecName.endsWith("sw", true) ||
            codecName.endsWith("sw.dec", true) ||
            codecName.contains("sw_vd", true) ||
            (!codecName.startsWith("omx.") && !codecName.startsWith("c2.")) -> true
            else -> false
        }
    }

    private fun isHardwareAccelerated(codecInfo: MediaCodecInfo): Boolean {
        // Below API 29 audio decoders always report false here, because isSoftwareOnly returns
        // true for them.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            codecInfo.isHardwareAccelerated
        } else {
            !isSoftwareOnly(codecInfo)
        }
    }

    private fun isAudioCodec(codecInfo: MediaCodecInfo): Boolean {
        // The same joined-string test the query methods use, so one audio type marks the whole
        // codec as audio.
        return codecInfo.supportedTypes.joinToString().contains("audio")
    }
}
