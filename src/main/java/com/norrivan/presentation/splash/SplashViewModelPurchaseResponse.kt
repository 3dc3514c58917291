/*
 * Maps a purchase-service result onto splash view-model state, actions and effects. A Success
 * branches on its startup screen: REGISTER sets isRegistrationRequired, OFFERS emits
 * PurchaseVerified with shouldStartDefaultFlow left at its default, and DEFAULT_ENTITLED requests
 * the default flow. Any other screen also requests the default flow and records the unexpected
 * screen name. An Error still emits PurchaseVerified at the default flag, then shows its message
 * as a toast.
 */
package com.norrivan.presentation.splash

import com.norrivan.presentation.splash.SplashContract.SplashAction
import com.norrivan.presentation.splash.SplashContract.SplashEffect
import com.norrivan.presentationcommon.StartupScreen
import com.norrivan.presentationcommon.core.recordPurchaseNavigationException
import com.norrivan.presentationcommon.purchase.PurchaseServiceResponse

internal fun SplashViewModel.handlePurchaseServiceResponse(purchaseServiceResponse: PurchaseServiceResponse) {
    when (purchaseServiceResponse) {
        is PurchaseServiceResponse.Success -> {
            when (val screen = purchaseServiceResponse.screen) {
                // REGISTER only changes state; no PurchaseVerified action is emitted here.
                StartupScreen.REGISTER -> setState {
                    copy(isRegistrationRequired = true)
                }

                StartupScreen.OFFERS -> setAction(SplashAction.PurchaseVerified())
                StartupScreen.DEFAULT_ENTITLED -> setAction(SplashAction.PurchaseVerified(shouldStartDefaultFlow = true))
                else -> {
                    setAction(SplashAction.PurchaseVerified(shouldStartDefaultFlow = true))
                    recordPurchaseNavigationException(this.javaClass.name, screen.toString())
                }
            }
        }

        is PurchaseServiceResponse.Error -> {
            setAction(SplashAction.PurchaseVerified())
            setEffect { SplashEffect.ShowToastMessage(purchaseServiceResponse.message) }
        }
    }
}
