/*
 * Holds the registration code passed to DevicesRepository.update on activation.
 */
package com.norrivan.domain.interactor

data class ActivateDeviceParams(val registrationCode: String)
