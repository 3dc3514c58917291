package com.amazon.video.sdk.stream

/**
 * Optional interface for stream preferences.
 *
 * @property language - BCP-47 language tag. E.g. en, en-US, es-ES etc.
 */
interface StreamMatcher {
    /**
     * Plain string; nothing here checks that it is a well-formed tag.
     */
    val language: String
}
