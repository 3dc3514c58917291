/*
 * Makes any Media playable by forwarding Media members to the wrapped media and adding playback
 * fields.
 */
package com.norrivan.domain.model

data class PlayableMediaBase(
	val media: Media,
	override val playlistId: String,
	override val duration: Double,
	override val releaseYear: Int
): Media by media, PlayableMedia
