package com.norrivan.presentation.settings

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norrivan.presentation.R

class SettingsFragmentDirections private constructor() {
  /**
   * Being a data class, two instances with the same three URLs compare equal.
   */
  private data class ToLegalDest(
    val termsUrl: String,
    val copyrightUrl: String,
    val privacyUrl: String
  ) : NavDirections {
    override val actionId: Int = R.id.to_legal_dest

    /**
     * A new Bundle is built on each read, so changes made by callers are not kept.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("terms_url", this.termsUrl)
        result.putString("copyright_url", this.copyrightUrl)
        result.putString("privacy_url", this.privacyUrl)
        return result
      }
  }

  companion object {
    fun toLegalDest(
      termsUrl: String,
      copyrightUrl: String,
      privacyUrl: String
    ): NavDirections = ToLegalDest(termsUrl, copyrightUrl, privacyUrl)

    fun toFaqDest(): NavDirections = ActionOnlyNavDirections(R.id.to_faq_dest)

    fun toManageSubscriptionsDest(): NavDirections =
        ActionOnlyNavDirections(R.id.to_manage_subscriptions_dest)

    fun toEnvironmentDest(): NavDirections = ActionOnlyNavDirections(R.id.to_environment_dest)

    fun toOfflineWatchingDest(): NavDirections =
        ActionOnlyNavDirections(R.id.to_offline_watching_dest)
  }
}
