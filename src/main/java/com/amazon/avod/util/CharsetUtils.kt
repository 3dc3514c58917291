package com.amazon.avod.util

import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType

/**
 * Convenience methods for working with character sets.
 */
object CharsetUtils {
    private const val DEFAULT_CHARSET = "UTF-8"

    /**
     * Determine the character set from the content-type header. If none is specified in the header, the header is
     * unavailable or it cannot be parsed, default to "UTF-8".
     *
     * @param headers The headers to check for the Content-Type header.
     * @return The character set to use to parse the response, defaulting to "UTF-8" if one is not otherwise specified.
     */
    @JvmStatic
    fun getCharset(headers: Headers): String {
        // A missing header falls back to the default without any parsing.
        val contentType = headers["Content-Type"] ?: return DEFAULT_CHARSET
        val mediaType = try {
            contentType.toMediaType()
        } catch (ex: IllegalArgumentException) {
            DLog.warnf("Determining mediaType for contentType %s threw IllegalArgumentException: '%s'. Going to return default charset, %s.", contentType, ex.message, DEFAULT_CHARSET)
            return DEFAULT_CHARSET
        }
        // A type with no charset parameter yields null and the default. Otherwise the charset's
        // canonical name is returned, for example "utf-8" becomes "UTF-8".
        return mediaType.charset()?.name() ?: DEFAULT_CHARSET
    }
}
