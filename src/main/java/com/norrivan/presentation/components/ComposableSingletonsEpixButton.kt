package com.norrivan.presentation.components

import androidx.compose.runtime.Composable

/*
* This is a singleton object that provides access to a lambda that displays a preview of an Epix
* Button in Compose.
*/
internal object ComposableSingletonsEpixButton {
    /**
     * Preview only: the click callback is empty, so tapping the button does nothing.
     */
    val lambda: @Composable () -> Unit = {
        EpixButton(
            text = "Subscribe",
            doOnClick = {
                // no action
            },
        )
    }
}
