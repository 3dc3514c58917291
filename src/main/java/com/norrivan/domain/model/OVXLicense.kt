/*
 * Bundles a license's raw bytes with its two durations, the video URL, and the audio and subtitle
 * track lists.
 */
package com.norrivan.domain.model

data class OVXLicense(
        val data: ByteArray,
        val remainingDuration: Long,
        val playbackDuration: Long,
        val videoUrl: String,
        val audioTracks: List<Track>,
        val subtitleTracks: List<Track>
)
