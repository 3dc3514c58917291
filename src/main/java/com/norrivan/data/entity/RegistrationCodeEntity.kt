package com.norrivan.data.entity

/**
 * Body of PATCH devices: the code shown on the TV to link it.
 */
data class RegistrationCodeEntity(val registrationCode: String)
