/*
 * Purchase failure as a Throwable with a response code; message defaults empty.
 */
package com.norrivan.presentationcommon.purchase

data class PurchaseError(
    val responseCode: Int,
    override val message: String = "",
): Throwable()
