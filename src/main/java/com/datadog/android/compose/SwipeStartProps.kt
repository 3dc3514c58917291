/*
 * Data class pairing an untyped anchor state with an Int offset.
 */
package com.datadog.android.compose

internal data class SwipeStartProps(
    val anchorState: Any,
    val offset: Int
)
