/*
 * Data class holding a single nullable Int position, compared by value.
 */
package com.datadog.android.compose

internal data class ScrollStartProps(
    val position: Int?
)
