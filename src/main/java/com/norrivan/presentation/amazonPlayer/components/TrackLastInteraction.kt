/*
 * Loops until cancelled, recording the wall-clock time of every pointer event.
 */
package com.norrivan.presentation.amazonPlayer.components

import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

suspend fun AwaitPointerEventScope.trackLastInteraction(lastInteractionTime: MutableLongState) {
    while (true) {
        // Any event kind counts here, including moves and releases.
        awaitPointerEvent()
        lastInteractionTime.longValue = System.currentTimeMillis()
    }
}
