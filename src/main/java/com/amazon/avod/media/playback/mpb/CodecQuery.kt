package com.amazon.avod.media.playback.mpb

/**
 * Information about supported codecs for a particular MIME type.
 */
data class CodecQuery(
        /**
         * MIME type of the query, such as "audio" or "video."
         */
        val mimeType: MediaType,
        /**
         * MIME subtype of the query, such as "mp4" or "mpeg" within the overarching "video" type.
         */
        val mimeSubType: String,
        /**
         * Key value pairs for the properties of the query.
         */
        val attributes: Map<CodecQueryAttributeKey, String>
)
