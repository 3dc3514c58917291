/*
 * Settings arrive as one nested object. The configuration, legal, help and policy sections default
 * to empty instances and experiments to an empty list. status and every string default to null, so
 * a caller reads a section without a null check but must check each string.
 */
package com.norrivan.data.entity

import com.google.gson.annotations.SerializedName

/**
 * The app settings as the backend returns them. Flags arrive as strings ("1"/"true" enable).
 */
data class SettingsEntity(
    val status: SettingsStatusEntity? = null,
    val configuration: SettingsConfigurationEntity = SettingsConfigurationEntity(),
    val startupMarketingCopy: String? = null,
    val startupLegalCopy: String? = null,
    val logoSecondary: String? = null,
    val logoPrimary: String? = null,
    val webParentalControlsUrl: String? = null,
    val webProfileUrl: String? = null,
    val webActivationUrl: String? = null,
    val legal: SettingsLegalEntity = SettingsLegalEntity(),
    val help: SettingsHelpEntity = SettingsHelpEntity(),
    val webForgotPasswordUrl: String? = null,
    val startupVideoUrl: String? = null,
    val subscribeCta: String? = null,
    val loginImageV2: String? = null,
    val legalTermsOfUseCopy: String? = null,
    val legalPrivacyPolicyCopy: String? = null,
    val experiments: List<ExperimentEntity> = emptyList(),
    val policy: PolicyEntity = PolicyEntity(),
    val enableInAppReview: String? = null,
    val instituteBadgePageSettings: String? = null,
    val kochavaDeeplinkEnabled: String? = null,
    val enableAiPicks: String? = null
)

/**
 * Both the status value and its message are optional.
 */
data class SettingsStatusEntity(
    val value: String? = null,
    val message: String? = null
)

/**
 * A startup image URL is reached as configuration.startupImage._16_9?.xlarge, or through _9_16 for
 * the portrait one.
 */
data class SettingsConfigurationEntity(
    val startupImage: SettingsStartupImageEntity = SettingsStartupImageEntity()
)

/**
 * Startup images by aspect ratio; the keys start with a digit, so the fields carry a leading
 * underscore and SerializedName gives the JSON key.
 */
data class SettingsStartupImageEntity(
    @SerializedName("9_16") val _9_16: SettingsImageSizesEntity? = null,
    @SerializedName("16_9") val _16_9: SettingsImageSizesEntity? = null
)

/**
 * Only the xlarge size is carried for each ratio.
 */
data class SettingsImageSizesEntity(val xlarge: String? = null)

/**
 * Three optional legal strings, each null when absent.
 */
data class SettingsLegalEntity(
    val termsOfUse: String? = null,
    val privacyPolicy: String? = null,
    val copyright: String? = null
)

/**
 * Only the FAQ entry is carried.
 */
data class SettingsHelpEntity(val faq: String? = null)
