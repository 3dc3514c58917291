/*
 * Builds NavDirections values for three navigation actions out of the offers destination, each
 * pairing an action resource id with a Bundle of arguments. The private constructor and private
 * data classes mean callers get these values only through the companion factory functions. A
 * navigation controller can then read actionId and arguments from the returned object.
 */
package com.norrivan.presentation.choosePlan

import android.os.Bundle
import androidx.navigation.NavDirections
import com.norrivan.presentation.R

class ChoosePlanFragmentDirections private constructor() {
    /**
     * Top padding defaults to true here, while the legal item action defaults it to false.
     */
    private data class ActionOffersDestToChooseMsoDest(
        val shouldAddTopPadding: Boolean = true
    ) : NavDirections {
        override val actionId: Int = R.id.action_offers_dest_to_choose_mso_dest

        /**
         * Each read builds a new Bundle. The keys are plain strings, so renaming one changes what
         * the receiving destination finds.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("shouldAddTopPadding", this.shouldAddTopPadding)
                return result
            }
    }

    /**
     * The url and name values are non-null and are stored with putString.
     */
    private data class ActionOffersDestToLegalItemDest(
        val url: String,
        val name: String,
        val shouldAddTopPadding: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.action_offers_dest_to_legal_item_dest

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("url", this.url)
                result.putString("name", this.name)
                result.putBoolean("shouldAddTopPadding", this.shouldAddTopPadding)
                return result
            }
    }

    private data class ActionOffersDestToRegisterDest(
        val isOnLinkProviderFlow: Boolean = false
    ) : NavDirections {
        override val actionId: Int = R.id.action_offers_dest_to_register_dest

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("isOnLinkProviderFlow", this.isOnLinkProviderFlow)
                return result
            }
    }

    companion object {
        public fun actionOffersDestToLegalItemDest(
            url: String,
            name: String,
            shouldAddTopPadding: Boolean = false
        ): NavDirections = ActionOffersDestToLegalItemDest(url, name, shouldAddTopPadding)

        /**
         * With no argument, this sends isOnLinkProviderFlow as false.
         */
        public fun actionOffersDestToRegisterDest(isOnLinkProviderFlow: Boolean = false): NavDirections =
            ActionOffersDestToRegisterDest(isOnLinkProviderFlow)

        public fun actionOffersDestToChooseMsoDest(shouldAddTopPadding: Boolean = true):
            NavDirections = ActionOffersDestToChooseMsoDest(shouldAddTopPadding)
    }
}
