/*
 * Supplies the audio stream matchers for live playback, read from the shared audio track config.
 */
package com.amazon.video.sdk.utils

import com.amazon.avod.playbackclient.audiotrack.AudioTrackConfig
import com.amazon.video.sdk.stream.AudioStreamMatcher
import com.amazon.video.sdk.stream.AudioType

internal object LiveAudioStreamMatcherUtils {

    private val audioTrackConfig: AudioTrackConfig = AudioTrackConfig.getInstance()

    /**
     * Gives one Dialog matcher for the configured live language when the config turns this on, and
     * an empty list otherwise.
     */
    fun getLiveAudioStreamMatchers(): List<AudioStreamMatcher> =
        if (audioTrackConfig.shouldGenerateAudioStreamMatchersForLive()) {
            listOf(AudioStreamMatcher(
                audioTrackConfig.liveAudioLanguage,
                AudioType.Dialog
            ))
        } else {
            emptyList()
        }
}
