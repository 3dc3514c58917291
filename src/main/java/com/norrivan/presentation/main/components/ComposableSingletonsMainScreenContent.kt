/*
 * Holds a composable lambda that renders MainScreenContent with a default MainState and an action
 * handler that ignores every action.
 */
package com.norrivan.presentation.main.components

import androidx.compose.runtime.Composable
import com.norrivan.presentation.main.MainContract

internal object ComposableSingletonsMainScreenContent {
    internal val mainScreenContentPreview: @Composable () -> Unit = {
        MainScreenContent(
            state = MainContract.MainState(),
            setAction = {}
        )
    }
}
