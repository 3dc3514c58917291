/*
 * Settings holder where ovxEnabled defaults to true and every other field must be passed.
 */
package com.norrivan.domain.model

data class Preferences(
	val showCaptions: Boolean,
	val ovxEnabled: Boolean = true,
	val mgmPlusLogo: String?,
	val startupVideoUrl: String?
)
