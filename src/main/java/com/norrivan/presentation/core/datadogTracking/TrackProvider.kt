/*
 * Holds attribute keys naming a provider, by name and display name, plus item_details.
 */
package com.norrivan.presentation.core.datadogTracking

class TrackProvider {
    companion object {
        const val NAME = "name"
        const val DISPLAY_NAME = "display_name"
        const val ITEM_DETAILS_OBJECT = "item_details"
    }
}
