/*
 * Player preferences holding an optional list of subtitle track matchers.
 */
package com.norrivan.presentation.amazonPlayer

import com.amazon.video.sdk.stream.TimedTextStreamMatcher

data class PlayerPreferences(
    val subtitleMatchers: List<TimedTextStreamMatcher>?
)
