/*
 * Builds the navigation action from the Apple sign-in web view to the login destination. It
 * carries a purchase flag and an Apple authorization code as Bundle arguments. Because the
 * constructor and the data class are private, the companion factory is the only way to create it.
 */
package com.norrivan.presentation.login.signInWithApple

import android.os.Bundle
import androidx.navigation.NavDirections
import com.norrivan.presentation.R

class SignInWithAppleWebViewFragmentDirections private constructor() {
  private data class ActionAppleSignInWebViewToLoginDest(
    val startPurchase: Boolean = false,
    val appleAuthCode: String = "",
  ) : NavDirections {
    override val actionId: Int = R.id.action_apple_sign_in_web_view_to_login_dest

    /**
     * Builds a new Bundle on each read, keyed "startPurchase" and "appleAuthCode"; the login
     * destination has to read these same keys.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("startPurchase", this.startPurchase)
        result.putString("appleAuthCode", this.appleAuthCode)
        return result
      }
  }

  companion object {
    fun actionAppleSignInWebViewToLoginDest(startPurchase: Boolean = false, appleAuthCode: String =
        ""): NavDirections = ActionAppleSignInWebViewToLoginDest(startPurchase, appleAuthCode)
  }
}
