/*
 * A timed text track modeled as a Stream of TimedTextVariant, with a language, an optional type,
 * subtype and label, and a matcher.
 */
package com.amazon.video.sdk.stream

interface TimedTextStream : Stream<TimedTextVariant> {
    val language: String

    val type: TimedTextType?

    val subtype: TimedTextSubtype?

    val label: String?

    val matcher: TimedTextStreamMatcher
}
