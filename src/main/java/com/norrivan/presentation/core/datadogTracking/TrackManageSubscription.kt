/*
 * Holds attribute keys for subscription management events; OFFER_IDENTIFIER is sent under the
 * string offer_sku.
 */
package com.norrivan.presentation.core.datadogTracking

class TrackManageSubscription {
    companion object {
        const val ITEM_DETAILS_OBJECT = "item_details"
        const val LABEL = "label"
        const val OFFER_IDENTIFIER = "offer_sku"
        const val OFFER_NAME = "offer_name"
        const val MESSAGE = "message"
    }
}
