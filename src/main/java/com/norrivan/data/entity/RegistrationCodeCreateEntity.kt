/*
 * The code data nests under device.
 */
package com.norrivan.data.entity

/**
 * Body of POST devices/registration_code: the new code, when it expires, and its QR code.
 */
data class RegistrationCodeCreateEntity(val device: RegistrationCodeDeviceEntity)

/**
 * All three fields are required; expires stays the raw string, unparsed.
 */
data class RegistrationCodeDeviceEntity(
    val code: String,
    val expires: String,
    val qrCode: String
)
