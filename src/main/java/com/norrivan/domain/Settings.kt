/*
 * Holds status, image, copy and URL settings; most strings default to empty rather than null.
 */
package com.norrivan.domain

/**
 * Only statusValue and the nullable startupVideoUrl have no default and must be passed when
 * constructing.
 */
data class Settings(
    val statusValue: StatusValueType,
    val statusMessage: String = "",
    val image: String = "",
    val landscapeImage: String = "",
    val marketingCopy: String = "",
    val legalCopy: String = "",
    val logoSecondary: String = "",
    val logoPrimary: String = "",
    val parentalControlUrl: String = "",
    val profileUrl: String = "",
    val connectYourTvUrl: String = "",
    val termsOfUse: String = "",
    val privacyPolicy: String = "",
    val copyRight: String = "",
    val forgotPasswordUrl : String = "",
    val startupVideoUrl: String?,
    val startupButtonCta: String? = ""
)
