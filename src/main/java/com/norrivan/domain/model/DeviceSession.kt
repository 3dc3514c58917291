/*
 * Holds one device session as an immutable value: only the session token and user flag are
 * required, and the other fields default to empty strings, null or false.
 */
package com.norrivan.domain.model

/**
 * Nullable fields such as userId and entitled let an unknown value be told apart from false or
 * empty.
 */
data class DeviceSession(
    val sessionToken: String,
    val guid: String = "",
    val hasUser: Boolean,
    val userId: Long? = null,
    val bitmovinUserId: String = "",
    val amazonProfileId: String = "",
    val brazeToken: String = "",
    val brazeUserId: String? = null,
    val oneTrustToken: String = "",
    val oneTrustIdentifier: String = "",
    val mso: Mso? = null,
    val email: String? = null,
    val entitlementStatus: String? = null,
    val deleteAccountDisclaimerMessage: String = "",
    val service_level: String? = null,
    val entitled: Boolean? = null,
    val requiresResetPassword: Boolean = false,
    val ovxEnabled: Boolean = false,
    val canPurchaseSubscription: Boolean = false,
    val ageRestricted: Boolean = false,
)
