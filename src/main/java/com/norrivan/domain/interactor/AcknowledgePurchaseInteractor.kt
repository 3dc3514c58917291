/*
 * Contract taking PurchaseParams and emitting a DeviceSession for purchase acknowledgement.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.model.DeviceSession

interface AcknowledgePurchaseInteractor : UseCaseInteractor<DeviceSession, PurchaseParams>
