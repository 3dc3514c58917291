/*
 * Holds one immutable set of settings: a status, image and link strings, copy text and feature
 * flags. As a data class it has value equality and copy() for changed values.
 */
package com.norrivan.domain.model

/**
 * Only statusValue and startupVideoUrl lack defaults, so callers must pass them; other strings
 * default to empty and flags to false.
 */
data class Settings (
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
    val copyright: String = "",
    val faqsUrl: String = "",
    val forgotPasswordUrl: String = "",
    val startupVideoUrl: String?,
    val startupButtonCta: String? = "",
    val activateDeviceImage: String? = "",
    val legalTermsOfUseCopy: String = "",
    val legalPrivacyPolicyCopy: String = "",
    val shouldTakeUserToHomeScreen: Boolean = false,
    val passwordPolicy: String = "",
    val enableInAppReview: Boolean = false,
    val enableInstituteBadgePage: Boolean = false,
    val enableKochavaDeeplink: Boolean? = false,
    val enableAiPicks: Boolean = false,
)
