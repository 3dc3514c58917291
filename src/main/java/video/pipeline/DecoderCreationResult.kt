package video.pipeline

import android.media.MediaCodec
import video.decoder.DecoderFormat

/**
 * Result of decoder creation containing both the decoder and its format.
 */
data class DecoderCreationResult(
    val decoder: MediaCodec,
    val format: DecoderFormat
)
