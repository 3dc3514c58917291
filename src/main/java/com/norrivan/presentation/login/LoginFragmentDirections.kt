/*
 * Builds the navigation directions for each action that leaves the login destination, pairing a
 * resource action id with a Bundle of that action's arguments. Callers reach them only through the
 * companion factory functions, because the outer constructor and every directions class are
 * private, and each factory returns the plain NavDirections interface. Each arguments getter
 * builds a new Bundle on every read, keyed by fixed string names that the receiving destination
 * must read back under the same names.
 */
package com.norrivan.presentation.login

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norrivan.presentation.R

/**
 * The private constructor means this class is never created; it serves only as a namespace for the
 * companion factories.
 */
class LoginFragmentDirections private constructor() {
  /**
   * As a data class, two directions with equal field values compare equal.
   */
  private data class ActionLoginDestToOffersDest(
    val startPurchase: Boolean = false,
    val shouldAddTopPadding: Boolean = true
  ) : NavDirections {
    override val actionId: Int = R.id.action_login_dest_to_offers_dest

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Example: actionLoginDestToOffersDest(startPurchase = true) yields a Bundle with
        // startPurchase true and shouldAddTopPadding true, the second taken from its default.
        result.putBoolean("startPurchase", this.startPurchase)
        result.putBoolean("shouldAddTopPadding", this.shouldAddTopPadding)
        return result
      }
  }

  /**
   * Takes the same arguments and defaults as the plain offers action and differs only in its
   * action id.
   */
  private data class ActionLoginDestToOffersDestProviderFlow(
    val startPurchase: Boolean = false,
    val shouldAddTopPadding: Boolean = true
  ) : NavDirections {
    override val actionId: Int = R.id.action_login_dest_to_offers_dest_provider_flow

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("startPurchase", this.startPurchase)
        result.putBoolean("shouldAddTopPadding", this.shouldAddTopPadding)
        return result
      }
  }

  /**
   * msoName and url have no defaults, so every caller must supply both.
   */
  private data class ActionLoginDestToMsoLoginWebViewDest(
    val msoName: String,
    val url: String,
    val shouldAddTopPadding: Boolean = true
  ) : NavDirections {
    override val actionId: Int = R.id.action_login_dest_to_mso_login_web_view_dest

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("shouldAddTopPadding", this.shouldAddTopPadding)
        result.putString("msoName", this.msoName)
        result.putString("url", this.url)
        return result
      }
  }

  private data class ActionLoginDestToRegisterDest(
    val isOnLinkProviderFlow: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_login_dest_to_register_dest

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isOnLinkProviderFlow", this.isOnLinkProviderFlow)
        return result
      }
  }

  /**
   * Unlike the offers and web view actions, shouldAddTopPadding defaults to false here.
   */
  private data class ActionLoginDestToLegalItemDest(
    val url: String,
    val name: String,
    val shouldAddTopPadding: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_login_dest_to_legal_item_dest

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("url", this.url)
        result.putString("name", this.name)
        result.putBoolean("shouldAddTopPadding", this.shouldAddTopPadding)
        return result
      }
  }

  companion object {
    fun actionLoginDestToOffersDest(startPurchase: Boolean = false, shouldAddTopPadding: Boolean =
        true): NavDirections = ActionLoginDestToOffersDest(startPurchase, shouldAddTopPadding)

    fun actionLoginDestToOffersDestProviderFlow(startPurchase: Boolean = false,
        shouldAddTopPadding: Boolean = true): NavDirections =
        ActionLoginDestToOffersDestProviderFlow(startPurchase, shouldAddTopPadding)

    fun actionLoginDestToMsoLoginWebViewDest(
      msoName: String,
      url: String,
      shouldAddTopPadding: Boolean = true
    ): NavDirections =
        ActionLoginDestToMsoLoginWebViewDest(msoName, url, shouldAddTopPadding)

    /**
     * This action has no arguments, so it carries only the action id.
     */
    fun actionLoginDestToAppleSignInWebView(): NavDirections =
        ActionOnlyNavDirections(R.id.action_login_dest_to_apple_sign_in_web_view)

    /**
     * Omitting the flag navigates to registration with isOnLinkProviderFlow set to false.
     */
    fun actionLoginDestToRegisterDest(isOnLinkProviderFlow: Boolean = false): NavDirections =
        ActionLoginDestToRegisterDest(isOnLinkProviderFlow)

    fun actionLoginDestToLegalItemDest(
      url: String,
      name: String,
      shouldAddTopPadding: Boolean = false
    ): NavDirections = ActionLoginDestToLegalItemDest(url, name, shouldAddTopPadding)
  }
}
