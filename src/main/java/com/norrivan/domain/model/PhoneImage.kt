/*
 * Phone Image with portrait and landscape URLs, both optional when constructed.
 */
package com.norrivan.domain.model

data class PhoneImage(
	override val portraitUrl: String = "",
	override val landscapeUrl: String = ""
) : Image
