/*
 * Holds attribute key names for binge tracking as compile-time companion constants.
 */
package com.norrivan.presentation.core.datadogTracking

class TrackBingeAction {
    companion object {
        const val TEXT = "text"
        const val ACTION_ID = "action_id"
        const val CONTINUATION_CONTEXT = "continuation_context"
    }
}
