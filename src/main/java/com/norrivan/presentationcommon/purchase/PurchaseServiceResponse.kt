/*
 * Result of a purchase service operation: either the startup screen to show next or an error
 * message.
 */
package com.norrivan.presentationcommon.purchase

import com.norrivan.presentationcommon.StartupScreen

sealed class PurchaseServiceResponse {
    data class Success(val screen: StartupScreen): PurchaseServiceResponse()
    data class Error(val message: String): PurchaseServiceResponse()
}
