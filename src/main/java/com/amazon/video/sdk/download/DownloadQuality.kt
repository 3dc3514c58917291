package com.amazon.video.sdk.download

import com.amazon.avod.media.MediaQuality
import com.google.common.collect.ImmutableBiMap

/**
 * Quality settings for downloading content.
 */
enum class DownloadQuality {
    /** Lowest video quality. */
    Lowest,

    /** Low video quality. */
    Low,

    /** Medium video quality. */
    Medium,

    /** High video quality. */
    High;

    companion object {
        /**
         * One bidirectional table serves both conversions. A BiMap rejects duplicate values, so no
         * two qualities can share a MediaQuality.
         */
        val rothkoToLegacy: ImmutableBiMap<DownloadQuality, MediaQuality> = ImmutableBiMap.of(Lowest, MediaQuality.LOWEST, Low, MediaQuality.LOW, Medium, MediaQuality.MEDIUM, High, MediaQuality.HIGH)

        fun downloadQualityToMediaQuality(downloadQuality: DownloadQuality): MediaQuality {
            // Every constant is mapped, so this throws only if a constant is added without a map
            // entry.
            return rothkoToLegacy[downloadQuality] ?: throw IllegalArgumentException(String.format("cannot convert type: %s", downloadQuality))
        }

        fun mediaQualityToDownloadQuality(mediaQualityUnsanitized: MediaQuality): DownloadQuality {
            // MediaQuality.HIGHEST has no DownloadQuality counterpart, so we coerce it to High
            val mediaQuality = if (mediaQualityUnsanitized == MediaQuality.HIGHEST) MediaQuality.HIGH else mediaQualityUnsanitized

            // Any MediaQuality outside the four mapped values throws IllegalArgumentException.
            return rothkoToLegacy.inverse().get(mediaQuality) ?: throw IllegalArgumentException(String.format("cannot convert type: %s", mediaQuality))
        }
    }
}
