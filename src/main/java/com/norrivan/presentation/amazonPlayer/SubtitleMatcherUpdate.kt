/*
 * Saves the subtitle stream's matcher as JSON in player preferences, or saves null when there is
 * no stream or matcher.
 */
package com.norrivan.presentation.amazonPlayer

import com.amazon.video.sdk.stream.TimedTextStream
import com.amazon.video.sdk.stream.TimedTextStreamMatcher
import kotlin.collections.listOf

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun saveSubtitleTrack(
    stream: TimedTextStream?,
    model: AmazonPlayerViewModel
) {
    val matcher = stream?.matcher
    // toJSON takes a list, so the single matcher is wrapped in a one-item list.
    val streamJSON = if (stream != null && matcher != null)
        TimedTextStreamMatcher.toJSON(listOf(matcher))
    else
        null

    model.playerPreferencesDataStore.setPreferredSubtitleMatcher(streamJSON)
}
