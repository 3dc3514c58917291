/*
 * Adds Google sign-in to the shared purchase view model contract: one-shot events that start
 * sign-in or change account, and a restore that takes an ID token.
 */
package com.norrivan.presentationcommonnow.purchase.google

import com.norrivan.presentationcommon.core.SingleLiveEvent
import com.norrivan.presentationcommon.purchase.PurchaseContract

interface GooglePurchaseContract {
    interface GoogleViewModel : PurchaseContract.ViewModel {
        val startGoogleSignIn: SingleLiveEvent<Boolean>
        val changeGoogleAccount: SingleLiveEvent<String>
        fun frictionlessRestore(idToken: String)
    }
}
