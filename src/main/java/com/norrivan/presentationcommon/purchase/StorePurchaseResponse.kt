/*
 * Outcome of one store purchase: the completed purchase or its PurchaseError.
 */
package com.norrivan.presentationcommon.purchase

sealed class StorePurchaseResponse {
    data class Success(val purchase: EpixPurchase): StorePurchaseResponse()
    data class Error(val error: PurchaseError): StorePurchaseResponse()
}
