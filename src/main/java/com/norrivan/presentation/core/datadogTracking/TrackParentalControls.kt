/*
 * Holds attribute keys recording which parental-control option was selected, by id and by name,
 * plus item_details.
 */
package com.norrivan.presentation.core.datadogTracking

class TrackParentalControls {
    companion object {
        const val SELECTED_OPTION_ID = "selected_option_id"
        const val SELECTED_OPTION_NAME = "selected_option_name"
        const val ITEM_DETAILS_OBJECT = "item_details"
    }
}
