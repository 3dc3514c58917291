/*
 * Converts URL-vending audio track metadata into the SDK's AudioStream objects, and can add codec
 * variants looked up through a PlaybackExperienceController. Both public extensions go through the
 * private generateAudioStream. It derives the id with MultiTrackAudioUtils.getAudioTrackId and the
 * type with AudioType.from, then builds variants with getAudioVariants and getPrimaryAudioVariant.
 * Player-state and argument errors are logged and swallowed, so the stream is still built, just
 * without variant data.
 */
@file:JvmName("MultiTrackAudioUtilsKt")

package com.amazon.video.sdk.stream.util

import com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel
import com.amazon.avod.content.smoothstream.manifest.QualityLevel
import com.amazon.avod.content.urlvending.AudioTrackMetadata
import com.amazon.avod.playback.IllegalPlayerStateException
import com.amazon.avod.playback.PlaybackExperienceController
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.stream.AudioCodec
import com.amazon.video.sdk.stream.AudioStream
import com.amazon.video.sdk.stream.AudioStreamData
import com.amazon.video.sdk.stream.AudioStreamMatcher
import com.amazon.video.sdk.stream.AudioType
import com.amazon.video.sdk.stream.AudioVariant
import com.amazon.video.sdk.stream.AudioVariantImpl
import com.google.common.collect.ImmutableList

/**
 *
 * Utility method to help covert list of [AudioTrackMetadata] to list of [AudioStream]
 * @param playbackExperienceController - Used to look up the audio variants of each stream.
 *
 */
public fun ImmutableList<AudioTrackMetadata>.generateAudioStreamsList(
    playbackExperienceController: PlaybackExperienceController? = null
): List<AudioStream> {
    val audioStreams = mutableListOf<AudioStream>()
    this.forEach {
        // Passes the whole list so getAudioTrackId can fall back to this entry's position when its
        // id is empty; for example, an entry at index 2 with empty id, language "en" and subtype
        // "dialog" becomes "en_dialog_2".
        val audioStream = it.generateAudioStream(this, playbackExperienceController)
        PlayerDLog.logf(
            "Found audio language %s and type %s",
            audioStream.language,
            audioStream.type
        )
        audioStreams.add(audioStream)
    }
    // The result is an immutable copy, so callers cannot add to or remove from it despite the List
    // return type.
    return ImmutableList.copyOf(audioStreams)
}

/**
 * @return default audio stream
 */
public fun ImmutableList<AudioTrackMetadata>.generateOriginalAudioStream(): AudioStream? {
    // Only the first entry flagged as default is converted and returned; an empty list, or one
    // with no flagged entry, yields null.
    this.forEach {
        if (it.isDefaultAudioTrack) {
            PlayerDLog.logf(
                "Found default audio language %s %s",
                it.getDisplayName(),
                it.getSubtype()
            )
            // No controller is passed here, so this stream always has an empty variant list and a
            // null primary variant.
            return it.generateAudioStream(this)
        }
    }
    return null
}
private fun AudioTrackMetadata.generateAudioStream(
    audioTrackMetadataList: ImmutableList<AudioTrackMetadata>,
    playbackExperienceController: PlaybackExperienceController? = null
): AudioStream {
    val audioStreamId = MultiTrackAudioUtils.getAudioTrackId(this, audioTrackMetadataList)
    val language = this.languageCode
    val type = AudioType.from(this.subtype)

    var primaryVariant: AudioVariant? = null
    var variants: List<QualityLevel>? = null
    var primaryQuality: AudioQualityLevel? = null
    // Both exceptions reset variants and primaryQuality together, so a failure in the primary
    // lookup also discards variants already fetched.
    try {
        variants = playbackExperienceController?.getQualityLevelsForGivenAudioStream(audioStreamId)
            ?.orNull()
        primaryQuality = playbackExperienceController?.primaryAudioQualityLevel?.orNull()
    } catch (e: IllegalPlayerStateException) {
        PlayerDLog.exceptionf(e, "MultiTrackAudioUtils: Failed to get state, set to null")
        variants = null
        primaryQuality = null
    } catch (e: IllegalArgumentException) {
        PlayerDLog.exceptionf(e, "MultiTrackAudioUtils: Failed to get language, set to null")
        variants = null
        primaryQuality = null
    }

    // A null controller, or no quality levels for this id, gives an empty list rather than null.
    val allVariants: List<AudioVariant> =
        (variants?.let { getAudioVariants(it) } ?: emptyList()) as List<AudioVariant>

    // The primary level is read from the controller without reference to audioStreamId, so every
    // stream built with the same controller gets the same primary variant.
    primaryQuality?.let { primaryQuality ->
        primaryVariant = getPrimaryAudioVariant(primaryQuality)
    }

    return AudioStreamData(
        audioStreamId,
        language,
        type,
        AudioStreamMatcher(language, type),
        this.displayName,
        allVariants,
        primaryVariant,
        this.isDefaultAudioTrack
    )
}

/**
 *
 * Utility method to help covert list of [QualityLevel] to list of [AudioVariant]
 * @param qualityLevels
 */
private fun getAudioVariants(qualityLevels: List<QualityLevel>): List<AudioVariant> {
    val audioVariants = mutableListOf<AudioVariant>()
    qualityLevels.forEach { qualityLevel ->
        val audioCodec = AudioCodec.fromFourCC(qualityLevel.fourCC)
        val audioTech = audioCodec?.tech
        if (audioCodec != null && audioTech != null) {
            audioVariants.add(
                AudioVariantImpl(
                    codec = audioCodec,
                    tech = audioTech,
                    bitrate = qualityLevel.bitrate
                )
            )
        }
    }
    return audioVariants
}

/**
 *
 * Utility method to help generate primary audio variant
 * @param primaryAudioQualityLevel
 */
private fun getPrimaryAudioVariant(primaryAudioQualityLevel: AudioQualityLevel): AudioVariant? {
    // Uses the same codec and tech mapping as getAudioVariants, but returns null instead of
    // skipping when either is missing.
    val primaryAudioCodec = AudioCodec.fromFourCC(primaryAudioQualityLevel.fourCC)
    val primaryTech = primaryAudioCodec?.tech
    if (primaryAudioCodec != null && primaryTech != null) {
        return AudioVariantImpl(
            codec = primaryAudioCodec,
            tech = primaryTech,
            bitrate = primaryAudioQualityLevel.bitrate
        )
    }
    return null
}
