/*
 * Defines the top app bar's screen contract: a state holding the main logo, the MSO logo, its
 * visibility flag and the MSO URL, plus action and effect base types.
 */
package com.norrivan.presentation.main.topAppBar

import com.norrivan.presentation.main.MgmLogos
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface TopAppBarContract {
    data class TopAppBarState(
        val logo: String = "",
        val msoLogo: String = "",
        val showMsoLogo: Boolean = false,
        val msoUrl: String = ""
    ) : UiState

    sealed class TopAppBarAction : ViewAction

    sealed class TopAppBarEffect : ViewSideEffect
}

/**
 * Arguments are passed by position, so MgmLogos' parameter order must match this field order.
 */
fun TopAppBarContract.TopAppBarState.toMgmLogos(): MgmLogos =
    MgmLogos(logo, msoLogo, showMsoLogo, msoUrl)
