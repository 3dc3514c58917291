/*
 * Holds the privacy policy and terms-of-use URLs; both are required constructor arguments with no
 * defaults.
 */
package com.norrivan.domain.model

data class LegalUrls(
    val privacyPolicyUrl: String,
    val termsOfUseUrl: String,
)
