/*
 * Single-constant enum whose value, unlike most sibling actions, carries no screen suffix.
 */
package com.norrivan.presentation.core.datadogTracking

enum class Deeplink(
    override val value: String,
) : TrackAction {
    DEEPLINK("deeplink"),
}
