/*
 * Exposes store purchase outcomes as a flow whose items are a success, an error, or null.
 */
package com.norrivan.presentationcommon.purchase

import kotlinx.coroutines.flow.Flow

/*==============================================================================
  Purchase Service Listener
==============================================================================*/
interface PurchaseListener {
    val purchasesFlow: Flow<StorePurchaseResponse?>
}
