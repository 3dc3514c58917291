/*
 * Checks how getTimedTextActiveStream picks a caption stream when no preference matches fully.
 */
package com.amazon.video.sdk.stream

import org.junit.Assert.assertEquals
import org.junit.Test

class TimedTextStreamGroupImplTest {

    /**
     * Builds a caption stream whose matcher repeats its own language, type and subtype.
     */
    private fun stream(language: String, subtype: TimedTextSubtype) = TimedTextStreamData(
        language, language, TimedTextType.Caption, subtype, TimedTextStreamMatcher(language, TimedTextType.Caption, subtype)
    )

    @Test
    fun languageOnlyMatchFollowsThePreferenceOrder() {
        val english = stream("en", TimedTextSubtype.Dialog)
        val french = stream("fr", TimedTextSubtype.Dialog)
        // Both preferences ask for Commentary while both streams are Dialog, so only the language
        // can match; en is listed first, so the English stream must win.
        val preferences = listOf(
            TimedTextStreamMatcher("en", TimedTextType.Caption, TimedTextSubtype.Commentary),
            TimedTextStreamMatcher("fr", TimedTextType.Caption, TimedTextSubtype.Commentary)
        )

        val chosen = TimedTextStreamGroupImpl.getTimedTextActiveStream(listOf(english, french), preferences, emptySet())

        assertEquals(english, chosen)
    }
}
