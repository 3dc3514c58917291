/*
 * Gives the Amazon view model type the shared purchase view model contract, adding no members.
 */
package com.norrivan.presentationcommon.purchase.amazon

import com.norrivan.presentationcommon.purchase.PurchaseContract

interface AmazonPurchaseContract {
    interface AmazonViewModel : PurchaseContract.ViewModel
}
