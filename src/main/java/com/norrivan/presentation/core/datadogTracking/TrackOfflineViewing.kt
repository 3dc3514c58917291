/*
 * Holds the two attribute keys, value and item_details, used for offline-viewing events.
 */
package com.norrivan.presentation.core.datadogTracking

class TrackOfflineViewing {

    companion object {
        const val VALUE = "value"
        const val ITEM_DETAILS_OBJECT = "item_details"
    }
}
