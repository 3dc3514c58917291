/*
 * Maps an AudioCodec to its Android MediaFormat MIME type, or null for anything other than AAC and
 * EC3.
 */
package com.amazon.sye

import android.media.MediaFormat

internal fun AudioCodec.toMimeType(): String? =
    when (this) {
        AudioCodec.kAAC -> MediaFormat.MIMETYPE_AUDIO_AAC
        AudioCodec.kEC3 -> MediaFormat.MIMETYPE_AUDIO_EAC3
        else -> null
    }
