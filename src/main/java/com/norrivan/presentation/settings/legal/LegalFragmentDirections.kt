/*
 * Builds the NavDirections that LegalFragment navigates with: the action id plus, for the item
 * screen, a Bundle holding url, name and the top padding flag. LegalItemFragmentArgs reads the
 * same three keys back.
 */
package com.norrivan.presentation.settings.legal

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.norrivan.presentation.R

/**
 * The navigation actions of this destination; arguments go under the keys the target's Args read.
 */
class LegalFragmentDirections private constructor() {
  /**
   * The private constructor leaves these factory functions as the only way in.
   */
  companion object {
    fun actionLegalDestToLegalItemDest(url: String, name: String, shouldAddTopPadding: Boolean): NavDirections = object : NavDirections {
      override val actionId: Int = R.id.action_legal_dest_to_legal_item_dest
      // The keys must be spelled as LegalItemFragmentArgs.fromBundle reads them, or that screen
      // throws for a missing argument.
      override val arguments: Bundle = Bundle().apply {
        putString("url", url)
        putString("name", name)
        putBoolean("shouldAddTopPadding", shouldAddTopPadding)
      }
    }
    /**
     * These two destinations take no arguments, so only the action id is carried.
     */
    fun actionLegalDestToOsmDest(): NavDirections = ActionOnlyNavDirections(R.id.action_legal_dest_to_osm_dest)
    fun actionLegalToDeleteAccount(): NavDirections = ActionOnlyNavDirections(R.id.action_legal_to_delete_account)
  }
}
