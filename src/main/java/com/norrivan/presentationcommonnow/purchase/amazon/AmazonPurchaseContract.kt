/*
 * Namespace interface giving the Amazon flavour of the shared purchase view model contract.
 */
package com.norrivan.presentationcommonnow.purchase.amazon

import com.norrivan.presentationcommon.purchase.PurchaseContract

interface AmazonPurchaseContract {
    interface AmazonViewModel : PurchaseContract.ViewModel
}
