package com.norrivan.data.entity

/**
 * The device session as the backend returns it. Optional members are null when absent.
 */
data class DeviceSessionEntity(
    val sessionToken: String,
    val guid: String,
    val bitmovinUserId: String? = null,
    val brazeToken: String? = null,
    val brazeUserId: String? = null,
    val onetrustToken: String? = null,
    val onetrustIdentifier: String? = null,
    val mso: Mso? = null,
    val ageRestricted: Boolean? = null,
    val user: DeviceSessionUserEntity? = null
)
