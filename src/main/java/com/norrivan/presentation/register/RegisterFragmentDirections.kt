/*
 * Builds the navigation actions that leave the register screen, each pairing an action id with a
 * Bundle of its arguments. The public factories return only the NavDirections interface, so the
 * data classes stay private. Defaults keep top padding on and purchase off.
 */
package com.norrivan.presentation.register

import android.os.Bundle

import androidx.navigation.NavDirections

import com.norrivan.presentation.R

class RegisterFragmentDirections private constructor() {
  /**
   * Data class equality makes two actions with the same argument values compare equal.
   */
  private data class ActionRegisterDestToChooseMsoDest(
    val shouldAddTopPadding: Boolean = true
  ) : NavDirections {
    override val actionId: Int = R.id.action_register_dest_to_choose_mso_dest

    /**
     * Builds a fresh Bundle on every read, so a caller can change it without affecting the action.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("shouldAddTopPadding", this.shouldAddTopPadding)
        return result
      }
  }

  private data class ActionRegisterDestToLoginDest(
    val startPurchase: Boolean = false,
    val appleAuthCode: String = ""
  ) : NavDirections {
    override val actionId: Int = R.id.action_register_dest_to_login_dest

    /**
     * Both keys are always written, even when they hold defaults. For example,
     * actionRegisterDestToLoginDest(true) gives startPurchase=true and appleAuthCode at its
     * default.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("startPurchase", this.startPurchase)
        result.putString("appleAuthCode", this.appleAuthCode)
        return result
      }
  }

  private data class ActionRegisterDestToOffersDest(
    val startPurchase: Boolean = false,
    val shouldAddTopPadding: Boolean = true
  ) : NavDirections {
    override val actionId: Int = R.id.action_register_dest_to_offers_dest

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
     * RegisterFragment passes a single positional value here. That value lands in startPurchase,
     * and shouldAddTopPadding stays true.
     */
    fun actionRegisterDestToOffersDest(startPurchase: Boolean = false,
        shouldAddTopPadding: Boolean = true): NavDirections =
        ActionRegisterDestToOffersDest(startPurchase, shouldAddTopPadding)

    fun actionRegisterDestToLoginDest(startPurchase: Boolean = false,
        appleAuthCode: String = ""): NavDirections = ActionRegisterDestToLoginDest(startPurchase,
        appleAuthCode)

    fun actionRegisterDestToChooseMsoDest(shouldAddTopPadding: Boolean = true): NavDirections =
        ActionRegisterDestToChooseMsoDest(shouldAddTopPadding)
  }
}
