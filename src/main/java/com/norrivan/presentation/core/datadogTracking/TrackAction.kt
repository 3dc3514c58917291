/*
 * Shared contract for the action enums, so callers can read any action's string the same way.
 */
package com.norrivan.presentation.core.datadogTracking

interface TrackAction {
    val value: String
}
