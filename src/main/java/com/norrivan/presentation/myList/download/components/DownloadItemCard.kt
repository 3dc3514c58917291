package com.norrivan.presentation.myList.download.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

/**
 * Settles a released swipe at one of three resting offsets. Offsets are negative for a leftward
 * swipe, and the deepest threshold is checked first.
 */
private fun settleSwipe(
    offsetX: MutableFloatState,
    shouldHaveDelay: MutableState<Boolean>,
    isRemoved: MutableState<Boolean>,
    deleteButtonWidth: MutableFloatState,
    deleteActionThreshold: Float,
    deleteButtonRevealThreshold: Float,
    rightMargin: Float,

    ) {
    when {
        offsetX.floatValue < -deleteActionThreshold -> {
            shouldHaveDelay.value = true
            offsetX.floatValue = -deleteActionThreshold
            isRemoved.value = true
        }

        offsetX.floatValue < -deleteButtonRevealThreshold -> {
            shouldHaveDelay.value = true
            // Leaves the delete button fully shown. For example, a width of 80 and a margin of 16
            // rest at -96.
            offsetX.floatValue = -(deleteButtonWidth.floatValue + rightMargin)
        }

        else -> {
            shouldHaveDelay.value = true
            offsetX.floatValue = 0f
        }
    }
}
