/*
 * Defines one server-tunable video cap for every combination of use (streaming, download,
 * caching), quality and codec. It adds caps by resolution band, audio caps and a few switches, all
 * created when the object is first used. A video cap lookup picks the entry for its use, quality
 * and codec, then lowers it to the cap of the band of the largest allowed resolution. A missing
 * default in any of the default maps makes getValue throw during that setup.
 */
package com.amazon.avod.media.playback.internal.config

import amazon.android.config.ConfigurationValue
import com.amazon.avod.media.MediaQuality
import com.amazon.avod.media.VideoResolution
import com.amazon.avod.media.VideoStreamType
import com.amazon.avod.media.framework.config.MediaConfigBase
import java.util.Locale

/**
 * Bit rate and resolution caps that follow from the media quality the user (or the cache) asks
 * for. Every cap is a server config value with the default given here; a cap of Int.MAX_VALUE
 * means no cap.
 */
object MediaQualityConfig : MediaConfigBase() {
    /**
     * As a cap, Int.MAX_VALUE allows every bit rate, and minOf with any real cap returns that cap.
     */
    private const val NO_CAP: Int = Int.MAX_VALUE

    /** Default video caps in bits per second, by quality, for H.264; the other codecs get 70 %. */
    private val DEFAULT_VIDEO_CAPS_BPS: Map<MediaQuality, Int> = mapOf(
        MediaQuality.LOWEST to 500_000,
        MediaQuality.LOW to 1_200_000,
        MediaQuality.MEDIUM to 2_500_000,
        MediaQuality.HIGH to 6_000_000,
        MediaQuality.HIGHEST to NO_CAP,
    )

    /** Default audio caps in bits per second, by quality. */
    private val DEFAULT_AUDIO_CAPS_BPS: Map<MediaQuality, Int> = mapOf(
        MediaQuality.LOWEST to 64_000,
        MediaQuality.LOW to 96_000,
        MediaQuality.MEDIUM to 128_000,
        MediaQuality.HIGH to NO_CAP,
        MediaQuality.HIGHEST to NO_CAP,
    )

    /** Default video caps in bits per second, by the band of the largest resolution allowed. */
    private val DEFAULT_RESOLUTION_BAND_CAPS_BPS: Map<VideoResolution.ResolutionBand, Int> = mapOf(
        VideoResolution.ResolutionBand.UNKNOWN to NO_CAP,
        VideoResolution.ResolutionBand.SUB_SD to 1_200_000,
        VideoResolution.ResolutionBand.SD to 2_500_000,
        VideoResolution.ResolutionBand.QHD to 4_000_000,
        VideoResolution.ResolutionBand.HD to 6_000_000,
        VideoResolution.ResolutionBand.HD_1080P to 10_000_000,
        VideoResolution.ResolutionBand.ULTRA_HD to NO_CAP,
    )

    /**
     * keyPart is inserted into the video cap key names, such as
     * "mediaQuality_downloadVideoBitrateCap_LOW_" followed by the codec's fourCC.
     */
    private enum class CapUsage(val keyPart: String) {
        STREAMING("streaming"),
        DOWNLOAD("download"),
        CACHING("caching"),
    }

    /**
     * One config value per use, quality and codec: three uses times the MediaQuality values times
     * the VideoStreamType values, looked up later by Triple.
     */
    private val videoCaps: Map<Triple<CapUsage, MediaQuality, VideoStreamType>, ConfigurationValue<Int>> =
        CapUsage.values().flatMap { usage ->
            MediaQuality.values().flatMap { quality ->
                VideoStreamType.values().map { codec ->
                    val h264Default = DEFAULT_VIDEO_CAPS_BPS.getValue(quality)
                    // Non-H.264 defaults are 70 % of the H.264 one, truncated, so LOW gives
                    // (1_200_000 * 0.7).toInt() = 840_000. NO_CAP is kept as it is, since 70 % of
                    // Int.MAX_VALUE would become a real cap of about 1.5 Gbps.
                    val default = if (codec == VideoStreamType.H264 || h264Default == NO_CAP) {
                        h264Default
                    } else {
                        (h264Default * 0.7).toInt()
                    }
                    // Streaming at MEDIUM gives a key starting
                    // "mediaQuality_streamingVideoBitrateCap_MEDIUM_" and ending with the codec's
                    // fourCC.
                    Triple(usage, quality, codec) to newIntConfigValue(
                        "mediaQuality_${usage.keyPart}VideoBitrateCap_${quality.name}_${codec.fourCC}", default)
                }
            }
        }.toMap()

    /**
     * One cap per resolution band, keyed by the band name.
     */
    private val resolutionBandCaps: Map<VideoResolution.ResolutionBand, ConfigurationValue<Int>> =
        VideoResolution.ResolutionBand.values().associateWith { band ->
            newIntConfigValue("mediaQuality_videoBitrateCapForResolution_${band.name}",
                DEFAULT_RESOLUTION_BAND_CAPS_BPS.getValue(band))
        }

    private val audioCaps: Map<MediaQuality, ConfigurationValue<Int>> =
        MediaQuality.values().associateWith { quality ->
            newIntConfigValue("mediaQuality_audioBitrateCap_${quality.name}", DEFAULT_AUDIO_CAPS_BPS.getValue(quality))
        }

    /**
     * Has its own keys but the same defaults as primary audio, so the two differ only once the
     * server sets them.
     */
    private val secondaryAudioCaps: Map<MediaQuality, ConfigurationValue<Int>> =
        MediaQuality.values().associateWith { quality ->
            newIntConfigValue("mediaQuality_secondaryAudioBitrateCap_${quality.name}",
                DEFAULT_AUDIO_CAPS_BPS.getValue(quality))
        }

