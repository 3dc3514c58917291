/*
 * Builds NavDirections objects for three navigation actions that leave the startup landing
 * destination. Each private data class pairs a resource action id with a Bundle of its arguments.
 * Callers can reach those classes only through the companion factory methods, because both the
 * classes and the outer constructor are private.
 */
package com.norrivan.presentation.startup

import android.os.Bundle
import androidx.navigation.NavDirections
import com.norrivan.presentation.R

class StartupFragmentDirections private constructor() {
    /**
     * Both arguments are always written, so the target destination receives values even when the
     * caller relies on the defaults.
     */
    private data class ActionStartupLandingDestToLoginDest(
        val startPurchase: Boolean = false,
        val appleAuthCode: String = ""
    ) : NavDirections {
        override val actionId: Int = R.id.action_startup_landing_dest_to_login_dest

        /**
         * This getter builds a fresh Bundle from the fields on every access. Changing one returned
         * bundle therefore never affects later reads or this instance.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putBoolean("startPurchase", this.startPurchase)
            result.putString("appleAuthCode", this.appleAuthCode)
            return result
        }
    }

    /**
     * Unlike the other booleans here, shouldAddTopPadding defaults to true. For example,
     * actionStartupLandingDestToOffersDest() gives startPurchase=false and
     * shouldAddTopPadding=true.
     */
    private data class ActionStartupLandingDestToOffersDest(
        val startPurchase: Boolean = false,
        val shouldAddTopPadding: Boolean = true
    ) : NavDirections {
        override val actionId: Int = R.id.action_startup_landing_dest_to_offers_dest

        override val arguments: Bundle get() {
            val result = Bundle()
            result.putBoolean("startPurchase", this.startPurchase)
            result.putBoolean("shouldAddTopPadding", this.shouldAddTopPadding)
            return result
        }
    }

    private data class ActionStartupLandingDestToRegisterFragment(
        val isOnLinkProviderFlow: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.action_startup_landing_dest_to_registerFragment

        override val arguments: Bundle get() {
            val result = Bundle()
            result.putBoolean("isOnLinkProviderFlow", this.isOnLinkProviderFlow)
            return result
        }
    }

    companion object {
        /**
         * Because these are data classes, two directions built with the same arguments compare
         * equal.
         */
        fun actionStartupLandingDestToLoginDest(
            startPurchase: Boolean = false,
            appleAuthCode: String = ""
        ):
            NavDirections = ActionStartupLandingDestToLoginDest(startPurchase, appleAuthCode)

        /**
         * This is the only action here that carries isOnLinkProviderFlow, and that is also its
         * only argument.
         */
        fun actionStartupLandingDestToRegisterFragment(isOnLinkProviderFlow: Boolean = false): NavDirections =
            ActionStartupLandingDestToRegisterFragment(isOnLinkProviderFlow)

        fun actionStartupLandingDestToOffersDest(
            startPurchase: Boolean = false,
            shouldAddTopPadding: Boolean = true
        ): NavDirections = ActionStartupLandingDestToOffersDest(startPurchase, shouldAddTopPadding)
    }
}
