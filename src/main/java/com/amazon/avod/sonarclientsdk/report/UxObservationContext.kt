/*
 * Bundles a UxObservation with a CustomerTroubleshootingMessage into one value that is compared
 * and copied by both fields.
 */
package com.amazon.avod.sonarclientsdk.report

import com.amazon.avod.sonarclientsdk.notification.CustomerTroubleshootingMessage
import com.amazon.pvsonaractionservice.UxObservation

data class UxObservationContext(
    val uxObservation: UxObservation,
    val customerTroubleshootingMessage: CustomerTroubleshootingMessage
)
