package com.norrivan.domain.model

// this is custom data class made to handle tv images
// blur image does not map to either portrait or landscape
data class TvImage(
	override val portraitUrl: String,
	override val landscapeUrl: String,
	val blurImage: String
) : Image
