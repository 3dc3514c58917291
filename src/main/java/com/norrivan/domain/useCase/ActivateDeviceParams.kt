/*
 * Carries the registration code that ActivateDeviceImpl hands to DevicesRepository.update.
 */
package com.norrivan.domain.useCase

data class ActivateDeviceParams(val registrationCode: String)
