/*
 * Adds duration, release year and playlist id to Media for playback.
 */
package com.norrivan.domain.model

interface PlayableMedia : Media {
	val duration: Double
	val releaseYear: Int
	val playlistId: String
}
