/*
 * Holds attribute keys for playback tracking: the content's type, title, short name and id, and
 * the stream's resolution, packaging system and encryption scheme, plus the stream key.
 */
package com.norrivan.presentation.core.datadogTracking

class TrackPlay {
    companion object {
        const val TYPE = "type"
        const val TITLE = "title"
        const val SHORT_NAME = "short_name"
        const val ID = "id"
        const val RESOLUTION = "resolution"
        const val PACKAGING_SYSTEM = "packaging_system"
        const val ENCRYPTION_SCHEME = "encryption_scheme"
        const val STREAM_KEY = "stream"
    }
}
