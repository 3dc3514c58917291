/*
 * Defines the state, user actions and one-shot effects shared between the details top app bar and
 * its view model; the default state has empty logos and the MSO logo hidden.
 */
package com.norrivan.presentation.details.topAppBar

import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface DetailsTopAppBarContract {
  data class DetailsTopAppBarState(
    val logo: String = "",
    val msoLogo: String = "",
    val showMsoLogo: Boolean = false,
  ) : UiState

  sealed class DetailsTopAppBarAction : ViewAction {
    data object MsoClicked : DetailsTopAppBarAction()
  }

  sealed class DetailsTopAppBarEffect : ViewSideEffect {
    data class NavigateToBrowser(val url: String) : DetailsTopAppBarEffect()
  }
}
