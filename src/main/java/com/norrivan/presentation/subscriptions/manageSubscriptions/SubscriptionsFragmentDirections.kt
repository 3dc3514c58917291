/*
 * Builds the NavDirections for the actions that lead away from the subscriptions destination. The
 * private constructor leaves the companion functions as the only way to get directions. Actions
 * with arguments are private data classes whose Bundle keys match their parameter names, and every
 * key is always written. The startup action carries no arguments.
 */
package com.norrivan.presentation.subscriptions.manageSubscriptions

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norrivan.presentation.R

class SubscriptionsFragmentDirections private constructor() {
  private data class ToChangePlanDest(
    val provider: String = "",
     val changePlanNotSupportedReason: String = ""
  ) : NavDirections {
    override val actionId: Int = R.id.to_change_plan_dest

    /**
     * Builds a new Bundle on each read, so callers never share one instance, and writes both
     * strings even when they are empty defaults.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("provider", this.provider)
        result.putString("changePlanNotSupportedReason", this.changePlanNotSupportedReason)
        return result
      }
  }

  private data class ToOffersDest(
    val startPurchase: Boolean = false,
     val shouldAddTopPadding: Boolean = true
  ) : NavDirections {
    override val actionId: Int = R.id.to_offers_dest

    /**
     * Calling toOffersDest() with no arguments gives startPurchase false and shouldAddTopPadding
     * true in this Bundle.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("startPurchase", this.startPurchase)
        result.putBoolean("shouldAddTopPadding", this.shouldAddTopPadding)
        return result
      }
  }

  companion object {
    /**
     * ActionOnlyNavDirections carries only the action id and gives an empty argument Bundle.
     */
    fun toStartupDest(): NavDirections = ActionOnlyNavDirections(R.id.to_startup_dest)

    fun toChangePlanDest(provider: String = "", changePlanNotSupportedReason: String = ""):
        NavDirections = ToChangePlanDest(provider, changePlanNotSupportedReason)

    fun toOffersDest(startPurchase: Boolean = false, shouldAddTopPadding: Boolean = true):
        NavDirections = ToOffersDest(startPurchase, shouldAddTopPadding)
  }
}
