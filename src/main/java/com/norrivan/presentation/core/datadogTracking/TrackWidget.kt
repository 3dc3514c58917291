/*
 * Holds attribute keys for widget tracking; ID and DESTINATION_ID share the string id, and
 * DESTINATION_CONTENT_TYPE is sent as content_type.
 */
package com.norrivan.presentation.core.datadogTracking

class TrackWidget {
    companion object {
        const val WIDGET_KEY = "widget"
        const val KEY ="key"
        const val DESTINATION_KEY = "destination"
        const val ID = "id"
        const val DESTINATION_ID = "id"
        const val DESTINATION_CONTENT_TYPE = "content_type"
        const val TEMPLATE = "template"
    }
}
