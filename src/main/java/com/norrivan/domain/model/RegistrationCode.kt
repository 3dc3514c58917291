/*
 * Carries a registration code with its expiry and QR code, all as strings.
 */
package com.norrivan.domain.model

data class RegistrationCode(val code: String, val expires: String, val qrCode: String)
