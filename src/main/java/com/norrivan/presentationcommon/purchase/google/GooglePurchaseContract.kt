/*
 * Defines the Google view model as the shared purchase view model plus sign-in and account-change
 * events and a frictionless restore from an ID token.
 */
package com.norrivan.presentationcommon.purchase.google

import com.norrivan.presentationcommon.core.SingleLiveEvent
import com.norrivan.presentationcommon.purchase.PurchaseContract

interface GooglePurchaseContract {
    interface GoogleViewModel : PurchaseContract.ViewModel {
        val startGoogleSignIn: SingleLiveEvent<Boolean>
        val changeGoogleAccount: SingleLiveEvent<String>
        fun frictionlessRestore(idToken: String)
    }
}
