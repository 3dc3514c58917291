package com.norrivan.data.entity

/**
 * The signed-in user of a device session.
 */
data class DeviceSessionUserEntity(
    val userId: Long? = null,
    val email: String? = null,
    val amazonProfileId: String? = null,
    val entitlementStatus: String? = null,
    val service_level: String? = null,
    val entitled: Boolean? = null,
    val requiresResetPassword: Boolean? = null,
    val ovxEnabled: Boolean? = null,
    val canPurchaseSubscription: Boolean? = null,
    val deleteAccountInfo: DeleteAccountInfoEntity? = null
)
