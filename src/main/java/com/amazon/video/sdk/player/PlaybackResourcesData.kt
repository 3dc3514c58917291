package com.amazon.video.sdk.player

import com.amazon.avod.playback.renderer.RendererSchemeType
import com.google.common.collect.ImmutableList

/**
 * Defines the resources that are needed during the lifetime of playback
 * 
 * @param content The content id and type to be loaded
 * @param preferredAudioStreams A list of preferred audio formats in order of preference.
 * @param initialAudioTrackId If present, indicates the audio track id to be used as the default
 * @param liveAudioLanguage Specifies the complete language tag for the audio track, determining which audio track to select at the start of playback
 * @param rendererSchemeType Specifies the type of renderer scheme used for playback
 * @param forceAVC Indicates whether forcing AVC is required for playback.
 * @param playbackExperiences List of playback experiences that the player should leverage on playback.
 */
data class PlaybackResourcesData(
    val content: ContentConfig,
    val preferredAudioStreams: ImmutableList<String>,
    val initialAudioTrackId: String?,
    val liveAudioLanguage: String?,
    val rendererSchemeType: RendererSchemeType?,
    val forceAVC: Boolean,
    val playbackExperiences: List<PlaybackExperience>,
)