    /**
     * Off by default, so secondary audio tracks use the primary audio caps unless the server
     * enables this.
     */
    private val secondaryAudioTrackQualityConfigEnabled: ConfigurationValue<Boolean> =
        newBooleanConfigValue("mediaQuality_secondaryAudioTrackQualityConfigEnabled", false)

    /**
     * MEDIUM by default.
     */
    private val qualityCapPrePlayerBind: ConfigurationValue<MediaQuality> =
        newEnumConfigValue("mediaQuality_qualityCapPrePlayerBind", MediaQuality.MEDIUM, MediaQuality::class.java)

    /**
     * A comma-separated list of session type names.
     */
    private val sessionTypesToCapQualityPrePlayerBind: ConfigurationValue<Set<String>> =
        newStringSetConfigValue("mediaQuality_sessionTypesToCapQualityPrePlayerBind", "", ",")

    private val resolutionBandBasedCappingEnabled: ConfigurationValue<Boolean> =
        newBooleanConfigValue("mediaQuality_resolutionBandBasedCappingEnabled", false)

    /**
     * The default UNKNOWN is read by getResolutionBandCapForManifestType as no configured cap.
     */
    private val resolutionBandCap: ConfigurationValue<VideoResolution.ResolutionBand> =
        newEnumConfigValue("mediaQuality_resolutionBandCap", VideoResolution.ResolutionBand.UNKNOWN,
            VideoResolution.ResolutionBand::class.java)

    /**
     * Off by default.
     */
    private val scanAllPeriodsForHighestBitrate: ConfigurationValue<Boolean> =
        newBooleanConfigValue("mediaQuality_scanAllPeriodsForHighestBitrate", false)

    /**
     * @return the highest video bit rate (bps) to stream at the quality, resolution and codec
     */
    fun getVideoStreamingBitrateCap(quality: MediaQuality, maxResolution: VideoResolution, fourCC: String): Int =
        getVideoBitrateCap(CapUsage.STREAMING, quality, maxResolution, fourCC)

    /**
     * @return the highest video bit rate (bps) to download at the quality, resolution and codec
     */
    fun getVideoDownloadBitrateCap(quality: MediaQuality, maxResolution: VideoResolution, fourCC: String): Int =
        getVideoBitrateCap(CapUsage.DOWNLOAD, quality, maxResolution, fourCC)

    /**
     * @return the highest video bit rate (bps) to cache at the quality, resolution and codec
     */
    fun getVideoCachingBitrateCap(quality: MediaQuality, maxResolution: VideoResolution, fourCC: String): Int =
        getVideoBitrateCap(CapUsage.CACHING, quality, maxResolution, fourCC)

    private fun getVideoBitrateCap(usage: CapUsage, quality: MediaQuality, maxResolution: VideoResolution,
                                   fourCC: String): Int {
        // An unrecognised fourCC falls back to the H.264 caps; uppercasing lets a lowercase fourCC
        // match.
        val codec = VideoStreamType.fromFourCC(fourCC.uppercase(Locale.US)) ?: VideoStreamType.H264
        val qualityCap = videoCaps.getValue(Triple(usage, quality, codec)).value
        val resolutionCap = resolutionBandCaps.getValue(maxResolution.resolutionBand).value
        // Example: streaming at MEDIUM with a non-H.264 codec has a default of 1_750_000, and an
        // SD maximum resolution caps at 2_500_000, so 1_750_000 is returned. HIGHEST with HD gives
        // NO_CAP against 6_000_000, so 6_000_000.
        return minOf(qualityCap, resolutionCap)
    }

    /** @return the highest audio bit rate (bps) at the quality */
    fun getAudioBitrateCap(quality: MediaQuality): Int = audioCaps.getValue(quality).value

    /** @return the highest bit rate (bps) of a secondary audio track at the quality */
    fun getSecondaryAudioBitrateCap(quality: MediaQuality): Int = secondaryAudioCaps.getValue(quality).value

    /** @return true when secondary audio tracks get their own caps */
    fun getSecondaryAudioTrackQualityConfigEnabled(): Boolean = secondaryAudioTrackQualityConfigEnabled.value

    /** @return the quality used until the player is bound, for the session types listed below */
    fun getQualityCapPrePlayerBind(): MediaQuality = qualityCapPrePlayerBind.value

    /** @return the names of the session types whose quality is capped until the player is bound */
    fun getSessionTypesToCapQualityPrePlayerBind(): Set<String> = sessionTypesToCapQualityPrePlayerBind.value

    /** @return true when video is capped by resolution band */
    fun isResolutionBandBasedCappingEnabled(): Boolean = resolutionBandBasedCappingEnabled.value

    /**
     * @return the resolution band to cap video at, given the band of the largest resolution the
     * presentation allows: the configured cap when it is lower, else that band; UNKNOWN for no cap
     */
    fun getResolutionBandCapForManifestType(inputMaxResolutionBand: VideoResolution.ResolutionBand): VideoResolution.ResolutionBand {
        val configuredCap = resolutionBandCap.value
        return when {
            configuredCap == VideoResolution.ResolutionBand.UNKNOWN -> inputMaxResolutionBand
            // UNKNOWN on either side sets no limit, so the other band is returned. Otherwise minOf
            // compares bands in ResolutionBand's declaration order, and the one declared earlier
            // wins.
            inputMaxResolutionBand == VideoResolution.ResolutionBand.UNKNOWN -> configuredCap
            else -> minOf(configuredCap, inputMaxResolutionBand)
        }
    }

    /** @return true to look at every period of a multi-period manifest for the highest bit rate */
    fun getScanAllPeriodsForHighestBitrate(): Boolean = scanAllPeriodsForHighestBitrate.value
}
