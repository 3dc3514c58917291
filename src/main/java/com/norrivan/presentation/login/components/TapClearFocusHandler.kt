/*
 * Wraps tap detection in a reusable pointer handler bound to a FocusManager, so any area using it
 * drops keyboard focus on tap.
 */
package com.norrivan.presentation.login.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Pointer input handler that force-clears focus whenever the user taps. */
internal class TapClearFocusHandler(
    private val focusManager: FocusManager,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Loops until the scope is cancelled; force = true clears focus even when a focused node
        // has captured it.
        detectTapGestures(
            onTap = {
                focusManager.clearFocus(force = true)
            }
        )
    }
}
