package video.decoder

import android.media.MediaFormat

/**
 * The format a video decoder was configured with: its MIME type and the media format.
 */
data class DecoderFormat(
    val mimeType: String,
    val mediaFormat: MediaFormat
)
