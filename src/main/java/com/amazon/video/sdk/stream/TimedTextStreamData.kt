/*
 * A plain value implementation of TimedTextStream that holds each property as given.
 */
package com.amazon.video.sdk.stream

data class TimedTextStreamData @JvmOverloads constructor(
    override val id: String,
    override val language: String,
    override val type: TimedTextType?,
    override val subtype: TimedTextSubtype?,
    override val matcher: TimedTextStreamMatcher,
    override val label: String? = null,
    override val variants: List<TimedTextVariant> = emptyList(),
    override val activeVariant: TimedTextVariant? = null
) : TimedTextStream
